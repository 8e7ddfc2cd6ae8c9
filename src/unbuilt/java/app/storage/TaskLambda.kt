/*
 * Zero-argument counterpart of the one-argument callback class: kind picks a deferred task, and
 * first and second hold its captured values. The tasks open private preferences, build a
 * preferences file path, run post-initialization, group objects per user with a timer, update a
 * custom user attribute, forward attribution data, connect to referrer services over Binder, and
 * check the calling thread. The two secondary constructors fix the kind and the argument order for
 * kinds 2 and 5.
 */
package app.storage

import I8.H_2

import N8.K0_2

import O0.S_2
import O0.W_2

import O1.k

import app.dispatch2.x_2

import android.content.Context
import android.os.Bundle
import android.os.IBinder
import android.os.Parcel

import b9.h_2

import ir.dorravo.analytics.UserAttributesHolder_Provider
import ir.dorravo.analytics.messaging.User
import ir.dorravo.attribution.AttributionData
import ir.dorravo.attribution.q_2
import ir.dorravo.internal.CoreLifecycle_Provider
import ir.dorravo.internal.init.Initializer
import ir.dorravo.referrer.ReferrerData
import ir.dorravo.referrer.g_2
import ir.dorravo.referrer.p_2
import ir.dorravo.referrer.r_2
import ir.dorravo.referrer.w_2

import java.io.File
import java.util.ArrayList
import java.util.LinkedHashMap
import java.util.concurrent.TimeUnit

import kotlin.jvm.internal.Lambda

class TaskLambda(@JvmField val kind: Int, @JvmField val first: Any?, @JvmField val second: Any?) : Lambda<Any?>(0), () -> Any? {
    override fun invoke(): Any? = when (kind) {

        0 -> {
            val context = first as Context
            val name = second as String
            context.getSharedPreferences(name, Context.MODE_PRIVATE)
        }

        1 -> {
            val context = first as Context
            val scope = second as R0.b_2
            // For example, a scope.a of "settings" gives
            // filesDir/datastore/settings.preferences_pb under the application context.
            val fileName = "${scope.a}.preferences_pb"
            File(context.applicationContext.filesDir, "datastore/$fileName")
        }

        2 -> {
            val provider = CoreLifecycle_Provider
            // a.a() runs before postInitializeComponents and b.a() after it; if initialization
            // throws, b.a() and the completion log are skipped.
            provider.get_2().a.a()
            val log = h_2.e
            log.v("Initialization", "Starting post initialization")
            (second as Initializer).postInitializeComponents(first as Context)
            log.l("Initialization", "Metrix initialization complete")
            provider.get_2().b.a()
            Unit
        }

        3 -> {
            val core = first as b9.f_2
            val user = core.i
            val unseen = core.j
            // When either i or j is null, nothing is recorded.
            if (user != null && unseen != null) {
                val registry = second as F1.d_2
                val lists = registry.c as LinkedHashMap<Any?, Any?>
                // Creates the user's list the first time that user appears. core is appended on
                // every run, so running the same task twice adds it twice.
                if (!lists.containsKey(user)) {
                    lists[user] = ArrayList<Any?>()
                }
                (lists[user] as MutableList<Any?>?)?.add(core)
                val timers = registry.b as LinkedHashMap<Any?, Any?>
                // A timer is created only once per user. Its duration is j in milliseconds, and it
                // is registered through H4.c_2.h together with a b9.g_2 built from the registry,
                // user and core.
                if (!timers.containsKey(user)) {
                    val timer: k = m9.e_2()
                    timer.a(l9.j_2(unseen, TimeUnit.MILLISECONDS))
                    H4.c_2.h(timer, arrayOf<String>(), b9.g_2(registry, user, core, 0))
                    timers[user] = timer
                }
                (timers[user] as m9.e_2?)?.d(true)
            }
            Unit
        }

        4 -> {
            val lis = first as f3.b_2
            (lis.b as g3.a_2).a(second as H_2)
            Unit
        }

        5 -> {
            val key = second as String
            // Continues only when X4.a_2.a returns non-null for this message.
            if (X4.a_2.a("Unable to set custom user attribute with key $key") != null) {
                val holder = UserAttributesHolder_Provider.get_2()
                if (holder != null) {
                    val lazyUser = holder.d
                    // The comparison uses equals, so setting the same value again writes nothing
                    // and skips e.d(true).
                    if ((lazyUser.value as User).t[key] != first) {
                        (lazyUser.value as User).t.put(key, first)
                        holder.e.d(true)
                    }
                }
            }
            Unit
        }

        6 -> {
            val time = first as K0_2
            val uri = second as String
            (time.b as Z8.d_2).a?.b(uri)
            Unit
        }

        7 -> {
            val scope = second as q_2
            val data = scope.i.get() as AttributionData
            val context = first as S_2
            // Null attribution fields become empty strings, and attributionStatus uses the name of
            // f.
            val map = mapOf(
                "acquisitionAd" to (data.a ?: ""),
                "acquisitionAdSet" to (data.b ?: ""),
                "acquisitionCampaign" to (data.c ?: ""),
                "acquisitionSource" to (data.d ?: ""),
                "acquisitionSubId" to (data.e ?: ""),
                "attributionStatus" to (data.f?.name ?: "")
            )
            (context.b as Z8.a_2).a?.b(map)
            Unit
        }

        8 -> {
            val binder = second as IBinder?
            var service: g_2? = null
            if (binder != null) {
                // In the same process, queryLocalInterface returns the local object; otherwise the
                // binder is wrapped in e_2. A null binder leaves service null, and connection.b is
                // still invoked.
                val local = binder.queryLocalInterface("com.farsitel.bazaar.referrerprovider.ReferrerProviderService")
                service = if (local is g_2) local else ir.dorravo.referrer.e_2(binder)
            }
            val connection = first as ir.dorravo.referrer.d_2
            connection.c = service
            connection.b.invoke()
            Unit
        }

        9 -> {
            val binder = first as IBinder?
            val referrerProvider: r_2? = if (binder == null) {
                null
            } else {
                val local = binder.queryLocalInterface("com.myket.installreferrer.IGetInstallReferrerService")
                // Same lookup as kind 8: a local r_2 is used directly, and anything else is
                // wrapped in a p_2 proxy.
                if (local is r_2) local else p_2(binder)
            }
            val service = second as w_2
            val context = service.a
            // Asks the install referrer service over Binder for the referrer bundle
            val bundle: Bundle? = try {
                val request = Bundle()
                request.putString("package_name", context.packageName)
                if (referrerProvider != null) {
                    // A local r_2 that is not a p_2 fails this cast; the catch below turns that
                    // into a null bundle.
                    val proxy = referrerProvider as p_2
                    val data = Parcel.obtain()
                    val reply = Parcel.obtain()
                    try {
                        // Transaction 1 carries the interface token, then a 1 marking a non-null
                        // Bundle, then the request. readException rethrows a remote failure, and a
                        // non-zero int in the reply means a Bundle follows.
                        data.writeInterfaceToken("com.myket.installreferrer.IGetInstallReferrerService")
                        data.writeInt(1)
                        request.writeToParcel(data, 0)
                        proxy.a.transact(1, data, reply, 0)
                        reply.readException()
                        if (reply.readInt() != 0) {
                            Bundle.CREATOR.createFromParcel(reply)
                        } else {
                            null
                        }
                    } finally {
                        reply.recycle()
                        data.recycle()
                    }
                } else {
                    null
                }
            } catch (e: Exception) {
                // Any exception gives a null bundle, which is later reported as no referrer.
                null
            }
            var referrerData: ReferrerData? = null
            // A missing response_code defaults to 6, so only an explicit 0 counts as success.
            // Missing timestamps read as 0 seconds.
            if (bundle != null && bundle.getInt("response_code", 6) == 0) {
                val referrer = bundle.getString("install_referrer")
                if (referrer != null) {
                    val unit = TimeUnit.SECONDS
                    referrerData = ReferrerData(true, "MYKET",
                            l9.j_2(bundle.getLong("install_begin_timestamp_seconds"), unit),
                            l9.j_2(bundle.getLong("referrer_click_timestamp_seconds"), unit), referrer)
                }
            }
            val callback = service.b
            // With a null callback nothing is reported; otherwise d receives the data, or e is
            // called when there is none.
            if (referrerData != null && callback != null) {
                (callback.b as ir.dorravo.referrer.v_2).d(referrerData)
            } else if (callback != null) {
                (callback.b as ir.dorravo.referrer.v_2).e()
            }
            // Unbinding is always attempted after reporting, and any failure is ignored.
            try {
                context.unbindService(service)
            }
            catch (e: Exception) {}
            Unit
        }

        10 -> {
            val shutdown = first as x_2
            // d runs only when c equals second.
            if ((shutdown.c as String) == second as String?) {
                (shutdown.d as W_2?)?.invoke()
            }
            Unit
        }

        else -> {
            // Throws the captured AssertionError when called from any thread other than first; a
            // null first therefore always throws.
            if (Thread.currentThread() != first as Thread?) {
                throw second as AssertionError
            }
            Unit
        }

    }

    /**
     * Builds kind 2 with the context as first and the initializer as second.
     */
    constructor(owner: Y8.a_2, initializer: Initializer, context: Context) : this(2, context, initializer)

    /**
     * Builds kind 5 with the value as first and the key as second.
     */
    constructor(key: String, value: Any?) : this(5, value, key)
}
