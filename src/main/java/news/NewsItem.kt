/*
 * Declares parameterless actions and state queries that a news item exposes to callers.
 */
package news

interface NewsItem {
    fun open()
    fun close()
    fun refresh()
    fun isSaved(): Boolean
    fun save()
    fun isExpanded(): Boolean
}
