package app.payment

import com.google.gson.reflect.TypeToken

/** The type of the server's payByCard answer: a JSON object. */
class PayByCardResponseType : TypeToken<Map<String, Any?>>()
