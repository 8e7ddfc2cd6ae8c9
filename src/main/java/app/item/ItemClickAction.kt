package app.item

/** The list's click listener: [value] is the screen that receives the picked method. */
class ItemClickAction(val kind: Int, val value: Any?)
