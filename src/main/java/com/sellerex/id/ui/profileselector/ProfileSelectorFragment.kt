package com.sellerex.id.ui.profileselector

import com.sellerex.id.IdAccount
import com.sellerex.id.model.IdSharedAccountProfile

/**
 * Null for empty input; on ties the earliest maximum is kept.
 */
fun <T : Comparable<T>> Iterable<T>.maxOrNull(): T? {
    val iterator = iterator()
    if (!iterator.hasNext()) return null
    var max = iterator.next()
    while (iterator.hasNext()) {
        val e = iterator.next()
        if (max < e) max = e
    }
    return max
}

/**
 * Empty supercellId falls back to email; only this side's id is checked.
 */
private fun IdAccount.isTheSame(other: IdAccount): Boolean =
        if (supercellId.isNotEmpty()) {
            supercellId == other.supercellId
        } else {
            email == other.email
        }

private fun IdSharedAccountProfile.isTheSame(other: IdSharedAccountProfile): Boolean =
        if (scid.isNotEmpty()) {
            scid == other.scid
        } else {
            accounts.firstOrNull()?.let { account -> other.accounts.firstOrNull()?.isTheSame(account) } ?: false
        }
