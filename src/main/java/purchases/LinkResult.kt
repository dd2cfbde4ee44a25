/*
 * Closed set of outcomes for linking a purchase, each carrying a string id so the outcome can be
 * stored as text and turned back into the same object.
 */
package purchases

sealed class LinkResult(val id: String) {
    object LinkSuccess : LinkResult("LinkSuccess")
    object AlreadyLinked : LinkResult("AlreadyLinked")
    object SubscriptionNotFound : LinkResult("SubscriptionNotFound")
    object AppWithoutBenefitsProvider : LinkResult("AppWithoutBenefitsProvider")

    companion object {
        /**
         * Matches the id exactly and case-sensitively; any other string, including an empty one,
         * throws IllegalArgumentException.
         */
        fun fromId(id: String): LinkResult {
            return when (id) {
                LinkSuccess.id -> LinkSuccess
                AlreadyLinked.id -> AlreadyLinked
                SubscriptionNotFound.id -> SubscriptionNotFound
                AppWithoutBenefitsProvider.id -> AppWithoutBenefitsProvider
                else -> throw IllegalArgumentException("Not a valid id: $id")
            }
        }
    }
}
