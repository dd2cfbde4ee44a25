/*
 * Marker extending EthanolGrade; Unleaded95E5 and Unleaded98E5 implement it.
 */
package com.torravel.submodulegas.domain.entities

interface E5 : EthanolGrade
