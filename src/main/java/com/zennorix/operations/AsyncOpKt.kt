package com.zennorix.operations

/**
 * Message of the exception thrown when start or after is called on an already started operation.
 */
const val ERROR_ALREADY_START = "Async already started."
