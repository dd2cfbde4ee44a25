package count.provider

/**
 * Interface for components that provide a count value.
 * 
 * Classes implementing this interface must provide a method to get the current count.
 */
interface CountProvider {
    /**
     * Gets the current count.
     * 
     * @return The current count value
     */
    fun getCount(): Int
}
