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
        val c = color.substring(0,1)
        val string = if (c == "#") color else "#" + color
        Color.parseColor(string)
    }.getOrNull()
}
