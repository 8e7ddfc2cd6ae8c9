/*
 * Bundles many unrelated one-argument callbacks into a single function class, where the integer
 * `kind` picks a branch and `payload` carries the object that branch acts on. Each branch casts
 * `payload`, and usually `arg`, to the type it expects, so the two values must be chosen together
 * when an instance is built. Branches cover building a measurement wrapper, UI loading state, URL
 * building, event buffering, sending session and user messages, tracker deep links, timestamps,
 * saving preferences, running or cancelling work, and logging errors.
 */
package measurement

import O0.Q_2
import O0.a0_2
import O0.d0_2
import android.adservices.measurement.MeasurementManager
import android.content.Context
import android.net.Uri
import com.google.android.gms.internal.measurement.D1_2
import com.squareup.moshi.J_2
import concurrent.CancellableTask
import eventqueue.MessageEvent
import eventqueue.MessageJsonAdapters
import ir.dorravo.analytics.AnalyticsHolder
import ir.dorravo.analytics.UserAttributesSender
import ir.dorravo.analytics.messaging.Session
import ir.dorravo.analytics.messaging.User
import ir.dorravo.attribution.AttributionHandler
import ir.dorravo.attribution.AttributionStore
import ir.dorravo.internal.BuildMode
import ir.dorravo.internal.Persistable
import ir.dorravo.internal.PreferenceStore
import ir.dorravo.session.SessionInfo
import logging.Logs
import app.payment.ui.PaymentFragment
import sending.SendPriority
import app.storage.TaskLambda
import time.TimeUtils
import token.TokenConfig
import kotlin.jvm.internal.Lambda

/**
 * An instance is only usable when `payload` (and the argument passed to `invoke`) have the types
 * the branch for `kind` casts to. A mismatch fails with a ClassCastException when `invoke` runs,
 * not when the instance is built.
 */
public class CallbackDispatcher(
    @JvmField public val kind: Int,
    @JvmField public val payload: Any?,
) : Lambda<Any?>(1),
    Function1<Any?, Any?> {

    /**
     * Wraps a no-argument function as kind 11, so invoking it runs the function and ignores both
     * the argument and the function's result.
     */
    public constructor(action: () -> Any?) : this(11, action)

    // Shared callback: `kind` selects the branch, `payload` is the captured object that branch works on.
    public override fun invoke(arg: Any?): Any? {
        // Any `kind` outside 0–12 falls through to the error-logging branch at the end, so an
        // unknown kind is treated as an error callback rather than rejected.
        when (kind) {

            0 -> {
                val context = payload as Context
                // Each call builds a new `MeasurementApi` around the platform manager obtained
                // from the captured Context.
                return MeasurementApi(MeasurementManager.get(context))
            }

            1 -> {
                val cause = arg as Throwable?
                val parent = payload as Q_2
                // A null cause skips the first call, but the close step below still runs either
                // way.
                if (cause != null) {
                    parent.h.k(d0_2(cause))
                }
                if (parent.j.isInitialized()) {
                    (parent.j.value as a0_2).close()
                }
                return Unit
            }

            2 -> {
                val isLoading = arg as Boolean
                val thisRef = payload as PaymentFragment
                thisRef.setLoading(isLoading)
                return Unit
            }

            3 -> {
                val path = arg as String
                val thisRef = payload as TokenConfig
                // No separator is inserted before `token/`, so `baseUrl` must already end with
                // one; for example, baseUrl "base/" and path "abc" give "base/token/abc.json".
                return "${thisRef.baseUrl}token/${path}.json"
            }

            4 -> {
                val writer = arg as J_2
                val thisRef = payload as MessageJsonAdapters
                writer.a(thisRef.typeAdapter)
                writer.a(thisRef.systemEventAdapter)
                return Unit
            }

            5 -> {
                val event = arg as MessageEvent
                val buffer = payload as ArrayList<MessageEvent>
                // Appends every event in arrival order, keeping duplicates.
                buffer.add(event)
                return Unit
            }

            6 -> {
                val info = arg as SessionInfo
                val receiver = payload as AnalyticsHolder
                val analytics = receiver.analytics
                val sessionId = info.sessionId
                val events = info.events
                val config = analytics.config
                // Nothing is sent when the `analyticsSDKEnabled` flag is false; an absent flag
                // counts as enabled.
                if (config.getBoolean("analyticsSDKEnabled", true)) {
                    val timestamp = TimeUtils.toTimestamp(info.startTime)
                    val sequenceId = info.sequence
                    val session = Session(sessionId, sequenceId, events, timestamp)
                    analytics.messageSender.send(session, SendPriority.IMMEDIATE, false)
                }
                return Unit
            }

            7 -> {
                Logs.logger.debug(
                    "User", "Sending a new User attributes message"
                )
                val enclosing = payload as UserAttributesSender
                val vm = enclosing.viewModel
                val current = enclosing.userLazy
                // The stored user and the sent copy both come from the same lazy value; the copy
                // is the one logged and sent.
                vm.store(current.value as User)
                val userCopy = (current.value as User).copy()
                val analytics = enclosing.analytics
                if (analytics.config.getBoolean("analyticsSDKEnabled", true)) {
                    val builder = Logs.logger.info()
                    builder.message = "New user attribute received"
                    builder.withTag("User")
                    builder.withData(userCopy, "Attributes")
                    builder.important = true
                    builder.log()
                    analytics.messageSender.send(userCopy, SendPriority.WHENEVER, false)
                }
                val user = current.value as User
                val map = mutableMapOf<String, String>()
                var value = user.customId
                // Only `customId` treats an empty string as absent. Every other field below is
                // skipped only when null, so empty strings are kept.
                value = if (((value?.isNotEmpty()) == true)) value else null
                if (value != null) {
                    map["customId"] = value
                }
                value = user.firstName
                if (value != null) {
                    map["firstName"] = value
                }
                value = user.lastName
                if (value != null) {
                    map["lastName"] = value
                }
                value = user.phone
                if (value != null) {
                    map["phone"] = value
                }
                value = user.hashedPhone
                if (value != null) {
                    map["hashedPhone"] = value
                }
                value = user.email
                if (value != null) {
                    map["email"] = value
                }
                value = user.hashedEmail
                if (value != null) {
                    map["hashedEmail"] = value
                }
                value = user.country
                if (value != null) {
                    map["country"] = value
                }
                value = user.city
                if (value != null) {
                    map["city"] = value
                }
                value = user.region
                if (value != null) {
                    map["region"] = value
                }
                value = user.locality
                if (value != null) {
                    map["locality"] = value
                }
                value = user.gender?.name
                if (value != null) {
                    map["gender"] = value
                }
                // The birthday is stored as its millisecond value rendered as a decimal string.
                value = user.birthday?.toMillis()?.toString()
                if (value != null) {
                    map["birthday"] = value
                }
                value = user.fcmToken
                if (value != null) {
                    map["fcmToken"] = value
                }
                // Custom attributes are merged last, so a custom key equal to a built-in one such
                // as "email" replaces the built-in value.
                map.plusAssign(user.customAttributes)
                val store = enclosing.store
                // This merges rather than replaces, so a key whose field is now null keeps
                // whatever value the store already held.
                store.attributes.putAll(map)
                return Unit
            }

            8 -> {
                val refinedLocation = arg as String
                val thisRef = payload as AttributionHandler
                val match = AttributionHandler.trackerPattern.find(refinedLocation)
                var trackerUrl: Uri? = null
                if (match != null) {
                    val trackerPath = match.groupValues[1]
                    val trackerScheme = match.groupValues[2]
                    trackerUrl = Uri.parse("$trackerScheme://$trackerPath")
                } else {
                    Logs.logger.log(
                        "Deeplink",
                        "Invalid tracker location provided.",
                        Pair("Location", refinedLocation),
                    )
                }
                // When the location does not match, the handler is left untouched and only the log
                // entry above is produced.
                if (trackerUrl != null) {
                    thisRef.deeplinkUri = trackerUrl
                    thisRef.hasDeeplink = true
                    thisRef.processDeeplink(trackerUrl)
                }
                return Unit
            }

            9 -> {
                val timestamp = TimeUtils.now()
                val thisRef = payload as AttributionStore
                thisRef.attributionBuildTimestamp = timestamp
                return Unit
            }

            10 -> {
                if (BuildMode.STABLE == BuildMode.DEVELOPMENT) {
                    val threadInfo = Thread.currentThread()
                    D1_2.l(
                        TaskLambda(11, threadInfo,
                            AssertionError("Expected code to be run in cpu thread but it wasn't"))
                    )
                }
                val self = payload as PreferenceStore
                // All writes below go through one editor, so they take effect together on `apply`.
                // Cached savers write first, then pending changes, then removals.
                val editor = self.prefs.edit()
                val cache = self.cacheUpdaters
                val prefEditors = cache.values as Collection<Persistable>
                for (element in prefEditors) {
                    element.save(editor)
                }
                val pendingChanges = self.pendingChanges
                val pendingSet = pendingChanges.entries as Set<*>
                for (element in pendingSet) {
                    val entry = element as MutableMap.MutableEntry<*, *>
                    val entryValue = entry.value
                    // Only String, Int, Long, Boolean and Float values are written; a pending
                    // value of any other type is dropped without notice.
                    when (entryValue) {
                        is String -> editor.putString(entry.key as String, entry.value as String)
                        is Int -> editor.putInt(entry.key as String, entry.value as Int)
                        is Long -> editor.putLong(entry.key as String, entry.value as Long)
                        is Boolean -> editor.putBoolean(entry.key as String, entry.value as Boolean)
                        is Float -> editor.putFloat(entry.key as String, entry.value as Float)
                    }
                }
                val removalTargets = self.pendingRemovals as MutableCollection<*>
                val removalIterator = removalTargets.iterator()
                for (key in removalIterator) {
                    editor.remove(key as String)
                }
                // The pending maps are cleared only after `apply` is called, so a change added
                // between the loops above and this point would be lost without being written. The
                // cache updaters are not cleared and write again on every call.
                editor.apply()
                pendingChanges.clear()
                removalTargets.clear()
                return Unit
            }

            11 -> {
                val thisRef = payload as () -> Any?
                thisRef.invoke()
                return Unit
            }

            12 -> {
                val thisRef = payload as CancellableTask
                // The false argument is passed straight to `cancel`; this branch returns right
                // after asking for cancellation.
                thisRef.cancel(false)
                return Unit
            }

            else -> {
                // The argument must be a non-null Throwable here, and `payload` must be an array
                // of strings, which become the log entry's tags.
                val cause = arg as Throwable
                val builder = Logs.logger.error()
                val tags = payload as Array<String>
                builder.withTag(*tags)
                builder.error = cause
                builder.log()
                return Unit
            }
        }
    }
}
