package navigation

/**
 * Held by the section activities as a field; tab switching itself goes through their view model.
 */
class TabRouter
