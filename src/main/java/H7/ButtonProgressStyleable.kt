package H7

/** ButtonProgress's attributes, in ascending id order: text color, background, text, progress tint. */
object ButtonProgressStyleable {
    @JvmField
    val attrs = intArrayOf(
        android.R.attr.textColor, android.R.attr.background, android.R.attr.text, android.R.attr.progressTint
    )
}
