package pan

/** Run when a card-number field holds a whole valid card number. */
typealias PanValidEventAction = () -> Unit
