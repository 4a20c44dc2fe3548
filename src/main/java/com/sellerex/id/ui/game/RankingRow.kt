package com.sellerex.id.ui.game

import com.sellerex.id.util.Row

/**
 * A row of the game screen's ranking: the own row and the friends' rows, ordered by score.
 */
interface RankingRow : Row {
    val name: String?
    val score: Int?
}
