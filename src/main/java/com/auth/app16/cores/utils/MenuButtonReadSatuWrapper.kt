/*
 * The user center's unread marks from /menuRed (Gson): one entry per page id, "0" when the page
 * has nothing unread.
 */
package com.auth.app16.cores.utils

import com.google.gson.annotations.SerializedName

class MenuButtonReadSatuWrapper(
    @SerializedName("list")
    val list: List<MenuButtonReadSatu>? = null
) {
    /** Page id to its mark, e.g. {"1": "0", "2": "1"}. */
    fun toMap(): Map<String, String?> =
        list.orEmpty().filter { it.id != null }.associate { it.id!! to it.red }

    class MenuButtonReadSatu(
        @SerializedName("id")
        val id: String? = null,
        @SerializedName("red")
        val red: String? = null
    )
}
