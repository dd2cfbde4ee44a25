package providers

/**
 * Marks the ads provider as a source of ad unit ids. Callers use no member of it.
 */
interface AdUnitIds
