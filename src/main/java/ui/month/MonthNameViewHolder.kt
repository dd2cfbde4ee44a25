/*
 * Shows a month title with its first letter put in title case, since month display names can come
 * back in lower case. An empty name is shown as empty.
 */
package ui.month

import androidx.recyclerview.widget.RecyclerView
import com.torravel.weathersubmodule.databinding.ListItemMonthNameBinding
import java.util.Locale

class MonthNameViewHolder(private val binding: ListItemMonthNameBinding) :
    RecyclerView.ViewHolder(binding.root) {

    fun bind(monthName: String) = binding.run {
        val formattedMonthName = if (monthName.isNotEmpty()) {
            buildString {
                // titlecase(Locale) returns a String, so a single lower-case character may become
                // more than one.
                val firstLetter = monthName[0].run {
                    if (isLowerCase()) titlecase(Locale.getDefault()) else toString()
                }
                append(firstLetter)
                append(monthName.substring(1))
            }
        } else {
            ""
        }

        linearLayoutText.text = formattedMonthName
    }
}
