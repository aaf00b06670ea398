/*
 * Holds one credit entry: an optional work name, an author and that author's link.
 */
package com.zennorix.driver_sleep_alert.model

class Attribution(
    val name: String?,
    val author: String,
    val authorLink: String
)
