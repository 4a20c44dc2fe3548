package com.sellerex.id.ui.messages

import android.widget.TextView
import com.sellerex.id.model.IdShopItem
import com.sellerex.id.ui.remoteassets.setTextKey
import java.util.Locale

/**
 * The line under a donor's name: what was donated, for which game. For example, a season pass for
 * game "abc" reads the key "account_messages_donation_received_abc_season_pass".
 */
internal fun TextView.setDonatedText(shopItem: IdShopItem) {
    val game = shopItem.applications.firstOrNull() ?: ""
    setTextKey("account_messages_donation_received_${game}_${shopItem.type.value.toLowerCase(Locale.ENGLISH)}")
}
