package com.sellerex.id.model

import java.util.Date

/**
 * A game season, from start to end.
 */
data class IdSeason(val start: Date, val end: Date)
