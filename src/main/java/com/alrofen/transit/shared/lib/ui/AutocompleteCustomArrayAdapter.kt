/*
 * Shows a fixed array of items in an autocomplete list, narrowed by a case-insensitive substring
 * match on each item's label. The filter reads only the constructor array and publishes a new
 * sorted list, which replaces the shown list. getCount, getItem and getView read only that shown
 * list.
 */
package com.alrofen.transit.shared.lib.ui

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Filter
import android.widget.Filterable
import androidx.appcompat.app.AppCompatActivity
import java.util.Comparator
import java.util.Locale

class AutocompleteCustomArrayAdapter<T>(
	context: Context,
	private val layoutResourceId: Int,
	private val data: Array<T>,
	private val viewMapper: (view: View, item: T) -> View,
	private val toStringConverter: (T) -> String,
	private val sortingComparator: Comparator<T>? = null
)
	: ArrayAdapter<T>(context, layoutResourceId), Filterable {

	/**
	 * Items currently shown, i.e. the result of the last filtering.
	 */
	private val filteredItems = mutableListOf<T>()

	private val filter: Filter = createFilter()

	/**
	 * Before any filtering every item is shown, so getCount equals the array size.
	 */
	init {
		filteredItems.clear()
		filteredItems.addAll(data)
	}

	private fun createFilter(): Filter {
		return object : Filter() {
			/**
			 * Gives the text placed in the input field when a result is picked.
			 */
			override fun convertResultToString(resultValue: Any?): CharSequence {
				@Suppress("UNCHECKED_CAST")
				return toStringConverter(resultValue as T)
			}

			/**
			 * Runs on a worker thread and reads only the data array. Example: constraint "Ma"
			 * becomes "ma", so "Main St" matches and "Oak" does not.
			 */
			override fun performFiltering(constraint: CharSequence?): Filter.FilterResults {
				val results = Filter.FilterResults()

				val constraintString = constraint.toString().lowercase(Locale.ROOT)
				val allItems = this@AutocompleteCustomArrayAdapter.getItems()
				val finalResults = allItems
					.filter {
						this@AutocompleteCustomArrayAdapter.toStringConverter(it).lowercase(Locale.ROOT).let { label ->
							label.contains(constraintString) || label.startsWith(constraintString)
						}
					}
					.sortedWith(Comparator { lhs, rhs -> (compareValues(toStringConverter(lhs), toStringConverter(rhs))) })
					.let {
						// sortedWith is stable, so items that the custom comparator ranks equal
						// keep the alphabetical order from the previous sort.
						this@AutocompleteCustomArrayAdapter.sortingComparator?.let { comparator -> it.sortedWith(comparator) }
							?: it.sortedWith(Comparator { lhs, rhs -> (compareValues(toStringConverter(lhs), toStringConverter(rhs))) })
					}
					.toMutableList()

				results.values = finalResults
				results.count = finalResults.size

				return results
			}

			/**
			 * When nothing matches, the shown list keeps its previous items and observers get an
			 * invalidation instead of a change notice.
			 */
			override fun publishResults(constraint: CharSequence?, results: Filter.FilterResults?) {
				if (results != null && results.count > 0) {
					@Suppress("UNCHECKED_CAST")
					this@AutocompleteCustomArrayAdapter.getFilteredItems().apply {
						clear()
						addAll(results.values as List<T>)
					}
					notifyDataSetChanged()
				} else {
					notifyDataSetInvalidated()
				}
			}
		}
	}

	override fun getCount(): Int {
		return filteredItems.size
	}

	override fun getFilter(): Filter {
		return filter
	}

	override fun getItem(position: Int): T {
		return filteredItems[position]
	}

	fun getFilteredItems(): MutableList<T> {
		return filteredItems
	}

	fun getItems() = data

	override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {

		// The context must be an AppCompatActivity, or the cast throws whenever a view has to be
		// inflated.
		val view = convertView ?: run {
			// no view to reuse, so a new one is inflated
			val inflater = (context as AppCompatActivity).layoutInflater
			inflater.inflate(layoutResourceId, parent, false)
		}

		val item = getItem(position)

		return viewMapper(view, item)
	}
}
