/*
 * Holds one wallet's fields; getColor accepts the color with or without a leading #, and gives
 * null for an empty or unparseable string.
 */
package com.zalrodor.contract

import model.BaseModel
import android.graphics.Color

internal data class Wallet(
    val walletId: Int,
    val name: String,
    val symbol: String,
    private val color: String,
    val balance: Float
) : BaseModel() {
    fun getColor(): Int? = runCatching {
        val prefix = color.substring(0,1)
        val hex = if (prefix == "#") color else "#" + color
        Color.parseColor(hex)
    }.getOrNull()
}
