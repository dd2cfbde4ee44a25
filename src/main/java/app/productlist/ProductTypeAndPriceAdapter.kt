/*
 * Backs a RecyclerView list of product types with prices. updateItems replaces the adapter's own
 * copy of the list, and each row is inflated from the list-item binding and filled by
 * ProductTypeAndPriceViewHolder.bind.
 */
package app.productlist

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.torravel.submodulegas.databinding.ProductTypeAndPriceListItemBinding
import com.torravel.submodulegas.domain.entities.ProductTypeAndPrice

class ProductTypeAndPriceAdapter : RecyclerView.Adapter<ProductTypeAndPriceViewHolder>() {

	private val items = ArrayList<ProductTypeAndPrice>()

	override fun getItemCount() = items.size

	override fun onBindViewHolder(holder: ProductTypeAndPriceViewHolder, position: Int) {
		val item = items[position]
		holder.bind(item)
	}

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProductTypeAndPriceViewHolder {
		val inflater = LayoutInflater.from(parent.context)
		val itemBinding = ProductTypeAndPriceListItemBinding.inflate(inflater, parent, false)
		return ProductTypeAndPriceViewHolder(itemBinding)
	}

	/**
	 * Replaces the list rather than appending to it, so an empty list shows no rows. Every row is
	 * rebound because no per-item diff is computed.
	 */
	fun updateItems(offer: List<ProductTypeAndPrice>) {
		items.clear()
		items.addAll(offer)
		notifyDataSetChanged()
	}
}
