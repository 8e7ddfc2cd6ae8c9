package app.state

/** A view model's store; [kind] names what it keeps. Nothing reads it yet. */
class StateStore(val kind: Int)
