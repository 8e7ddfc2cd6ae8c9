/*
 * Gathers many unrelated callbacks into one class. The secondary constructors choose a kind tag
 * and a payload, and most interface methods cast payload to the one type they need: an InputStream
 * for the byte-reading methods, a StateHolder for currentState and updateState, an EncoderCore or
 * EncoderSession for the encoder callbacks. Only createLoader, onFailure and onSuccess branch on
 * kind, so an instance must be built with the payload the called method expects or the cast throws
 * ClassCastException. payload is a mutable field that every method reads, and transportTypes is a
 * standalone static helper.
 */
package app.core2

import activityresult.ResultCallback
import android.content.ContentResolver
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Resources
import android.net.NetworkCapabilities
import android.net.Uri
import android.util.Log
import android.widget.TextView
import androidx.camera.core.internal.compat.quirk.IncorrectJpegMetadataQuirk
import api.ClientCallback
import api.ClientHandle
import apiclient.ApiClient
import apierror.ApiStatusException
import app.dispatch2.TypeDispatcher
import app.plugins.bridge.FlutterPluginDispatcher
import app.task.FutureListener
import app.task.FutureUtils
import app.task.TaskRunnable
import appset.AppSetContext
import appset.ContextClient
import callbacks.SwitchCallback
import com.google.android.gms.location.LocationResult
import config.ConfigEntry
import encoder.EncoderSession
import errors.UnmatchedBranchException
import factory.SettingsFactory
import fetch.ContentUriFetcher
import fetch.Fetcher
import flow.StateHolder
import flowsupport.Symbols
import fragments.FragmentController
import fragments.LaunchedRequest
import java.io.IOException
import java.io.InputStream
import java.util.concurrent.ExecutorService
import loader.DataLoader
import loader.DelegatingLoader
import loader.FetcherFactory
import loader.LoaderFactory
import loader.LoaderOptions
import loader.LoaderRegistry
import loader.OptionsLoader
import loader.ResourceIdLoader
import location.LocationResultListener
import notifier.ListenerNotifier
import quirks.QuirkSet
import settings.SettingsSnapshot
import settings.SettingsStore
import stream.ByteReader
import support.Logger
import support.SessionHolder
import taskutil.TaskResults
import tasks.PendingTask
import tasks.PendingTaskImpl
import tasks.TaskContinuation
import tasks.TaskSource
import textview.TextViewHelper
import tuples.Sextet
import video.EncoderCore
import video.EncoderSetup
import video.InputBuffer
import waiting.Waiter

class DispatchAdapter(@JvmField val kind: Int, @JvmField var payload: Any?) : ByteReader, SettingsFactory, LoaderFactory, FetcherFactory, ListenerNotifier, ResultCallback, ir.dorravo.attribution.h_2, ir.dorravo.attribution.j_2, FutureListener, TaskContinuation, ClientCallback {

    constructor(context: Context) : this(5, ContextClient(context, false))

    /**
     * The initial payload depends only on the kind: 6 and 28 start with none, 9 with
     * LoaderOptions(7), 10 with an empty HashMap, and any other kind with a StateHolder at
     * UninitializedState, which currentState and updateState rely on.
     */
    constructor(kind: Int) : this(kind, when (kind) {
        6 -> null
        9 -> LoaderOptions(7)
        10 -> HashMap<Any?, Any?>()
        28 -> null
        else -> StateHolder(UninitializedState.instance)
    })

    /**
     * The handle is not stored; only the client becomes the payload, under kind 3.
     */
    constructor(client: ApiClient, handle: ClientHandle) : this(3, client)

    /**
     * Kind 4 keeps only the IncorrectJpegMetadataQuirk found in the set, cast to a nullable type.
     */
    constructor(quirkSet: QuirkSet) : this(4, quirkSet.find(IncorrectJpegMetadataQuirk::class.java) as IncorrectJpegMetadataQuirk?)

    constructor(view: TextView) : this(13, TextViewHelper(view))

    /**
     * Expects payload to be a Sextet: four ConfigEntry slots, the SettingsStore in the fifth and
     * the TypeDispatcher in the sixth. The snapshot takes them as first, second, third, fourth,
     * store, dispatcher, whatever order the slots are read in.
     */
    override fun createSettings(): Any {
        val tag = SettingsSnapshot.tag
        val parts = payload as Sextet
        val first = parts.first as ConfigEntry?
        val fourth = parts.fourth as ConfigEntry?
        val store = parts.fifth as SettingsStore?
        val second = parts.second as ConfigEntry?
        val third = parts.third as ConfigEntry?
        val dispatcher = parts.sixth as TypeDispatcher?
        return SettingsSnapshot(first, second, third, fourth, store, dispatcher)
    }

    /**
     * Kind 9 builds an OptionsLoader from the stored LoaderOptions. Kind 11 asks the registry for
     * a Uri-to-InputStream loader and pairs it with the Resources payload. Any other kind returns
     * a DelegatingLoader that wraps this adapter itself.
     */
    override fun createLoader(registry: LoaderRegistry): DataLoader {
        when (kind) {
            9 -> {
                val options = payload as LoaderOptions?
                return OptionsLoader(1, options)
            }
            11 -> {
                val streamLoader = registry.build(Uri::class.java, InputStream::class.java)
                val resources = payload as Resources?
                return ResourceIdLoader(resources, streamLoader)
            }
            else -> return DelegatingLoader(this)
        }
    }

    /**
     * Reads the Uri through the ContentResolver payload, passing 0 as the last argument.
     */
    override fun createFetcher(uri: Uri): Fetcher {
        return ContentUriFetcher(payload as ContentResolver?, uri, 0)
    }

    /**
     * Only reads the StateHolder payload; updateState is the method that changes it.
     */
    fun currentState(): StoreState? {
        return (payload as StateHolder).current() as StoreState?
    }

    override fun notifyListener(listener: LocationResultListener) {
        listener.onLocationResult(payload as LocationResult?)
    }

    /**
     * Kind 19 treats the failure as a configuration error: it logs a warning and terminates the
     * EncoderSession payload. Any other kind reports the failure to the EncoderCore payload with
     * error code 0.
     */
    override fun onFailure(e: Throwable) {
        when (kind) {
            19 -> {
                Logger.warn("VideoEncoderSession", "VideoEncoder configuration failed.", e)
                (payload as EncoderSession).terminate()
            }
            else -> (payload as EncoderCore).reportError(0, "Unable to acquire InputBuffer.", e)
        }
    }

    /**
     * Kind 19 only casts the result and does nothing more with it. Other kinds get an InputBuffer,
     * mark it last and complete it for the EncoderCore payload.
     */
    override fun onSuccess(result: Any?) {
        when (kind) {
            19 -> {
                val setup = result as EncoderSetup?
            }
            else -> {
                val buffer = result as InputBuffer
                val encoder = payload as EncoderCore
                // The timestamp comes from the encoder's time source and is written before the
                // terminated check, so it is set even when that check then throws.
                buffer.setTimestamp(encoder.timeSource.now())
                if (buffer.terminated.get()) {
                    throw IllegalStateException("The buffer is submitted or canceled.")
                }
                buffer.last = true
                buffer.complete()
                // The buffer's future is watched through FutureUtils.nonCancelling, and the
                // SwitchCallback(26, this) callback runs on the encoder's executor.
                FutureUtils.addCallback(FutureUtils.nonCancelling(buffer.future), SwitchCallback(26, this), encoder.executor)
            }
        }
    }

    /**
     * Pairs each result with the oldest launched request. pollFirst removes that request before
     * the fragment is looked up, so a result for an unknown fragment still uses up its request.
     * The fragment then gets the request code, the permission names and the grant codes.
     */
    @Suppress("UNCHECKED_CAST")
    override fun onPermissionsResult(result: Any?) {
        val map = result as Map<String, Boolean>
        val permissions = map.keys.toTypedArray()
        val grantResults = ArrayList(map.values)
        // Grant codes follow the key order: true becomes PERMISSION_GRANTED and false becomes
        // PERMISSION_DENIED. Keys and values come from the same map, so their orders match.
        val grantCodes = IntArray(grantResults.size)
        for (i in 0 until grantResults.size) {
            grantCodes[i] = if (grantResults[i]) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        }
        val controller = payload as FragmentController
        val request = controller.launchedRequests.pollFirst() as LaunchedRequest?
        if (request == null) {
            // An empty queue means nothing was requested, so the result is logged and dropped.
            Log.w("FragmentManager", "No permissions were requested for " + this)
            return
        }
        val who = request.who
        val fragment = controller.fragmentStore.findByWho(who)
        if (fragment == null) {
            Log.w("FragmentManager", "Permission request result delivered for unknown Fragment " + who)
            return
        }
        fragment.onRequestPermissionsResult(request.requestCode, permissions, grantCodes)
    }

    /**
     * Returns one byte as 0 to 255, or -1 at end of stream, as InputStream.read does.
     */
    @Throws(IOException::class)
    override fun readByte(): Int {
        return (payload as InputStream).read()
    }

    // big-endian: the first byte read is the high byte
    @Throws(IOException::class)
    override fun readUnsignedShort(): Int {
        // Example: bytes 0x12 then 0x34 give (0x12 shl 8) or 0x34 = 0x1234 = 4660. The masks keep
        // each byte within its own 8 bits of the 16-bit result.
        val inputStream = payload as InputStream
        val high = inputStream.read() shl 8 and 0xff00
        return inputStream.read() and 0xff or high
    }

    /**
     * Returns the task unchanged when it succeeded, was canceled, failed with something other than
     * an ApiStatusException, or failed with a status code not handled below. Codes 43001, 43002,
     * 43003 and 17 start a new lookup, while 43000 and 15 become failures with a readable message.
     */
    override fun resolveAppSetId(task: PendingTask): Any? {
        var result: Any? = task
        val context = payload as AppSetContext
        if (!task.succeeded() && !(task as PendingTaskImpl).canceled) {
            val error = task.failure()
            if (error is ApiStatusException) {
                val code = error.status.code
                if (code != 43001 && code != 43002 && code != 43003 && code != 17) {
                    if (code == 43000) {
                        return TaskResults.forFailure(Exception("Failed to get app set ID due to an internal error. Please try again later."))
                    }
                    if (code == 15) {
                        return TaskResults.forFailure(Exception("The operation to get app set ID timed out. Please try again later."))
                    }
                } else {
                    // retry the lookup on the dispatcher's executor
                    val dispatcher = context.client as FlutterPluginDispatcher
                    // The retry is given to TaskRunnable(8, ...) on the dispatcher's
                    // ExecutorService, and the task of source replaces the failed task as the
                    // result.
                    val source = TaskSource()
                    val runnable = TaskRunnable(8, dispatcher, source)
                    (dispatcher.executor as ExecutorService).execute(runnable)
                    result = source.task
                }
            }
        }
        return result
    }

    /**
     * Stores the dispatcher as the holder's result before waking each queued Waiter, then empties
     * the waiter list and clears pending.
     */
    fun releaseSession(typeDispatcher: TypeDispatcher) {
        val holder = payload as SessionHolder
        holder.result = typeDispatcher
        val iterator = holder.waiters.iterator()
        while (iterator.hasNext()) {
            (iterator.next() as Waiter).wake()
        }
        holder.waiters.clear()
        holder.pending = null
    }

    /**
     * Retries until compareAndSet succeeds, reading the current state again on each pass, so an
     * update that races another writer is worked out again against the winner's value.
     * ReadFailedState and UninitializedState are always replaced by newState. Example: with a
     * DataState of version 3, a newState of version 5 is stored, while one of version 3 or lower
     * leaves version 3 in place.
     */
    fun updateState(newState: StoreState) {
        var holder: StateHolder
        var expected: Any?
        var updated: Any?
        do {
            holder = payload as StateHolder
            expected = holder.current()
            updated = expected as StoreState?
            // a data state is only replaced by a newer version, a final state is kept
            if (if (updated is ReadFailedState) false else updated != UninitializedState.instance) {
                // Any state that is not ReadFailed, Uninitialized, Data or Final, a null current
                // value included, ends in UnmatchedBranchException.
                if (updated !is DataState) {
                    if (updated !is FinalState) {
                        throw UnmatchedBranchException()
                    }
                } else {
                    val version = updated.version
                    if (newState.version > version) {
                        updated = newState
                    }
                }
            } else {
                updated = newState
            }
            // A null on either side is swapped for the NULL_VALUE marker, so the holder is given
            // the marker instead of null.
            val nullMarker = Symbols.NULL_VALUE
            if (expected == null) {
                expected = nullMarker
            }
            if (updated == null) {
                updated = nullMarker
            }
        } while (!holder.compareAndSet(expected, updated))
    }

    @Throws(IOException::class)
    override fun skip(count: Long): Long {
        // A negative count skips nothing. The result is the number of bytes actually passed over.
        // Example: a count of 10 on a stream with 4 bytes left returns 4.
        if (count < 0L) {
            return 0L
        }
        var remaining = count
        while (remaining > 0L) {
            val inputStream = payload as InputStream
            val skipped = inputStream.skip(remaining)
            if (skipped > 0L) {
                remaining -= skipped
            } else {
                // InputStream.skip can return 0 before the end, so one read decides: -1 stops the
                // loop, and anything else counts as one byte consumed.
                if (inputStream.read() == -1) {
                    break
                }
                remaining -= 1L
            }
        }
        return count - remaining
    }

    companion object {
        /**
         * Labels come in a fixed order: wifi, ethernet, vpn, mobile, bluetooth. Example: cellular
         * plus VPN gives [vpn, mobile].
         */
        @JvmStatic
        fun transportTypes(networkCapabilities: NetworkCapabilities?): ArrayList<String> {
            val types = ArrayList<String>()
            // Without NET_CAPABILITY_INTERNET, the result is just "none", whatever transports
            // are present.
            if (networkCapabilities == null || !networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                types.add("none")
                return types
            }
            // Both TRANSPORT_WIFI and TRANSPORT_WIFI_AWARE count as "wifi".
            // Several labels can appear together, for example "wifi" and "vpn".
            if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI_AWARE)) {
                types.add("wifi")
            }
            if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                types.add("ethernet")
            }
            if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                types.add("vpn")
            }
            if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                types.add("mobile")
            }
            if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)) {
                types.add("bluetooth")
            }
            // This point is reached only when the internet capability is present, so a network
            // with none of the listed transports is labeled other.
            if (types.isEmpty() && networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                types.add("other")
            }
            if (types.isEmpty()) {
                types.add("none")
            }
            return types
        }
    }
}
