/*
 * Rebuilds objects from a Parcel for one of many types, picked by the integer kind that is fixed
 * when the creator is built, and makes typed arrays for the same type in newArray. Kinds 0 to 15
 * read plain fields in a fixed order or hand the parcel to a type's own constructor. Kinds 16 to
 * 28 and every other value read tagged fields in a loop that dispatches on each header's low 16
 * bits. Nested values come through each type's CREATOR. The only state is kind, and each call
 * reads from the parcel's current position onward.
 */
package parcel.creators

import android.app.PendingIntent
import android.content.Intent
import android.content.IntentSender
import android.graphics.Bitmap
import android.location.Location
import android.media.MediaDescription
import android.net.Uri
import android.os.Bundle
import android.os.IBinder
import android.os.IInterface
import android.os.Parcel
import android.os.Parcelable
import android.os.WorkSource
import android.support.v4.media.MediaBrowserCompat.MediaItem
import android.support.v4.media.MediaDescriptionCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.RatingCompat
import androidx.versionedparcelable.ParcelImpl
import callbacks.CallbackHolder
import callbacks.ServiceCallback
import callbacks.ServiceCallbackProxy
import callbacks.ServiceCallbackStub
import clients.ClientRecord
import com.google.android.gms.auth.api.credentials.Credential
import com.google.android.gms.common.api.Status
import com.google.android.gms.internal.measurement.D1_2
import com.google.android.gms.internal.measurement.G1_2
import com.google.android.gms.location.LocationAvailability
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.maps.GoogleMapOptions
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.material.datepicker.CalendarConstraints
import com.google.android.material.datepicker.Month
import com.google.android.material.datepicker.d_2
import credentials.CredentialHolder
import credentials.CredentialWrapper
import fences.ParcelableFence
import locationclient.ClientInfo
import locationclient.LocationRequestInfo
import locationclient.PendingRequest
import locationclient.RequestInfo
import locationclient.StatusHolder
import locationstatus.BooleanFlags
import locationstatus.IntervalSettings
import locationstatus.LocationRequestList
import locationstatus.StatusResult
import locationstatus.TimedLocationInfo
import results.IntentResult
import results.IntentSenderInfo

/**
 * Parcelable creator that builds one of several parcelable types, chosen by [kind].
 */
class ParcelCreator(@JvmField val kind: Int) : Parcelable.Creator<Any?> {

    // Safe-parcel cases read a header whose low 16 bits are the field id, until the object end.
    override fun createFromParcel(parcel: Parcel): Any? = when (kind) {
        // Reads the name string and then the count int, so the writer must put them in that order.
        0 -> LabelCount().apply {
            name = parcel.readString()
            count = parcel.readInt()
        }

        // Gives title, tags and details starting values, then fills every field from the parcel in
        // a fixed order: ids, keys, items, count, title, tags, details, labels. Any change to that
        // order must be made on the writing side as well.
        1 -> MultiListParcel().apply {
            title = null
            tags = arrayListOf()
            details = arrayListOf()
            ids = parcel.createStringArrayList()
            keys = parcel.createStringArrayList()
            items = parcel.createTypedArray(TypedItem.CREATOR)
            count = parcel.readInt()
            title = parcel.readString()
            tags = parcel.createStringArrayList()
            details = parcel.createTypedArrayList(TypedDetail.CREATOR)
            labels = parcel.createTypedArrayList(LabelCount.CREATOR)
        }

        // Kinds 2, 3, 4 and 6 pass the whole parcel to the type's own constructor, which sets how
        // much is read.
        2 -> ParcelBackedItem(parcel)

        3 -> ParcelImpl(parcel)

        4 -> MediaItem(parcel)

        // Reads a platform MediaDescription and turns it into a MediaDescriptionCompat. A null
        // description gives a null result.
        5 -> {
            val description: MediaDescription? = MediaDescription.CREATOR.createFromParcel(parcel)
            val compat: MediaDescriptionCompat?
            if (description != null) {
                // Each property is taken from the platform description through a helper in a_2,
                // one call per property.
                val mediaId: String? = android.support.v4.media.a_2.g(description)
                val title: CharSequence? = android.support.v4.media.a_2.i(description)
                val subtitle: CharSequence? = android.support.v4.media.a_2.h(description)
                val descriptionText: CharSequence? = android.support.v4.media.a_2.c(description)
                val iconBitmap: Bitmap? = android.support.v4.media.a_2.e(description)
                val iconUri: Uri? = android.support.v4.media.a_2.f(description)
                // Extras are passed through session.b_2.C before the media URI is looked for in
                // them.
                var extras: Bundle? = android.support.v4.media.a_2.d(description)
                if (extras != null) {
                    extras = android.support.v4.media.session.b_2.C(extras)
                }
                // With no extras there is no stored media URI. The URI is then taken from the
                // description itself further on.
                val mediaUri: Uri? = if (extras != null) {
                    extras.getParcelable<Parcelable>("android.support.v4.media.description.MEDIA_URI") as Uri?
                } else {
                    null
                }
                // A media URI found in extras means the bundle carries two bookkeeping keys that
                // the result must not keep. If extras hold only MEDIA_URI and NULL_BUNDLE_FLAG
                // (size 2), the whole bundle is dropped to null. With MEDIA_URI plus one other key
                // "x", both special keys are removed and the bundle keeps only "x".
                if (mediaUri != null) {
                    if (extras!!.containsKey("android.support.v4.media.description.NULL_BUNDLE_FLAG")
                        && extras.size() == 2
                    ) {
                        extras = null
                    } else {
                        extras.remove("android.support.v4.media.description.MEDIA_URI")
                        extras.remove("android.support.v4.media.description.NULL_BUNDLE_FLAG")
                    }
                }
                // A URI taken from extras comes first. b_2.a(description) is used only when extras
                // gave none.
                val resolvedMediaUri: Uri? = mediaUri ?: android.support.v4.media.b_2.a(description)
                compat = MediaDescriptionCompat(
                    mediaId,
                    title,
                    subtitle,
                    descriptionText,
                    iconBitmap,
                    iconUri,
                    extras,
                    resolvedMediaUri
                )
                // The platform description it was built from is stored in the compat object's i
                // field.
                compat.i = description
            } else {
                compat = null
            }
            compat
        }

        6 -> MediaMetadataCompat(parcel)

        // The style int is written before the value float, but the RatingCompat constructor takes
        // the value first, so the reads are kept in parcel order and then swapped.
        7 -> {
            val ratingStyle = parcel.readInt()
            val ratingValue = parcel.readFloat()
            RatingCompat(ratingValue, ratingStyle)
        }

        8 -> {
            // The value returned here is the bound for the loop, which runs while the parcel
            // position is below it. It is also passed to D1_2.u once the loop ends.
            val end = D1_2.W(parcel)
            var credential: Credential? = null
            while (parcel.dataPosition() < end) {
                // Each field starts with a header int. toChar keeps its low 16 bits, so a header
                // of 0x00100001 is matched as id 1.
                val header = parcel.readInt()
                // Any id without its own case goes to D1_2.T with its header. If an id appears
                // twice, the later value overwrites the earlier one.
                when (header.toChar()) {
                    '\u0001' -> credential = D1_2.p(parcel, header, Credential.CREATOR) as Credential?
                    else -> D1_2.T(parcel, header)
                }
            }
            // The credential stays null when no field with id 1 appears before the end position.
            D1_2.u(parcel, end)
            CredentialHolder(credential)
        }

        // Reads the same layout as kind 8, with a single credential under id 1, but wraps it in
        // CredentialWrapper instead.
        9 -> {
            val end = D1_2.W(parcel)
            var credential: Credential? = null
            while (parcel.dataPosition() < end) {
                val header = parcel.readInt()
                when (header.toChar()) {
                    '\u0001' -> credential = D1_2.p(parcel, header, Credential.CREATOR) as Credential?
                    else -> D1_2.T(parcel, header)
                }
            }
            D1_2.u(parcel, end)
            CredentialWrapper(credential)
        }

        // The parcel order is start, end, open-at and then the validator, but the constructor
        // takes the validator before the open-at month. Keep the parcel order and the argument
        // order in step separately.
        10 -> {
            val start = parcel.readParcelable<Parcelable>(Month::class.java.classLoader) as Month?
            val endMonth = parcel.readParcelable<Parcelable>(Month::class.java.classLoader) as Month?
            val openAt = parcel.readParcelable<Parcelable>(Month::class.java.classLoader) as Month?
            val validator = parcel.readParcelable<Parcelable>(d_2::class.java.classLoader) as d_2?
            val firstDayOfWeek = parcel.readInt()
            CalendarConstraints(start, endMonth, validator, openAt, firstDayOfWeek)
        }

        // The validator type is built from one long read straight from the parcel.
        11 -> d_2(parcel.readLong())

        // Kotlin evaluates arguments left to right, so the first int read becomes Month.create's
        // first argument and the second int its second.
        12 -> Month.create(parcel.readInt(), parcel.readInt())

        13 -> {
            val holder = CallbackHolder()
            // A null binder gives a holder whose callback is null.
            val binder: IBinder? = parcel.readStrongBinder()
            val stubCode = ServiceCallbackStub.code
            val callback: ServiceCallback?
            if (binder == null) {
                callback = null
            } else {
                // queryLocalInterface returns an object only when the binder lives in this
                // process. In that case it is used directly instead of through a proxy.
                val local: IInterface? = binder.queryLocalInterface(ServiceCallback.DESCRIPTOR)
                if (local is ServiceCallback) {
                    callback = local
                } else {
                    // For a binder from another process, calls go through a proxy that keeps the
                    // remote binder.
                    val proxy = ServiceCallbackProxy()
                    callback = proxy
                    proxy.remote = binder
                }
            }
            holder.callback = callback
            holder
        }

        // Reads the result code first. A following int of 0 marks a missing intent, and any other
        // value means an Intent follows.
        14 -> {
            val resultCode = parcel.readInt()
            // The presence int must be read even when it is 0, or the next read would start at the
            // wrong position.
            val intent = if (parcel.readInt() == 0) null else Intent.CREATOR.createFromParcel(parcel)
            IntentResult(intent, resultCode)
        }

        // The IntentSender is required: a null read throws at the non-null assertion. The Intent
        // may be null. The two ints are read in the order they are passed to the constructor.
        15 -> IntentSenderInfo(
            parcel.readParcelable<Parcelable>(IntentSender::class.java.classLoader)!! as IntentSender,
            parcel.readParcelable<Parcelable>(Intent::class.java.classLoader) as Intent?,
            parcel.readInt(),
            parcel.readInt(),
        )

        // Tagged layout with ids 1 to 4 and 6. Id 5 and any other id go to D1_2.T.
        16 -> {
            val end = D1_2.W(parcel)
            // Values set before the loop stay in place for any id that is missing from the parcel.
            // Here code stays 0 and the rest stay null.
            var code = 0
            var firstBinder: IBinder? = null
            var secondBinder: IBinder? = null
            var pendingIntent: PendingIntent? = null
            var text: String? = null
            while (parcel.dataPosition() < end) {
                val header = parcel.readInt()
                when (header.toChar()) {
                    '\u0001' -> code = D1_2.I(parcel, header)
                    '\u0002' -> firstBinder = D1_2.H(parcel, header)
                    '\u0003' -> secondBinder = D1_2.H(parcel, header)
                    '\u0004' -> pendingIntent = D1_2.p(
                        parcel,
                        header,
                        PendingIntent.CREATOR
                    ) as PendingIntent?

                    '\u0006' -> text = D1_2.r(parcel, header)
                    else -> D1_2.T(parcel, header)
                }
            }
            D1_2.u(parcel, end)
            PendingRequest(
                code,
                firstBinder,
                secondBinder,
                pendingIntent,
                text
            )
        }

        // Ids 1, 5, 8, 9, 11, 12 and 14 fill the request, the fences, four flags and the duration.
        // Id 13 is read as a string and its value is not kept.
        17 -> {
            val end = D1_2.W(parcel)
            // The duration stays Long.MAX_VALUE unless id 14 is present.
            var duration = Long.MAX_VALUE
            var firstFlag = false
            var secondFlag = false
            var thirdFlag = false
            var fourthFlag = false
            var request: LocationRequest? = null
            var fences: List<ParcelableFence>? = null
            while (parcel.dataPosition() < end) {
                val header = parcel.readInt()
                when (header.toChar()) {
                    '\u0001' -> request = D1_2.p(parcel, header, LocationRequest.CREATOR) as LocationRequest?
                    '\u0005' -> fences = D1_2.t(parcel, header, ParcelableFence.CREATOR)
                    '\u0008' -> firstFlag = D1_2.D(parcel, header)
                    '\u0009' -> secondFlag = D1_2.D(parcel, header)
                    '\u000b' -> thirdFlag = D1_2.D(parcel, header)
                    '\u000c' -> fourthFlag = D1_2.D(parcel, header)
                    '\u000d' -> D1_2.r(parcel, header)
                    '\u000e' -> duration = D1_2.J(parcel, header)
                    else -> D1_2.T(parcel, header)
                }
            }
            D1_2.u(parcel, end)
            LocationRequestInfo(request, fences, firstFlag, secondFlag, thirdFlag, fourthFlag, duration)
        }

        // Code starts at 1 rather than 0, so a parcel with no id 1 still yields 1. The request
        // info under id 2 is read through LocationRequestInfo.CREATOR.
        18 -> {
            val end = D1_2.W(parcel)
            var code = 1
            var requestInfo: LocationRequestInfo? = null
            var firstBinder: IBinder? = null
            var secondBinder: IBinder? = null
            var pendingIntent: PendingIntent? = null
            var thirdBinder: IBinder? = null
            var text: String? = null
            while (parcel.dataPosition() < end) {
                val header = parcel.readInt()
                when (header.toChar()) {
                    '\u0001' -> code = D1_2.I(parcel, header)
                    '\u0002' -> requestInfo =
                        D1_2.p(parcel, header, LocationRequestInfo.CREATOR) as LocationRequestInfo?
                    '\u0003' -> firstBinder = D1_2.H(parcel, header)
                    '\u0004' -> pendingIntent = D1_2.p(
                        parcel,
                        header,
                        PendingIntent.CREATOR
                    ) as PendingIntent?

                    '\u0005' -> secondBinder = D1_2.H(parcel, header)
                    '\u0006' -> thirdBinder = D1_2.H(parcel, header)
                    '\u0008' -> text = D1_2.r(parcel, header)
                    else -> D1_2.T(parcel, header)
                }
            }
            D1_2.u(parcel, end)
            RequestInfo(code, requestInfo, firstBinder, secondBinder, pendingIntent, thirdBinder, text)
        }

        // Ids 1, 3, 4, 6, 7 and 8 are read. Id 7 holds a nested ClientInfo that becomes the last
        // constructor argument, so a ClientInfo can contain another one.
        19 -> {
            val end = D1_2.W(parcel)
            var code = 0
            var firstText: String? = null
            var secondText: String? = null
            var thirdText: String? = null
            var records: List<ClientRecord>? = null
            var clientInfo: ClientInfo? = null
            while (parcel.dataPosition() < end) {
                val header = parcel.readInt()
                when (header.toChar()) {
                    '\u0001' -> code = D1_2.I(parcel, header)
                    '\u0003' -> firstText = D1_2.r(parcel, header)
                    '\u0004' -> secondText = D1_2.r(parcel, header)
                    '\u0006' -> thirdText = D1_2.r(parcel, header)
                    '\u0007' -> clientInfo = D1_2.p(parcel, header, ClientInfo.CREATOR) as ClientInfo?
                    '\u0008' -> records = D1_2.t(parcel, header, ClientRecord.CREATOR)
                    else -> D1_2.T(parcel, header)
                }
            }
            D1_2.u(parcel, end)
            ClientInfo(code, firstText, secondText, thirdText, records, clientInfo)
        }

        // Reads a single Status under id 1, which stays null if that id is missing.
        20 -> {
            val end = D1_2.W(parcel)
            var status: Status? = null
            while (parcel.dataPosition() < end) {
                val header = parcel.readInt()
                when (header.toChar()) {
                    '\u0001' -> status = D1_2.p(parcel, header, Status.CREATOR) as Status?
                    else -> D1_2.T(parcel, header)
                }
            }
            D1_2.u(parcel, end)
            StatusHolder(status)
        }

        // Time starts at Long.MAX_VALUE and code at 0, and the flag stays false when id 3 is
        // missing. The ClientInfo comes from id 5, and id 4 is not read.
        21 -> {
            val end = D1_2.W(parcel)
            var time = Long.MAX_VALUE
            var code = 0
            var flag = false
            var clientInfo: ClientInfo? = null
            while (parcel.dataPosition() < end) {
                val header = parcel.readInt()
                when (header.toChar()) {
                    '\u0001' -> time = D1_2.J(parcel, header)
                    '\u0002' -> code = D1_2.I(parcel, header)
                    '\u0003' -> flag = D1_2.D(parcel, header)
                    '\u0005' -> clientInfo = D1_2.p(parcel, header, ClientInfo.CREATOR) as ClientInfo?
                    else -> D1_2.T(parcel, header)
                }
            }
            D1_2.u(parcel, end)
            TimedLocationInfo(time, code, flag, clientInfo)
        }

        // Id 4 sets code, which is the first constructor argument, while ids 1 and 2 set the two
        // status values. With no fields at all, the result holds 1000, 1, 1, 0 and a null settings
        // array.
        22 -> {
            val end = D1_2.W(parcel)
            var code = 1000
            var firstStatus = 1
            var secondStatus = 1
            var time = 0L
            var settings: Array<IntervalSettings>? = null
            while (parcel.dataPosition() < end) {
                val header = parcel.readInt()
                when (header.toChar()) {
                    '\u0001' -> firstStatus = D1_2.I(parcel, header)
                    '\u0002' -> secondStatus = D1_2.I(parcel, header)
                    '\u0003' -> time = D1_2.J(parcel, header)
                    '\u0004' -> code = D1_2.I(parcel, header)
                    '\u0005' -> settings = D1_2.s(parcel, header, IntervalSettings.CREATOR) as Array<IntervalSettings>?
                    '\u0006' -> D1_2.D(parcel, header)
                    else -> D1_2.T(parcel, header)
                }
            }
            D1_2.u(parcel, end)
            LocationAvailability(code, firstStatus, secondStatus, time, settings)
        }

        // Each field has a default that stays in place when its id is missing. For example, a
        // parcel with only id 1 keeps the interval at 3600000 and the count at Int.MAX_VALUE.
        23 -> {
            val end = D1_2.W(parcel)
            // The work source starts as a new, empty WorkSource and is replaced only by what id 16
            // yields.
            var workSource: WorkSource? = WorkSource()
            var distance = 0f
            var maxCount = Int.MAX_VALUE
            var maxAge = -1L
            var deadline = Long.MAX_VALUE
            var duration = Long.MAX_VALUE
            var shortInterval = 600000L
            var mode = 102
            var waitFlag = false
            var firstSetting = 0
            var secondSetting = 0
            var bypassFlag = false
            var interval = 3600000L
            var delay = 0L
            var clientInfo: ClientInfo? = null
            while (parcel.dataPosition() < end) {
                val header = parcel.readInt()
                when (header.toChar()) {
                    '\u0001' -> mode = D1_2.I(parcel, header)
                    '\u0002' -> interval = D1_2.J(parcel, header)
                    '\u0003' -> shortInterval = D1_2.J(parcel, header)
                    '\u0005' -> deadline = D1_2.J(parcel, header)
                    '\u0006' -> maxCount = D1_2.I(parcel, header)
                    '\u0007' -> distance = D1_2.F(parcel, header)
                    '\u0008' -> delay = D1_2.J(parcel, header)
                    '\u0009' -> waitFlag = D1_2.D(parcel, header)
                    '\u000a' -> duration = D1_2.J(parcel, header)
                    '\u000b' -> maxAge = D1_2.J(parcel, header)
                    '\u000c' -> firstSetting = D1_2.I(parcel, header)
                    '\u000d' -> secondSetting = D1_2.I(parcel, header)
                    '\u000f' -> bypassFlag = D1_2.D(parcel, header)
                    '\u0010' -> workSource = D1_2.p(parcel, header, WorkSource.CREATOR) as WorkSource?
                    '\u0011' -> clientInfo = D1_2.p(parcel, header, ClientInfo.CREATOR) as ClientInfo?
                    else -> D1_2.T(parcel, header)
                }
            }
            D1_2.u(parcel, end)
            // The argument order differs from the id order. For example, delay comes from id 8 but
            // is the fourth argument, while deadline (id 5) and duration (id 10) follow it. Match
            // positions by name, not by id.
            LocationRequest(
                mode,
                interval,
                shortInterval,
                delay,
                deadline,
                duration,
                maxCount,
                distance,
                waitFlag,
                maxAge,
                firstSetting,
                secondSetting,
                bypassFlag,
                workSource,
                clientInfo,
            )
        }

        24 -> {
            val end = D1_2.W(parcel)
            // The list starts as LocationResult.b and is replaced only when id 1 appears.
            var locations: List<Location> = LocationResult.b
            while (parcel.dataPosition() < end) {
                val header = parcel.readInt()
                when (header.toChar()) {
                    '\u0001' -> locations = D1_2.t(parcel, header, Location.CREATOR)
                    else -> D1_2.T(parcel, header)
                }
            }
            D1_2.u(parcel, end)
            LocationResult(locations)
        }

        // Id 2 sets firstOption and id 3 sets secondOption, even though they are declared in the
        // opposite order. The constructor takes them first then second.
        25 -> {
            val end = D1_2.W(parcel)
            var requests: List<LocationRequest>? = null
            var secondOption = false
            var firstOption = false
            while (parcel.dataPosition() < end) {
                val header = parcel.readInt()
                when (header.toChar()) {
                    '\u0001' -> requests = D1_2.t(parcel, header, LocationRequest.CREATOR)
                    '\u0002' -> firstOption = D1_2.D(parcel, header)
                    '\u0003' -> secondOption = D1_2.D(parcel, header)
                    else -> D1_2.T(parcel, header)
                }
            }
            D1_2.u(parcel, end)
            LocationRequestList(requests, firstOption, secondOption)
        }

        // Id 1 is the Status and id 2 the flags. The constructor takes the status first, and
        // either one is null when its id is missing.
        26 -> {
            val end = D1_2.W(parcel)
            var booleanFlags: BooleanFlags? = null
            var status: Status? = null
            while (parcel.dataPosition() < end) {
                val header = parcel.readInt()
                when (header.toChar()) {
                    '\u0001' -> status = D1_2.p(parcel, header, Status.CREATOR) as Status?
                    '\u0002' -> booleanFlags = D1_2.p(
                        parcel,
                        header,
                        BooleanFlags.CREATOR
                    ) as BooleanFlags?

                    else -> D1_2.T(parcel, header)
                }
            }
            D1_2.u(parcel, end)
            StatusResult(status, booleanFlags)
        }

        // Six booleans under ids 1 to 6, passed to the constructor in id order. Any that are
        // missing stay false.
        27 -> {
            val end = D1_2.W(parcel)
            var firstFlag = false
            var secondFlag = false
            var thirdFlag = false
            var fourthFlag = false
            var fifthFlag = false
            var sixthFlag = false
            while (parcel.dataPosition() < end) {
                val header = parcel.readInt()
                when (header.toChar()) {
                    '\u0001' -> firstFlag = D1_2.D(parcel, header)
                    '\u0002' -> secondFlag = D1_2.D(parcel, header)
                    '\u0003' -> thirdFlag = D1_2.D(parcel, header)
                    '\u0004' -> fourthFlag = D1_2.D(parcel, header)
                    '\u0005' -> fifthFlag = D1_2.D(parcel, header)
                    '\u0006' -> sixthFlag = D1_2.D(parcel, header)
                    else -> D1_2.T(parcel, header)
                }
            }
            D1_2.u(parcel, end)
            BooleanFlags(firstFlag, secondFlag, thirdFlag, fourthFlag, fifthFlag, sixthFlag)
        }

        // The two times start at -1 and the two statuses at 1. The constructor takes both statuses
        // before both times, while the ids put the statuses at 1 and 2 and the times at 3 and 4.
        28 -> {
            val end = D1_2.W(parcel)
            var firstTime: Long = -1
            var secondTime: Long = -1
            var firstStatus = 1
            var secondStatus = 1
            while (parcel.dataPosition() < end) {
                val header = parcel.readInt()
                when (header.toChar()) {
                    '\u0001' -> firstStatus = D1_2.I(parcel, header)
                    '\u0002' -> secondStatus = D1_2.I(parcel, header)
                    '\u0003' -> firstTime = D1_2.J(parcel, header)
                    '\u0004' -> secondTime = D1_2.J(parcel, header)
                    else -> D1_2.T(parcel, header)
                }
            }
            D1_2.u(parcel, end)
            IntervalSettings(firstStatus, secondStatus, firstTime, secondTime)
        }

        else -> {
            // Every kind that has no case above, including negative values and anything above 28,
            // reads this layout and yields GoogleMapOptions. newArray falls back the same way.
            val end = D1_2.W(parcel)
            var extraMode = 0
            // Each byte flag starts at -1 and is later passed through G1_2.H. Ids 1, 13 and 22
            // have no case and go to D1_2.T.
            var flag2: Byte = -1
            var flag3: Byte = -1
            var mode = 0
            var camera: CameraPosition? = null
            var flag6: Byte = -1
            var flag7: Byte = -1
            var flag8: Byte = -1
            var flag9: Byte = -1
            var flag10: Byte = -1
            var flag11: Byte = -1
            var flag12: Byte = -1
            var flag14: Byte = -1
            var flag15: Byte = -1
            // The two float limits, the bounds, the optional number and the identifier stay null
            // unless their ids are present.
            var lowerLimit: Float? = null
            var upperLimit: Float? = null
            var bounds: LatLngBounds? = null
            var flag19: Byte = -1
            var optionalNumber: Int? = null
            var identifier: String? = null
            while (parcel.dataPosition() < end) {
                val header = parcel.readInt()
                when (header.toChar()) {
                    '\u0002' -> flag2 = D1_2.E(parcel, header)
                    '\u0003' -> flag3 = D1_2.E(parcel, header)
                    '\u0004' -> mode = D1_2.I(parcel, header)
                    '\u0005' -> camera = D1_2.p(parcel, header, CameraPosition.CREATOR) as CameraPosition?
                    '\u0006' -> flag6 = D1_2.E(parcel, header)
                    '\u0007' -> flag7 = D1_2.E(parcel, header)
                    '\u0008' -> flag8 = D1_2.E(parcel, header)
                    '\u0009' -> flag9 = D1_2.E(parcel, header)
                    '\u000a' -> flag10 = D1_2.E(parcel, header)
                    '\u000b' -> flag11 = D1_2.E(parcel, header)
                    '\u000c' -> flag12 = D1_2.E(parcel, header)
                    '\u000e' -> flag14 = D1_2.E(parcel, header)
                    '\u000f' -> flag15 = D1_2.E(parcel, header)
                    '\u0010' -> lowerLimit = D1_2.G(parcel, header)
                    '\u0011' -> upperLimit = D1_2.G(parcel, header)
                    '\u0012' -> bounds = D1_2.p(parcel, header, LatLngBounds.CREATOR) as LatLngBounds?
                    '\u0013' -> flag19 = D1_2.E(parcel, header)
                    '\u0014' -> {
                        // The value from D1_2.K is checked against zero: 0 leaves the number null.
                        // Anything else leads to a D1_2.a0 call with that value and 4, followed by
                        // a single readInt.
                        val size = D1_2.K(parcel, header)
                        if (size == 0) {
                            optionalNumber = null
                        } else {
                            D1_2.a0(parcel, size, 4)
                            optionalNumber = parcel.readInt()
                        }
                    }

                    '\u0015' -> identifier = D1_2.r(parcel, header)
                    '\u0017' -> extraMode = D1_2.I(parcel, header)
                    else -> D1_2.T(parcel, header)
                }
            }
            D1_2.u(parcel, end)
            // Fields c and n through s are first reset to -1 or null. The assignments that follow
            // then overwrite every one of them, so c ends up as the parsed mode and n through s as
            // the parsed values.
            GoogleMapOptions(0).apply {
                c = -1
                n = null
                o = null
                p = null
                r = null
                s = null
                // Each byte flag, whether read or left at -1, is passed through G1_2.H before it
                // is stored.
                a = G1_2.H(flag2)
                this.b = G1_2.H(flag3)
                c = mode
                d = camera
                e = G1_2.H(flag6)
                f = G1_2.H(flag7)
                g = G1_2.H(flag8)
                h = G1_2.H(flag9)
                i = G1_2.H(flag10)
                j = G1_2.H(flag11)
                k = G1_2.H(flag12)
                l = G1_2.H(flag14)
                m = G1_2.H(flag15)
                n = lowerLimit
                o = upperLimit
                p = bounds
                q = G1_2.H(flag19)
                r = optionalNumber
                s = identifier
                t = extraMode
            }
        }
    }


    /**
     * The arrays come from arrayOfNulls, so each has the concrete element type for its kind. The
     * unchecked cast to Array<Any?> succeeds because JVM arrays are covariant. Storing an object
     * of another type in the returned array would throw ArrayStoreException.
     */
    @Suppress("UNCHECKED_CAST")
    override fun newArray(size: Int): Array<Any?> = when (kind) {
        0 -> arrayOfNulls<LabelCount>(size)
        1 -> arrayOfNulls<MultiListParcel>(size)
        2 -> arrayOfNulls<ParcelBackedItem>(size)
        3 -> arrayOfNulls<ParcelImpl>(size)
        4 -> arrayOfNulls<MediaItem>(size)
        5 -> arrayOfNulls<MediaDescriptionCompat>(size)
        6 -> arrayOfNulls<MediaMetadataCompat>(size)
        7 -> arrayOfNulls<RatingCompat>(size)
        8 -> arrayOfNulls<CredentialHolder>(size)
        9 -> arrayOfNulls<CredentialWrapper>(size)
        10 -> arrayOfNulls<CalendarConstraints>(size)
        11 -> arrayOfNulls<d_2>(size)
        12 -> arrayOfNulls<Month>(size)
        13 -> arrayOfNulls<CallbackHolder>(size)
        14 -> arrayOfNulls<IntentResult>(size)
        15 -> arrayOfNulls<IntentSenderInfo>(size)
        16 -> arrayOfNulls<PendingRequest>(size)
        17 -> arrayOfNulls<LocationRequestInfo>(size)
        18 -> arrayOfNulls<RequestInfo>(size)
        19 -> arrayOfNulls<ClientInfo>(size)
        20 -> arrayOfNulls<StatusHolder>(size)
        21 -> arrayOfNulls<TimedLocationInfo>(size)
        22 -> arrayOfNulls<LocationAvailability>(size)
        23 -> arrayOfNulls<LocationRequest>(size)
        24 -> arrayOfNulls<LocationResult>(size)
        25 -> arrayOfNulls<LocationRequestList>(size)
        26 -> arrayOfNulls<StatusResult>(size)
        27 -> arrayOfNulls<BooleanFlags>(size)
        28 -> arrayOfNulls<IntervalSettings>(size)
        else -> arrayOfNulls<GoogleMapOptions>(size)
    } as Array<Any?>
}
