/*
 * Fills one list row with two texts, both formatted by GasFormatter: a product type name,
 * localised through the row's context, and its price.
 */
package app.productlist

import androidx.recyclerview.widget.RecyclerView
import app.gasstation.ui.GasFormatter
import com.torravel.submodulegas.databinding.ProductTypeAndPriceListItemBinding
import com.torravel.submodulegas.domain.entities.ProductTypeAndPrice

class ProductTypeAndPriceViewHolder(
	private val binding: ProductTypeAndPriceListItemBinding,
) : RecyclerView.ViewHolder(binding.root) {

	/**
	 * Runs on each bind, including for recycled rows, so both texts are always overwritten.
	 */
	fun bind(productTypeAndPrice: ProductTypeAndPrice) {
		binding.productType.text = GasFormatter.productTypeName(
				productType = productTypeAndPrice.productType,
				context = itemView.context
		)
		binding.price.text = GasFormatter.formatPrice(productTypeAndPrice.price)
	}
}
