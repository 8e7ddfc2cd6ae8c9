package model

import app.json.toJson

/** Base of the server's JSON models; the Int some models pass is not kept. */
abstract class BaseModel @JvmOverloads constructor(kind: Int = 0) {

    /** The model as JSON. */
    open fun toSerialize(): String = toJson()
}
