package com.zennorix.exceptions

/**
 * An error whose message is meant for the user: AsyncOp shows it as it is.
 */
open class UserReadableException(message: String) : Exception(message)
