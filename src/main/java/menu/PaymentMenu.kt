package menu

import android.net.Uri

/** A payment method the host adds by hand to a payment's list. */
class PaymentMenu(val title: String, val description: String, val imageUri: Uri)

/** The host's data that goes with such a method. */
class ExtraData
