package com.sellerex.id.util

import java.util.Locale

object HashTagCodeGenerator {
    /**
     * The code shown for an account: "#" and the letters and digits of its Supercell ID,
     * upper-cased, e.g. "ab-12" gives "#AB12".
     */
    fun toCode(scid: String): String {
        return "#" + scid.filter { it.isLetterOrDigit() }.toUpperCase(Locale.ENGLISH)
    }
}
