/*
 * An item of a multi-type list: itemType picks the JinBaseItemProvider that shows it.
 */
package com.auth.app16.cores.almost

interface JinNewMultiItemEntity {
    val itemType: Int
}
