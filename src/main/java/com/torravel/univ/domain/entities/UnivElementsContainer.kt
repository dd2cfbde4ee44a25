/*
 * Holds one dated set of univ elements with its agency-and-type config and a map from strings to
 * string lists. Equality is written by hand, so two containers with the same contents compare and
 * hash alike.
 */
package com.torravel.univ.domain.entities

import com.squareup.moshi.JsonClass
import kotlinx.serialization.Serializable

/**
 * With no renaming annotations, both Moshi and kotlinx.serialization use the constructor property
 * names as JSON keys.
 */
@JsonClass(generateAdapter = true)
@Serializable
class UnivElementsContainer(
    val dateString: String,
    val config: UnivAgencyAndType,
    val elements: List<UnivElement>,
    val uiStopIndexes: Map<String, List<String>>
) {
    /**
     * Lists compare element by element in order, while maps ignore entry order.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is UnivElementsContainer) return false

        if (dateString != other.dateString) return false
        if (config != other.config) return false
        if (elements != other.elements) return false
        if (uiStopIndexes != other.uiStopIndexes) return false

        return true
    }

    /**
     * Computes ((d*31+c)*31+e)*31+u, where Int overflow wraps. It must cover the same properties
     * as equals.
     */
    override fun hashCode(): Int {
        var result = dateString.hashCode()
        result = 31 * result + config.hashCode()
        result = 31 * result + elements.hashCode()
        result = 31 * result + uiStopIndexes.hashCode()
        return result
    }

    override fun toString(): String {
        return "UnivElementsContainer(dateString=$dateString, config=$config, elements=$elements, uiStopIndexes=$uiStopIndexes)"
    }
}
