/*
 * Runs one of many unrelated small jobs, chosen by taskId, against the single arg given at
 * construction, and returns either a computed value or Unit. Each branch casts arg to the one type
 * it needs, so taskId and arg must match. Several branches first ask a guard, such as
 * AnalyticsGuard or CommonUtils.getAttributionComponent, for a component and do nothing when it
 * returns null, then fetch a provider singleton and also skip when that is null.
 */
package app.core2

import actions.Action
import android.content.Intent
import android.location.LocationManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.util.Base64
import app.common.CommonUtils
import appset.AppSetContext
import com.google.android.gms.internal.measurement.D1_2
import deviceinfo.DeviceIdSource
import fonts.FontLoader
import handlers.ResponseHandler
import ids.WideId
import ir.dorravo.UserIdProvider_Provider
import ir.dorravo.analytics.UserAttributesHolder_Provider
import ir.dorravo.analytics.di.Session_Provider
import ir.dorravo.analytics.messaging.User
import ir.dorravo.attribution.AttributionManager_Provider
import ir.dorravo.attribution.DeeplinkLauncher_Provider
import ir.dorravo.referrer.cafebazaar.communicators.broadcast.ClientReceiver
import java.io.File
import java.math.BigInteger
import kotlin.jvm.internal.Lambda
import locationinfo.LocationSource
import logging.LogCenter
import observers.ObservedValue
import producer.Producer
import profile.UserGender
import records.Record
import sdkguard.AnalyticsGuard
import stores.ValueStore
import textutil.TextTools
import useridguard.UserIdGuard

class TaskInvoker(@JvmField val taskId: Int, @JvmField val arg: Any?) : Lambda<Any?>(0), Producer {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(): Any? = when (taskId) {
        0 -> {
            // The path is removed while holding FileRegistry.lock.
            val lock = FileRegistry.lock
            val file = arg as File
            synchronized(lock) {
                FileRegistry.activePaths.remove(file.absolutePath)
            }
            Unit
        }
        19 -> (arg as LocationSource).context.getSystemService("location") as LocationManager?
        18 -> {
            // Only an intent with the fixed action string is used. For such an intent, every
            // client in ClientReceiver.a gets c set to the response bundle, or to an empty Bundle
            // when the extra is absent, and then b is invoked. Any other intent leaves all clients
            // untouched.
            for (client in ClientReceiver.a as ArrayList<ir.dorravo.referrer.c_2>) {
                val intent = arg as Intent
                if (intent.action == "com.farsitel.bazaar.referrer.get") {
                    var bundleExtra = intent.getBundleExtra("response")
                    if (bundleExtra == null) {
                        bundleExtra = Bundle()
                    }
                    client.c = bundleExtra
                    client.b.invoke()
                }
            }
            Unit
        }
        17 -> {
            (arg as ir.dorravo.referrer.d_2).c = null
            Unit
        }
        16 -> {
            val client = arg as ir.dorravo.referrer.c_2
            // b is invoked only while c is still null, that is, before a response bundle has been
            // stored in c as branch 18 does.
            if (client.c == null) client.b.invoke()
            Unit
        }
        // Hands a parameterized type for Map<String, Long> to a.b and returns its result;
        // javaObjectType gives the boxed Long class.
        15 -> (arg as ir.dorravo.internal.k).a.b(FontLoader.parameterized(Map::class.java, String::class.java, Long::class.javaObjectType))
        14 -> {
            // The listener is wrapped with 1 as the last argument and passed to the provider's
            // f.c.b, but only after UserIdGuard returns a component.
            if (UserIdGuard.component("Setting userId listener failed") != null) {
                val listener = UserIdProvider_Provider.INSTANCE.get_2()
                if (listener != null) {
                    val userIdListener = arg as ir.dorravo.b_2
                    val wrapper = ir.dorravo.i_2(userIdListener, listener, 1)
                    listener.f.c.b(wrapper)
                }
            }
            Unit
        }
        // Looks only at referrer entries whose payload e contains is_deeplink=true after URL
        // decoding, and the match is case-sensitive. An entry that carries the deeplink parameter
        // is launched at once and also stored in g with i set to true, which branch 12 reads
        // later.
        13 -> {
            val launcher = arg as ir.dorravo.attribution.t
            for (referrerData in launcher.c.a()) {
                val fullPayload = referrerData.e
                if (fullPayload != null) {
                    val decodedPayload = Uri.decode(fullPayload)
                    if (decodedPayload == null || !decodedPayload.contains("is_deeplink=true", false)) continue
                    val base64 = TextTools.queryParam(decodedPayload, "metrix_deeplink")
                    // metrix_deeplink is URL-safe Base64, and the decoded UTF-8 text is parsed as
                    // the Uri to launch.
                    val launchIntentUri = base64?.let { Uri.parse(String(Base64.decode(it, Base64.URL_SAFE), Charsets.UTF_8)) }
                    val launched = launchIntentUri?.let {
                        launcher.g = it
                        launcher.i = true
                        launcher.a(it)
                        Unit
                    }
                    // Without a deeplink, the token parameter is read from the undecoded payload
                    // and, if present, sent as a request whose response goes to ResponseHandler(8,
                    // launcher). A failure here is logged with the Deeplink tag and the scan moves
                    // on to the next entry.
                    if (launched == null) {
                        // no deeplink in the referrer, resolve it by token instead
                        val tags = arrayOf("Deeplink")
                        try {
                            val token = TextTools.queryParam(fullPayload, "metrix_token")
                            if (token != null) {
                                val call = launcher.a.b.a(token)
                                call.enqueue(ir.dorravo.attribution.utils.a_2(arrayOf<String>(), ResponseHandler(8, launcher)))
                            }
                        } catch (e: Exception) {
                            val entry = LogCenter.shared.error()
                            entry.throwable = e
                            entry.withTags(*tags)
                            entry.log()
                        }
                    }
                }
            }
            Unit
        }
        12 -> {
            if (CommonUtils.getAttributionComponent("Setting attribution change listener failed") != null) {
                val launcher = DeeplinkLauncher_Provider.INSTANCE.get_2()
                if (launcher != null) {
                    launcher.h = arg as ir.dorravo.attribution.i_2?
                    launcher.g?.let {
                        if (!(launcher.j.a(ir.dorravo.attribution.t.k[0]) as Boolean) && launcher.f.b.a() <= 0 && launcher.i) {
                            launcher.a(it)
                        }
                    }
                }
            }
            Unit
        }
        11 -> {
            if (CommonUtils.getAttributionComponent("Setting attribution change listener failed") != null) {
                val manager = AttributionManager_Provider.INSTANCE.get_2()
                if (manager != null) {
                    manager.h = arg as ir.dorravo.attribution.h_2?
                    if (manager.f.a(ir.dorravo.attribution.q_2.j[0]) as Boolean) {
                        manager.h?.let { D1_2.V(Action(7, it, manager)) }
                    }
                }
            }
            Unit
        }
        10 -> {
            if (AnalyticsGuard.component("Unable to set session number listener") != null) {
                val session = Session_Provider.INSTANCE.get_2()
                if (session != null) {
                    val listener = arg as ir.dorravo.analytics.h_2
                    val wrapper = ir.dorravo.analytics.q_2(listener)
                    val tracker = session.b
                    // Besides registering the wrapper in tracker.e, the listener gets the current
                    // session number through D1_2.V at once while tracker.a is false.
                    tracker.e.add(wrapper)
                    if (!tracker.a) {
                        val sessionNumber = tracker.a()
                        D1_2.V(ir.dorravo.analytics.p_2(listener, sessionNumber))
                    }
                }
            }
            Unit
        }
        9 -> {
            if (AnalyticsGuard.component("Unable to set session id listener") != null) {
                val session = Session_Provider.INSTANCE.get_2()
                if (session != null) {
                    val listener = arg as ir.dorravo.analytics.g_2
                    val wrapper = ir.dorravo.analytics.o_2(listener)
                    val tracker = session.b
                    // Same as branch 10, for session ids: the wrapper goes into tracker.d and the
                    // current tracker.b is passed on in Action(6, ...).
                    tracker.d.add(wrapper)
                    if (!tracker.a) {
                        val sessionId = tracker.b
                        D1_2.V(Action(6, listener, sessionId))
                    }
                }
            }
            Unit
        }
        8 -> {
            if (AnalyticsGuard.component("Unable to set user gender") != null) {
                val holder = UserAttributesHolder_Provider.INSTANCE.get_2()
                if (holder != null) {
                    val gender = arg as UserGender?
                    val lazyUser = holder.d
                    // The gender is written, and holder.e.d(true) called, only when it differs
                    // from the stored one, so setting the same value again does nothing; null is
                    // an allowed value.
                    if ((lazyUser.value as User).p != gender) {
                        (lazyUser.value as User).p = gender
                        holder.e.d(true)
                    }
                }
            }
            Unit
        }
        7 -> (arg as ir.dorravo.analytics.f_2).c.get() as User?
        6 -> TextTools.sanitize(Settings.Secure.getString((arg as DeviceIdSource).context.contentResolver, "android_id"))
        5 -> (arg as ValueStore).read()
        4 -> (arg as ir.dorravo.internal.j_2).a(Record::class.java)
        3 -> {
            val uuid = arg as WideId
            // Builds ((high shl 32) or mid) shl 32 or low as a BigInteger. Example: high 1, mid 0
            // and low 2 give 2^64 + 2.
            BigInteger.valueOf(uuid.high).shiftLeft(32).or(BigInteger.valueOf(uuid.mid)).shiftLeft(32).or(BigInteger.valueOf(uuid.low))
        }
        // A null label is appended as the text null, since string concatenation converts it.
        2 -> {
            val context = arg as AppSetContext
            "pay.json" + (context.label as String?)
        }
        1 -> {
            val file = (arg as Action).invoke() as File
            // The empty default makes a name without a dot fail the check. Example:
            // prefs.preferences_pb passes, while prefs.pb or prefs throws. The file is returned in
            // absolute form.
            val extension = file.name.substringAfterLast('.', "")
            if (extension != "preferences_pb") {
                throw IllegalStateException("File extension for file: " + file + " does not match required extension for Preferences file: preferences_pb")
            }
            file.absoluteFile
        }
        else -> {
            val observed = arg as ObservedValue
            val pending = observed.value
            // A null value is not forwarded to the listener.
            if (pending != null) observed.listener.onValue.invoke(pending)
            Unit
        }
    }
}
