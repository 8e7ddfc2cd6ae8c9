package app.payment2

import model.BaseModel
import java.io.Serializable

/** A request body the app sends to the payment server as JSON, and hands between screens. */
abstract class JsonRequest : BaseModel(), Serializable
