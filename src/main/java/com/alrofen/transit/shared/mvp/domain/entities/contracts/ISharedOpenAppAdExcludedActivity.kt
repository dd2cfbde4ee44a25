package com.alrofen.transit.shared.mvp.domain.entities.contracts

/**
 * Marks an activity over which no app-open ad is shown.
 */
interface ISharedOpenAppAdExcludedActivity
