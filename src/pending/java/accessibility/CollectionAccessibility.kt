/*
 * Fills Android accessibility collection and collection-item info from semantics nodes. A node
 * with explicit collectionInfo is reported as it is. A selectableGroup node is treated as a
 * one-row or one-column collection of its children that carry the selected property, and
 * isSingleLine guesses the orientation from how the item centers spread. setCollectionItemInfo
 * mirrors this for each child and counts earlier-placed selectable siblings to get its index.
 */
package accessibility

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import geometry.packOffset
import kotlin.math.abs
import semantics.CollectionInfo
import semantics.CollectionItemInfo
import semantics.SemanticsConfigurations
import semantics.SemanticsNode
import semantics.SemanticsProperties

/**
 * True when the node carries either collectionInfo or selectableGroup.
 */
fun isCollection(node: SemanticsNode): Boolean {
    return SemanticsConfigurations.getOrNull(node.config(), SemanticsProperties.INSTANCE.collectionInfo()) != null ||
        SemanticsConfigurations.getOrNull(node.config(), SemanticsProperties.INSTANCE.selectableGroup()) != null
}

private fun isSingleLine(items: List<SemanticsNode>): Boolean {
    // With fewer than two items zipWithNext yields nothing and reduce would throw on the empty
    // list, so this case returns early.
    if (items.size < 2) return true
    // Distances between the centers of neighbouring items.
    val centersOfNodes =
        items.zipWithNext { previous, current ->
            packOffset(
                abs(previous.bounds().center().x - current.bounds().center().x),
                abs(previous.bounds().center().y - current.bounds().center().y),
            )
        }

    // For centers (0,0), (100,10) and (200,0), the gaps are (100,10) twice and the sum is
    // (200,20), so the items are horizontal; equal sums count as vertical.
    val sum = centersOfNodes.reduce { acc, offset -> acc + offset }
    // Collection is horizontal if combined horizontal component exceeds vertical one.
    return sum.y < sum.x
}

fun setCollectionInfo(node: SemanticsNode, info: AccessibilityNodeInfoCompat) {
    // Check if node is a collection.
    val collectionInfo =
        SemanticsConfigurations.getOrNull(node.config(), SemanticsProperties.INSTANCE.collectionInfo())
    if (collectionInfo != null) {
        // Explicit info wins and no orientation is inferred.
        info.setCollectionInfo(collectionInfo.toCollectionInfo())
        return
    }
    // Check if node is a selectable group.
    val isLazyCollection =
        SemanticsConfigurations.getOrNull(node.config(), SemanticsProperties.INSTANCE.selectableGroup()) != null
    // contains tests that the selected key is present, so children count whether they are selected
    // or not.
    val collectionItems: List<SemanticsNode> =
        if (!isLazyCollection) {
            emptyList()
        } else {
            buildList {
                val children = node.children()
                for (index in children.indices) {
                    if (children[index].config().contains(SemanticsProperties.INSTANCE.selected()))
                        this.add(children[index])
                }
            }
        }
    // Don't provide info if the collection is empty - i.e.  0 rows and 0 columns.
    if (collectionItems.isNotEmpty()) {
        val isHorizontal = isSingleLine(collectionItems)
        // Three items in a row give 1 row by 3 columns, and stacked they give 3 rows by 1 column;
        // the list is not hierarchical and the selection mode is 0.
        info.setCollectionInfo(
            AccessibilityNodeInfoCompat.CollectionInfoCompat.obtain(
                if (isHorizontal) 1 else collectionItems.size,
                if (isHorizontal) collectionItems.size else 1,
                false,
                0,
            )
        )
    }
}

fun setCollectionItemInfo(node: SemanticsNode, info: AccessibilityNodeInfoCompat) {
    // Check if node is a collection item.
    val collectionItemInfo =
        SemanticsConfigurations.getOrNull(node.config(), SemanticsProperties.INSTANCE.collectionItemInfo())
    // This explicit item info can be replaced below when the parent is a selectable group.
    if (collectionItemInfo != null) {
        info.setCollectionItemInfo(collectionItemInfo.toCollectionItemInfo(node))
    }
    // Check if the node's parent is a selectable group.
    val collection = node.parent() ?: return
    if (SemanticsConfigurations.getOrNull(collection.config(), SemanticsProperties.INSTANCE.selectableGroup()) != null) {
        // Don't provide info if one of the row or column count is unknown.

        val collectionInfo =
            SemanticsConfigurations.getOrNull(collection.config(), SemanticsProperties.INSTANCE.collectionInfo())
        // Negative counts mean the size is unknown, so no index is derived.
        if (collectionInfo != null && collectionInfo.isLazyCollection()) {
            return
        }
        // Only children carrying the selected property belong to the collection.
        if (!node.config().contains(SemanticsProperties.INSTANCE.selected())) {
            return
        }
        // Set row and column indices from the position of the node among the selectable
        // siblings of its parent.
        var precedingItems = 0
        val collectionItems =
            buildList {
                var index = 0
                val children = collection.children()
                while (index < children.size) {
                    if (children[index].config().contains(SemanticsProperties.INSTANCE.selected())) {
                        this.add(children[index])
                        // The index follows placement order, not child list order: for sibling
                        // placeOrders 5, 2 and 9, the node at 9 gets index 2.
                        if (
                            children[index].layoutNode().placeOrder() < node.layoutNode().placeOrder()
                        ) {
                            precedingItems++
                        }
                    }
                    index++
                }
            }
        var indexInCollection = precedingItems
        // Don't provide info if the collection is empty - i.e 0 rows and 0 columns.
        if (collectionItems.isNotEmpty()) {
            val isHorizontal = isSingleLine(collectionItems)
            // Horizontal items take the column index and row 0, vertical items take the row index
            // and column 0, each with span 1; the last argument is the node's selected value,
            // false when unset.
            val collectionItemInfo =
                AccessibilityNodeInfoCompat.CollectionItemInfoCompat.obtain(
                    if (isHorizontal) 0 else indexInCollection,
                    1,
                    if (isHorizontal) indexInCollection else 0,
                    1,
                    false,
                    node
                        .config()
                        .getOrElse(
                            SemanticsProperties.INSTANCE.selected(),
                            FalseSupplier,
                        ),
                )
            if (collectionItemInfo != null) {
                info.setCollectionItemInfo(collectionItemInfo)
            }
        }
    }
}

private fun CollectionInfo.toCollectionInfo(): AccessibilityNodeInfoCompat.CollectionInfoCompat =
    AccessibilityNodeInfoCompat.CollectionInfoCompat.obtain(
        rowCount(),
        columnCount(),
        false,
        0,
    )

/**
 * The selected flag comes from the item node itself and defaults to false.
 */
private fun CollectionItemInfo.toCollectionItemInfo(itemNode: SemanticsNode): AccessibilityNodeInfoCompat.CollectionItemInfoCompat? =
    AccessibilityNodeInfoCompat.CollectionItemInfoCompat.obtain(
        rowIndex(),
        rowSpan(),
        columnIndex(),
        columnSpan(),
        false,
        itemNode
            .config()
            .getOrElse(
                SemanticsProperties.INSTANCE.selected(),
                FalseSupplier,
            ),
    )

/**
 * A negative row or column count marks the collection's size as unknown.
 */
private fun CollectionInfo.isLazyCollection(): Boolean =
    rowCount() < 0 || columnCount() < 0

// Default for the selected state when the node doesn't set it.
private object FalseSupplier : () -> Boolean {
    override fun invoke(): Boolean = false
}
