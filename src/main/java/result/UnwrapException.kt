package result

/**
 * This error is thrown when unwrapping the result that represents the failure.
 */
class UnwrapException(message: String) : Exception(message)
