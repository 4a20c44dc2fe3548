package com.sellerex.id.ui.profile

import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdShopItem
import com.sellerex.id.util.RemoteConfiguration
import com.sellerex.id.util.storage.ShopData

/**
 * Counts season passes linked to at least one allowed application; a missing allowed list or
 * inventory gives 0.
 */
fun ShopData.countPasses(): Int {
    val allowedApplicationIds =
            SupercellId.remoteConfiguration.getListOfStrings(RemoteConfiguration.SHOW_GAME_PASS)
                    ?: emptyList()
    return shopItems.left?.inventory?.count {
        it.type == IdShopItem.Type.SEASON_PASS && it.applications.any { application ->
            application in allowedApplicationIds
        }
    } ?: 0
}
