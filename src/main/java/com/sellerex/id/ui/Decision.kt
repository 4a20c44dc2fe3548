package com.sellerex.id.ui

/**
 * The answer given in a two-button dialog. DISMISSED: closed without pressing either button.
 */
enum class Decision {
    POSITIVE,
    NEGATIVE,
    DISMISSED
}
