package com.torravel.submodulegas.domain.entities

/** Families that FuelType and ProductType objects belong to. */
interface Diesel
interface Bio
interface Ethanol
interface Gas
interface Unleaded
interface Octane95
interface Octane98
interface EthanolGrade
interface E10 : EthanolGrade
