/*
 * Orders widget rows by arrival instant, earliest first, comparing whole epoch seconds.
 */
package univ.widget

class ArrivalTimeComparator : Comparator<UnivWidgetRowItem> {
    override fun compare(first: UnivWidgetRowItem, second: UnivWidgetRowItem): Int =
        compareValues(first.zonedDateTime.toEpochSecond(), second.zonedDateTime.toEpochSecond())
}
