package com.zalrodor.provider.core.view

import com.zalrodor.R

/** ButtonProgress's attributes, in ascending id order: text color, background, text, progress tint. */
object ButtonProgressStyleable {
    @JvmField
    val attrs: IntArray = R.styleable.ButtonProgress
}
