/*
 * The payment server stand-in's contract (wallet) requests: it keeps each contract's wallets, as a
 * test opens them with [open], answers a contract's token with its wallets, and answers a contract
 * payment as the billing service does here: unpaid, unless a test sets PaymentServer.paid. A wallet
 * that is not the contract's answers the server's error.
 */
package server

import com.google.gson.JsonArray
import com.google.gson.JsonParser
import server.PaymentServer.Answer
import server.PaymentServer.error
import java.util.concurrent.ConcurrentHashMap

object ContractRoutes {

    private val wallets = ConcurrentHashMap<String, JsonArray>()

    /** Gives the contract with [token] these wallets (a JSON array of walletId, name, symbol, color, balance). */
    fun open(token: String, json: String) {
        wallets[token] = JsonParser.parseString(json).asJsonArray
    }

    fun install() {
        PaymentServer.route("/pg/v4/contract/wallets.json") { call ->
            val list = wallets[call.query["token"]] ?: return@route error(404, "ContractNotFound", "Contract not found")
            Answer(200, list.toString())
        }
        PaymentServer.route("/pg/v4/contract/pay.json") { call ->
            val body = JsonParser.parseString(call.body).asJsonObject
            val walletId = body.get("wallet_id")?.takeUnless { it.isJsonNull }?.asInt
            val owned = wallets[body.get("token")?.takeUnless { it.isJsonNull }?.asString]
                ?.any { it.asJsonObject.get("walletId").asInt == walletId } == true
            when {
                !owned -> error(404, "WalletNotFound", "Wallet not found for this contract")
                !PaymentServer.paid -> error(402, "Unpaid", "The payment was not completed: unpaid")
                else -> Answer(200, "{\"status\":\"paid\",\"authority\":\"${body.get("authority")?.asString}\",\"wallet_id\":$walletId}")
            }
        }
    }
}
