/*
 * ZalrodorTask holds an int kind that decides which flag value supply() reads, and it also
 * implements a camera profile source, a response and error handler, and two suspend calls that
 * fetch a card list over HTTP. The companion's writeStatement flattens a WorkEntry and its
 * constraints into 34 bound statement arguments, in a fixed slot order. The card calls need
 * APIs.instance to be set first, attach this object to a RequestSpec, and then read the HTTP
 * response as JSON.
 */
package app.zalrodor

import android.media.CamcorderProfile

import camera.CamcorderProfileSource
import cards.CardListToken
import common.ResponseUtils

import com.google.android.gms.internal.measurement.A3_2
import com.google.android.gms.internal.measurement.G1_2
import com.google.android.gms.internal.measurement.K3_2
import com.google.android.gms.internal.measurement.L3_2
import com.google.android.gms.internal.measurement.M3_2
import com.google.android.gms.internal.measurement.Q3_2
import com.google.android.gms.internal.measurement.S3_2
import com.google.android.gms.internal.measurement.T3_2
import com.google.android.gms.internal.measurement.V3_2
import com.google.android.gms.internal.measurement.W3_2
import com.google.android.gms.internal.measurement.X3
import com.google.android.gms.internal.measurement.Y3_2
import com.google.android.gms.internal.measurement.g3_2
import com.google.android.gms.internal.measurement.i3_2
import com.google.android.gms.internal.measurement.i4_2
import com.google.android.gms.internal.measurement.j3_2
import com.google.android.gms.internal.measurement.j4_2
import com.google.android.gms.internal.measurement.k3
import com.google.android.gms.internal.measurement.k4_2
import com.google.android.gms.internal.measurement.l3_2
import com.google.android.gms.internal.measurement.p3_2
import com.google.android.gms.internal.measurement.q3_2
import com.google.android.gms.internal.measurement.r3_2
import com.google.android.gms.internal.measurement.y3_2
import com.google.android.gms.internal.measurement.z3_2

import converters.WorkConverters
import http.HttpCalls
import links.UrlBuilder
import model.ArrayNode
import model.MapperBuilder
import model.Node
import model.UnknownBranchException
import mpg.APIs
import network.ResponseHandler
import app.payment.CardBankIssuer
import request.RequestSpec
import sqlite.BoundStatement
import tasks.TaskListener
import workdb.WorkEntry

import okhttp3.Response

import org.json.JSONObject

/**
 * Only supply() reads kind; the profile, response and card methods act the same for every kind.
 */
class ZalrodorTask(val kind: Int) : FlagSupplier, CamcorderProfileSource, TaskListener, ResponseHandler {

    /**
     * There are seventeen shared instances, one for each kind from 0 to 16, so callers reuse these
     * instead of building new ones.
     */
    companion object {
        @JvmField val READER_0 = ZalrodorTask(0)
        @JvmField val READER_1 = ZalrodorTask(1)
        @JvmField val READER_2 = ZalrodorTask(2)
        @JvmField val READER_3 = ZalrodorTask(3)
        @JvmField val READER_4 = ZalrodorTask(4)
        @JvmField val READER_5 = ZalrodorTask(5)
        @JvmField val READER_6 = ZalrodorTask(6)
        @JvmField val READER_7 = ZalrodorTask(7)
        @JvmField val READER_8 = ZalrodorTask(8)
        @JvmField val READER_9 = ZalrodorTask(9)
        @JvmField val READER_10 = ZalrodorTask(10)
        @JvmField val READER_11 = ZalrodorTask(11)
        @JvmField val READER_12 = ZalrodorTask(12)
        @JvmField val READER_13 = ZalrodorTask(13)
        @JvmField val READER_14 = ZalrodorTask(14)
        @JvmField val READER_15 = ZalrodorTask(15)
        @JvmField val READER_16 = ZalrodorTask(16)

        // Binds every column of the entry, then its id again as the last argument.
        @JvmStatic
        fun writeStatement(statement: BoundStatement, entity: Any) {
            // A value that is not a WorkEntry throws ClassCastException here, before any slot is
            // bound.
            val entry = entity as WorkEntry
            var outOfQuotaValue = 1
            val id = entry.id
            statement.bindText(1, id)

            // Enum-like fields go through WorkConverters to ints, and input and output go through
            // G1_2.o to blobs; slot numbers are 1-based bind positions.
            statement.bindLong(2, WorkConverters.stateToInt(entry.state).toLong())
            statement.bindText(3, entry.workerClassName)
            statement.bindText(4, entry.inputMergerClassName)
            statement.bindBlob(5, G1_2.o(entry.input))
            statement.bindBlob(6, G1_2.o(entry.output))
            statement.bindLong(7, entry.initialDelay)
            statement.bindLong(8, entry.intervalDuration)
            statement.bindLong(9, entry.flexDuration)
            statement.bindLong(10, entry.runAttemptCount.toLong())
            val backoffPolicy = entry.backoffPolicy
            val backoffOrdinal = backoffPolicy.ordinal
            // The backoff policy maps ordinal 0 to 0 and ordinal 1 to 1, and any other ordinal
            // throws UnknownBranchException after slots 1 to 10 are already bound.
            val backoffValue = if (backoffOrdinal != 0) {
                if (backoffOrdinal != 1) throw UnknownBranchException()
                1
            } else 0
            statement.bindLong(11, backoffValue.toLong())
            statement.bindLong(12, entry.backoffDelay)
            statement.bindLong(13, entry.lastEnqueueTime)
            statement.bindLong(14, entry.minimumRetention)
            statement.bindLong(15, entry.scheduleRequestedAt)
            // Booleans are stored as longs, 1 for true and 0 for false, here and in slots 27 to
            // 30.
            statement.bindLong(16, (if (entry.expedited) 1 else 0).toLong())
            val outOfQuotaPolicy = entry.outOfQuotaPolicy
            val outOfQuotaOrdinal = outOfQuotaPolicy.ordinal
            // outOfQuotaValue starts at 1, so ordinal 1 binds 1, ordinal 0 binds 0, and any other
            // ordinal throws before anything is bound.
            if (outOfQuotaOrdinal != 0) {
                // When this throws, slots 1 to 16 already hold values from this call.
                if (outOfQuotaOrdinal != 1) throw UnknownBranchException()
            } else {
                outOfQuotaValue = 0
            }
            statement.bindLong(17, outOfQuotaValue.toLong())
            statement.bindLong(18, entry.periodCount.toLong())
            statement.bindLong(19, entry.generation.toLong())
            statement.bindLong(20, entry.nextScheduleOverride)
            statement.bindLong(21, entry.overrideGeneration.toLong())
            statement.bindLong(22, entry.stopReason.toLong())
            val traceTag = entry.traceTag
            // traceTag is optional, so a null tag binds SQL NULL in place of text.
            if (traceTag == null) {
                statement.bindNull(23)
            } else {
                statement.bindText(23, traceTag)
            }
            val interruptionsFlag = entry.backOffOnSystemInterruptions
            // This is a three-state value: null binds NULL, true binds 1 and false binds 0.
            val interruptionsValue = interruptionsFlag?.let { if (it) 1 else 0 }
            if (interruptionsValue == null) statement.bindNull(24) else statement.bindLong(24, interruptionsValue.toLong())
            val constraints = entry.constraints
            // Slots 25 to 33 hold the entry's constraints, with the network request and the
            // content URI triggers bound as byte blobs.
            statement.bindLong(25, WorkConverters.networkTypeToInt(constraints.networkType).toLong())
            statement.bindBlob(26, WorkConverters.networkRequestToBytes(constraints.networkRequest))
            statement.bindLong(27, (if (constraints.requiresCharging) 1 else 0).toLong())
            statement.bindLong(28, (if (constraints.requiresDeviceIdle) 1 else 0).toLong())
            statement.bindLong(29, (if (constraints.requiresBatteryNotLow) 1 else 0).toLong())
            statement.bindLong(30, (if (constraints.requiresStorageNotLow) 1 else 0).toLong())
            statement.bindLong(31, constraints.contentTriggerUpdateDelay)
            statement.bindLong(32, constraints.contentTriggerMaxDelay)
            statement.bindBlob(33, WorkConverters.triggersToBytes(constraints.contentUriTriggers))
            // Slot 34 repeats the id from slot 1, so the statement must expect the id a second
            // time as its last argument.
            statement.bindText(34, id)
        }
    }

    // Reads the flag value that belongs to this instance's kind.
    override fun supply(): Any? {
        // Each branch first touches one object (a get() or a cast of a nested field) and then
        // returns b() of another object, cast to the expected type. Kinds 0, 3, 7, 8, 9 and 11
        // narrow a Long with toInt(), so 5L returns 5, but higher bits are dropped. A stored value
        // of another type throws ClassCastException.
        when (kind) {
            0 -> {
                g3_2.b.get()
                return (i3_2.o.b() as Long).toInt()
            }
            1 -> {
                Q3_2.b.get()
                return S3_2.a.b() as Boolean
            }
            2 -> {
                Q3_2.b.get()
                return S3_2.b.b() as Long
            }
            3 -> {
                g3_2.b.get()
                return (i3_2.u.b() as Long).toInt()
            }
            4 -> {
                g3_2.b.get()
                return i3_2.e0.b() as Long
            }
            5 -> {
                g3_2.b.get()
                return i3_2.c0.b() as String?
            }
            6 -> {
                g3_2.b.get()
                return i3_2.D.b() as String?
            }
            7 -> {
                g3_2.b.get()
                return (i3_2.r0.b() as Long).toInt()
            }
            8 -> {
                g3_2.b.get()
                return (i3_2.w.b() as Long).toInt()
            }
            9 -> {
                g3_2.b.get()
                return (i3_2.B.b() as Long).toInt()
            }
            10 -> {
                y3_2.b.a.a as z3_2
                return A3_2.c.b() as Boolean
            }
            11 -> {
                j3_2.b.a.a as k3
                return (l3_2.a.b() as Long).toInt()
            }
            12 -> {
                i4_2.b.a.a as j4_2
                return k4_2.a.b() as Boolean
            }
            13 -> {
                T3_2.b.get()
                return V3_2.h.b() as Boolean
            }
            14 -> {
                p3_2.b.a.a as q3_2
                return r3_2.b.b() as Boolean
            }
            15 -> {
                W3_2.b.a.a as X3
                return Y3_2.a.b() as Boolean
            }
            else -> {
                K3_2.b.a.a as L3_2
                return M3_2.a.b() as Boolean
            }
        }
    }

    /**
     * The response is passed on unchanged, with no check of its status.
     */
    override fun onResponse(response: Response): Response {
        return response
    }

    /**
     * The exception is returned as a Throwable and not thrown, so the caller decides what to do
     * with it.
     */
    override fun onError(exc: Exception): Throwable {
        return exc
    }

    /**
     * Both profile methods pass cameraId and quality straight to Android's CamcorderProfile.
     */
    override fun getProfile(cameraId: Int, quality: Int): CamcorderProfile {
        return CamcorderProfile.get(cameraId, quality)
    }


    override fun hasProfile(cameraId: Int, quality: Int): Boolean {
        return CamcorderProfile.hasProfile(cameraId, quality)
    }

    /**
     * The call fetches the cards, parses the body as a JSON object, and maps each element of its
     * "data" array to a CardBankIssuer.
     */
    suspend fun parseCards(output: String): List<CardBankIssuer> {
        val result = ArrayList<CardBankIssuer>()
        // The request spec is built with 16 and gets this object as its third field, so this
        // handler goes along with the request; fetchRawCards does the same.
        val data = RequestSpec(16)
        data.third = this
        // APIs.instance must be set before the call; if it is not, an NPE is thrown before any
        // request goes out.
        if (APIs.instance == null) {
            throw NullPointerException("null cannot be cast to non-null type com.zalrodor.provider.mpg.APIs")
        }

        val url = output + "https://next.zalrodor.com/pg/getCards/byAuthority.json?authority="
        val response = HttpCalls.fetch(data, url) as Response

        val root = ResponseUtils.parseJson(response).asObjectNode()
        // A missing "data" member, or one that is not an array, becomes an empty ArrayNode, so the
        // method then returns an empty list and does not fail.
        val dataList = runCatching { root.members.get("data") as ArrayNode }
            .getOrElse { ArrayNode() }

        // Each item is turned back into text and parsed again with org.json. The keys pan,
        // pan_mask, bank, bank.persian_name and bank.icon are required, and a missing one throws
        // JSONException, which ends the whole call. Expiration fields that are null or absent
        // become empty strings.
        for (item in dataList as Iterable<Node>) {
            val json = item.asObjectNode().toString()
            val card = JSONObject(json)
            val pan = card.getString("pan")
            val maskedPan = card.getString("pan_mask")
            val expirationMonth = if (card.isNull("expiration_month")) "" else card.getString("expiration_month")
            val expirationYear = if (card.isNull("expiration_year")) "" else card.getString("expiration_year")
            val bank = card.getJSONObject("bank")
            val bankPersianName = bank.getString("persian_name")
            val icon = bank.getString("icon")
            result.add(CardBankIssuer(pan, maskedPan, expirationMonth, expirationYear, bankPersianName, icon))
        }
        // toList() returns a copy, so callers cannot change the list built here.
        return result.toList()
    }

    /**
     * The URL here comes from APIs.instance.urlBuilder applied to output. The body is decoded by a
     * fresh mapper into the type that CardListToken carries, and the result is returned untyped as
     * Any?.
     */
    suspend fun fetchRawCards(output: String): Any? {
        val data = RequestSpec(16)
        data.third = this
        val apis = APIs.instance
            ?: throw NullPointerException("null cannot be cast to non-null type com.zalrodor.provider.mpg.APIs")
        val url = (apis.urlBuilder as UrlBuilder).invoke(output) as String
        val response = HttpCalls.fetch(data, url) as Response
        return MapperBuilder().build().decode(ResponseUtils.readBody(response), CardListToken().type)
    }
}
