/*
 * Bridges an abstract request object to a result sink and collects static helpers used around it.
 * Subclasses supply the messenger, arguments and statement. success and error are passed straight
 * to that messenger, and toString renders a kind-1 request from its statement and arguments. The
 * companion registers or clears groups of named message channels, lazily creates one shared
 * main-thread handler, adapts callback code to futures, parses JSON text into a node tree, encodes
 * throwables as three-entry lists and waits on tasks. parseJson relies on readJson, and both
 * blocking waits finish through getResultOrThrow; the remaining helpers check arguments, locate an
 * emoji font provider, probe video decoders, reject module loading and format byte counts.
 */
package app.channel2

import androidx.datastore.preferences.protobuf.D_2

import app.camera.ViewModelProvider
import app.channel.ResultSink
import app.common.CommonUtils

import checks.ThreadChecks
import compat.PerformancePointHelper
import compat.SignatureHelper
import emoji.FontEmojiConfig
import emoji.FontEmojiLoader
import emoji.SignatureHelperApi28
import errors.ChannelError
import fonts.FontQuery
import futures.CancellationFuture
import futures.CompleterFuture
import futures.FutureCompleter
import futures.FutureResolver
import json.JsonNode
import json.JsonNullNode
import json.JsonParseError
import json.JsonSyntaxError
import jsonparse.TreeParser
import jsonstream.MalformedInputError
import jsonstream.TokenReader
import media.FormatBuilder
import media.MimeTypeUtil
import media.TrackFormat
import mediacodec.CodecSelector
import mediacodec.DecoderInfo
import mediacodec.DecoderLookup
import mediacodec.DecoderQueryError
import messaging.Codec
import messaging.Messenger
import pigeon.CameraProviderApi
import pigeon.CameraProviderHandler
import pigeon.DefaultCodec
import sync.LatchListener
import tasks.CompletionListener
import tasks.ListenerEntry
import tasks.Task
import tasks.TaskExecutors
import tasks.TaskImpl
import text.StringHelper
import util.Requirements
import webview.ViewApi
import webview.ViewApiHandler
import work.CallableRunnable

import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.content.pm.ProviderInfo
import android.content.pm.ResolveInfo
import android.media.MediaCodecInfo
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View

import java.io.IOException
import java.io.Serializable
import java.io.StringReader
import java.lang.reflect.InvocationTargetException
import java.text.DecimalFormat
import java.util.Collections
import java.util.Objects
import java.util.concurrent.Callable
import java.util.concurrent.CancellationException
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

import kotlin.math.pow

/**
 * The constructor's kind is read only by toString; it does not change how success or error are
 * delivered.
 */
abstract class ChannelBase(private val kind: Int) : ResultSink {
    /**
     * Called afresh on every success and error, so whatever sink this returns at that moment
     * receives the call.
     */
    abstract fun getMessenger(): ResultSink
    abstract fun getViewAt(index: Int): View?
    abstract fun getArgument(name: String): Any?
    abstract fun getStatement(): String
    abstract fun isAvailable(): Boolean
    abstract fun isEnabled(): Boolean
    /**
     * The annotation records the checked exception for Java callers; Kotlin callers are not forced
     * to catch it.
     */
    @Throws(D_2::class)
    abstract fun readString(begin: Int, end: Int, bytes: ByteArray): String
    abstract fun writeBytes(name: String, bytes: ByteArray, position: Int, length: Int): Int

    /**
     * True only when the argument is exactly Boolean true; a missing or non-Boolean argument
     * counts as expecting a result.
     */
    val hasNoResult: Boolean
        get() = getArgument("noResult") == true

    /**
     * Passes the result through unchanged; hasNoResult is not consulted here.
     */
    override fun success(result: Serializable) {
        getMessenger().success(result)
    }

    /**
     * The code and details map reach the messenger unchanged.
     */
    override fun error(code: String, values: HashMap<*, *>) {
        getMessenger().error(code, values)
    }

    override fun toString(): String {
        // Any kind other than 1 falls back to the default identity-based Object string.
        return when (kind) {
            // Kind 1 prints statement, SQL and arguments; a non-String sql or non-List arguments
            // value throws ClassCastException here.
            1 -> "${getStatement()} ${getArgument("sql") as String?} ${getArgument("arguments") as List<*>?}"
            else -> super.toString()
        }
    }

    /**
     * Holds the only shared state here, mainHandler; every other helper keeps nothing between
     * calls.
     */
    companion object {
        /**
         * Builds six channels in a fixed order, all sharing one codec, and either binds each one
         * to a handler over the same api object or clears its handler, so one call with null
         * detaches all six together.
         */
        @JvmStatic
        fun setUpProcessCameraProviderChannels(
            binaryMessenger: Messenger,
            api: CameraProviderApi?
        ) {
            // Without an api the default codec is used, so the channels below are still created
            // and get null handlers.
            val codec: Codec = if (api != null) api.registrar.codec() else DefaultCodec(
                0
            )
            // Each channel takes the messenger, its full name, the shared codec and a null last
            // argument; the object itself is not kept once its handler is set.
            val getInstanceChannel =
                ViewModelProvider(
                    binaryMessenger,
                    "dev.flutter.pigeon.camera_android_camerax.ProcessCameraProvider.getInstance",
                    codec,
                    null
                )
            // A null api clears each handler, unregistering the channel; the handler number
            // selects which provider method it serves, 0 to 5 in channel order.
            if (api != null) {
                // All six handlers wrap the same api object and differ only in their number.
                getInstanceChannel.setMessageHandler(
                    CameraProviderHandler(
                        api,
                        0
                    )
                )
            } else {
                getInstanceChannel.setMessageHandler(null)
            }
            val getAvailableCameraInfosChannel =
                ViewModelProvider(
                    binaryMessenger,
                    "dev.flutter.pigeon.camera_android_camerax.ProcessCameraProvider.getAvailableCameraInfos",
                    codec,
                    null
                )
            if (api != null) {
                getAvailableCameraInfosChannel.setMessageHandler(
                    CameraProviderHandler(
                        api,
                        1
                    )
                )
            } else {
                getAvailableCameraInfosChannel.setMessageHandler(null)
            }
            val bindToLifecycleChannel =
                ViewModelProvider(
                    binaryMessenger,
                    "dev.flutter.pigeon.camera_android_camerax.ProcessCameraProvider.bindToLifecycle",
                    codec,
                    null
                )
            if (api != null) {
                bindToLifecycleChannel.setMessageHandler(
                    CameraProviderHandler(
                        api,
                        2
                    )
                )
            } else {
                bindToLifecycleChannel.setMessageHandler(null)
            }
            val isBoundChannel =
                ViewModelProvider(
                    binaryMessenger,
                    "dev.flutter.pigeon.camera_android_camerax.ProcessCameraProvider.isBound",
                    codec,
                    null
                )
            if (api != null) {
                isBoundChannel.setMessageHandler(
                    CameraProviderHandler(
                        api,
                        3
                    )
                )
            } else {
                isBoundChannel.setMessageHandler(null)
            }
            val unbindChannel =
                ViewModelProvider(
                    binaryMessenger,
                    "dev.flutter.pigeon.camera_android_camerax.ProcessCameraProvider.unbind",
                    codec,
                    null
                )
            if (api != null) {
                unbindChannel.setMessageHandler(
                    CameraProviderHandler(
                        api,
                        4
                    )
                )
            } else {
                unbindChannel.setMessageHandler(null)
            }
            // Last of the six; any further channel would need its own name and a handler number
            // that CameraProviderHandler accepts.
            val unbindAllChannel =
                ViewModelProvider(
                    binaryMessenger,
                    "dev.flutter.pigeon.camera_android_camerax.ProcessCameraProvider.unbindAll",
                    codec,
                    null
                )
            if (api != null) {
                unbindAllChannel.setMessageHandler(
                    CameraProviderHandler(
                        api,
                        5
                    )
                )
            } else {
                unbindAllChannel.setMessageHandler(null)
            }
        }

        /**
         * Differs from the camera setup in how the codec is found: through apiRegistrar and
         * getCodec, with DefaultCodec(3) as the fallback instead of DefaultCodec(0).
         */
        @JvmStatic
        fun setUpWebViewScrollChannels(
            binaryMessenger: Messenger,
            api: ViewApi?
        ) {
            // Same pattern as the camera channels: a null api uses the default codec and clears
            // every handler; handler numbers 0 to 6 follow channel order.
            val codec: Codec
            // A non-null api whose apiRegistrar is null also takes the default codec while its
            // handlers below are still installed; only a null api clears them.
            val apiRegistrar = api?.apiRegistrar
            codec = if (apiRegistrar == null) {
                DefaultCodec(
                    3
                )
            } else {
                apiRegistrar.getCodec()
            }
            // First of seven channels, each named after the view method its handler serves.
            val scrollToChannel =
                ViewModelProvider(
                    binaryMessenger,
                    "dev.flutter.pigeon.webview_flutter_android.View.scrollTo",
                    codec,
                    null
                )
            if (api != null) {
                scrollToChannel.setMessageHandler(
                    ViewApiHandler(
                        api,
                        0
                    )
                )
            } else {
                scrollToChannel.setMessageHandler(null)
            }
            val scrollByChannel =
                ViewModelProvider(
                    binaryMessenger,
                    "dev.flutter.pigeon.webview_flutter_android.View.scrollBy",
                    codec,
                    null
                )
            if (api != null) {
                scrollByChannel.setMessageHandler(
                    ViewApiHandler(
                        api,
                        1
                    )
                )
            } else {
                scrollByChannel.setMessageHandler(null)
            }
            val getScrollPositionChannel =
                ViewModelProvider(
                    binaryMessenger,
                    "dev.flutter.pigeon.webview_flutter_android.View.getScrollPosition",
                    codec,
                    null
                )
            if (api != null) {
                getScrollPositionChannel.setMessageHandler(
                    ViewApiHandler(
                        api,
                        2
                    )
                )
            } else {
                getScrollPositionChannel.setMessageHandler(null)
            }
            val setVerticalScrollBarEnabledChannel =
                ViewModelProvider(
                    binaryMessenger,
                    "dev.flutter.pigeon.webview_flutter_android.View.setVerticalScrollBarEnabled",
                    codec,
                    null
                )
            if (api != null) {
                setVerticalScrollBarEnabledChannel.setMessageHandler(
                    ViewApiHandler(
                        api,
                        3
                    )
                )
            } else {
                setVerticalScrollBarEnabledChannel.setMessageHandler(null)
            }
            val setHorizontalScrollBarEnabledChannel =
                ViewModelProvider(
                    binaryMessenger,
                    "dev.flutter.pigeon.webview_flutter_android.View.setHorizontalScrollBarEnabled",
                    codec,
                    null
                )
            if (api != null) {
                setHorizontalScrollBarEnabledChannel.setMessageHandler(
                    ViewApiHandler(
                        api,
                        4
                    )
                )
            } else {
                setHorizontalScrollBarEnabledChannel.setMessageHandler(null)
            }
            val setOverScrollModeChannel =
                ViewModelProvider(
                    binaryMessenger,
                    "dev.flutter.pigeon.webview_flutter_android.View.setOverScrollMode",
                    codec,
                    null
                )
            if (api != null) {
                setOverScrollModeChannel.setMessageHandler(
                    ViewApiHandler(
                        api,
                        5
                    )
                )
            } else {
                setOverScrollModeChannel.setMessageHandler(null)
            }
            // Last of the seven; handler 6 is the highest number used in this method.
            val setInsetListenerToSetInsetsToZeroChannel =
                ViewModelProvider(
                    binaryMessenger,
                    "dev.flutter.pigeon.webview_flutter_android.View.setInsetListenerToSetInsetsToZero",
                    codec,
                    null
                )
            if (api != null) {
                setInsetListenerToSetInsetsToZeroChannel.setMessageHandler(
                    ViewApiHandler(
                        api,
                        6
                    )
                )
            } else {
                setInsetListenerToSetInsetsToZeroChannel.setMessageHandler(null)
            }
        }

        /**
         * Set at most once by getMainHandler and never cleared by this code.
         */
        @Volatile
        private var mainHandler: Handler? = null

        /**
         * Repeated calls return the same handler object once it has been set.
         */
        @JvmStatic
        fun getMainHandler(): Handler? {
            // Double-checked locking: the volatile field makes the unlocked read see a fully built
            // handler, and the lock ensures only one is created.
            if (mainHandler != null) return mainHandler
            // Locks on the ChannelBase class object, so any other code synchronizing on that class
            // competes with this first creation.
            synchronized(ChannelBase::class.java) {
                // The second check inside the lock stops two threads that both saw null from each
                // creating a handler.
                if (mainHandler == null) {
                    mainHandler = CommonUtils.createHandler(Looper.getMainLooper())
                }
            }
            return mainHandler
        }

        // Creates a future that the resolver completes through the attached completer
        @JvmStatic
        fun futureFromCallback(resolver: FutureResolver): CompleterFuture {
            // The completer is fully wired to its future before the resolver sees it, so the
            // resolver may complete it immediately.
            val completer = FutureCompleter()
            completer.cancellationFuture = CancellationFuture()
            val future = CompleterFuture(completer)
            completer.future = future
            // The resolver's class is the default tag and stays in place when the resolver returns
            // null.
            completer.tag = resolver.javaClass
            try {
                // The resolver runs on the caller's thread during this call.
                val tag = resolver.attachCompleter(completer)
                // A non-null tag from the resolver replaces the default class tag; a thrown
                // exception fails the future instead of escaping.
                if (tag != null) {
                    completer.tag = tag
                    return future
                }
            } catch (e: Exception) {
                // The failure is stored on the future's delegate and the same future is still
                // returned, so callers see the exception only when they read the future.
                future.delegate.setException(e)
            }
            return future
        }

        /**
         * 解析json字符串
         */
        @JvmStatic
        fun parseJson(json: String): JsonNode {
            val reader: TokenReader
            val element: JsonNode
            try {
                // The whole string is wrapped in a reader; nothing is trimmed first.
                reader = TokenReader(StringReader(json))
                element = readJson(reader)
                // After a non-null root, the reader must be at end of document (token 10), so
                // trailing content such as "1 2" is rejected.
                if (element !is JsonNullNode) {
                    val peek = reader.peek()
                    if (peek != 10) {
                        throw JsonSyntaxError("Did not consume the entire document.")
                    }
                }
            } catch (e: MalformedInputError) {
                // All three reader failures become JsonSyntaxError with the original as cause, so
                // callers handle one type.
                throw JsonSyntaxError(e)
            } catch (e: IOException) {
                throw JsonSyntaxError(e)
            } catch (e: NumberFormatException) {
                throw JsonSyntaxError(e)
            }
            // A JsonParseError from readJson is not caught above and reaches the caller as is.
            return element
        }

        // Parse JSON
        @JvmStatic
        fun readJson(reader: TokenReader): JsonNode {
            // Read before any change, so the finally block can put back exactly this value.
            val previous: Int = reader.strictness

            // Strictness 2 is lowered to 1 only for this parse and restored in finally, even when
            // parsing fails.
            if (previous == 2) {
                reader.strictness = 1
            }

            val ret: JsonNode = try {
                // TreeParser builds the whole node tree from the reader in one call; the value is
                // assigned only when it returns normally.
                TreeParser.parse(
                    reader
                )
            } catch (e: StackOverflowError) {
                // Deep nesting or huge input surfaces as a parse error rather than crashing the
                // caller's thread.
                throw JsonParseError("Failed parsing JSON source: $reader to Json", e)
            } catch (e: OutOfMemoryError) {
                throw JsonParseError("Failed parsing JSON source: $reader to Json", e)
            } finally {
                // Runs after success and after either caught error, so the reader never stays at
                // the lowered strictness.
                reader.setStrictness(previous)
            }
            return ret
        }

        // Exceptions and errors
        @JvmStatic
        fun Exception.toList(): ArrayList<Any?> {
            // Always three entries in this order: the description, the simple class name, then the
            // cause with the full stack trace.
            val err = ArrayList<Any?>(3)
            err.add(this.toString())
            err.add(this.javaClass.simpleName)
            err.add("Cause: " + this.cause + ", Stacktrace: " + Log.getStackTraceString(this))
            return err
        }

        /**
         * Kotlin picks an extension overload by static type: a receiver typed Exception or any
         * subtype of it uses the overload above, so the check below sees only receivers typed as
         * Throwable or as a non-Exception subtype.
         */
        @JvmStatic
        fun Throwable.toList(): ArrayList<Any?> {
            val err = ArrayList<Any?>(3)
            // A ChannelError contributes its own fields; for example channelError("x") gives
            // channel-error, its message text and an empty string.
            if (this is ChannelError) {
                err.add(this.code)
                err.add(this.message)
                err.add(this.details)
            } else {
                // Other throwables get the same three entries as the Exception overload.
                err.add(this.toString())
                err.add(this.javaClass.simpleName)
                err.add("Cause: " + this.cause + ", Stacktrace: " + Log.getStackTraceString(this))
            }
            return err
        }

        /**
         * Expects a completed task: success returns the result, a canceled task throws
         * CancellationException, and any other task has getException wrapped in
         * ExecutionException.
         */
        @JvmStatic
        @Throws(ExecutionException::class)
        fun Task.getResultOrThrow(): Any? {
            if (this.isSuccessful()) {
                // getResult is read only after isSuccessful has confirmed success.
                return this.getResult()
            }

            // Assumes every Task is a TaskImpl; any other implementation throws ClassCastException
            // here.
            if ((this as TaskImpl).canceled) {
                throw CancellationException("Task is already canceled")
            }

            // The task's own exception becomes the cause, so callers reach it through getCause.
            throw ExecutionException(this.getException())
        }

        /**
         * Blocks until the task finishes, then reports it through getResultOrThrow, so a failure
         * surfaces as ExecutionException and a cancel as CancellationException.
         */
        @JvmStatic
        fun Task.await(): Any? {
            // Blocking waits are refused on the main thread and on the thread named
            // GoogleApiHandler, since the task may need those threads to complete.
            ThreadChecks.checkNotMainThread("Must not be called on the main application thread")
            // Looper.myLooper is null on a thread without a looper, and such a thread passes this
            // check.
            val currentLooper = Looper.myLooper()
            if (currentLooper != null && Objects.equals(
                    currentLooper.thread.name,
                    "GoogleApiHandler"
                )
            ) {
                throw IllegalStateException("Must not be called on GoogleApiHandler thread.")
            }
            ThreadChecks.checkNotNull(this, "Task must not be null")
            // An already complete task skips all listener setup.
            return if (this.isComplete()) {
                getResultOrThrow()
            } else {
                // This thread waits on the listener's latch, and the success and failure callbacks
                // are what release it.
                val listener = LatchListener(12)
                val executor = TaskExecutors.IMMEDIATE
                // Both listeners use the immediate executor, so the release runs on whichever
                // thread completes the task rather than on a dispatched one.
                this.addSuccessListener(executor, listener)
                this.addFailureListener(executor, listener)
                // The cast ties this path to TaskImpl for the queue and the flush below.
                val task = this as TaskImpl
                // The listener is queued directly too, then a flush runs, so a task finishing
                // between the isComplete check and registration still releases the latch.
                task.listenerQueue.add(ListenerEntry(executor, listener as CompletionListener))
                task.flushIfComplete()
                (listener.latch as CountDownLatch).await()
                // Runs only after the latch opens; an interrupt during the wait throws
                // InterruptedException out of the method before this line.
                getResultOrThrow()
            }
        }

        /**
         * Same guards and listener wiring as await, but bounded. For example, a 5-second timeout
         * on a task that needs 10 seconds throws TimeoutException after about 5 seconds.
         */
        @JvmStatic
        @Throws(InterruptedException::class, ExecutionException::class, TimeoutException::class)
        fun TaskImpl.awaitWithTimeout(timeout: Long, unit: TimeUnit): Any? {
            ThreadChecks.checkNotMainThread("Must not be called on the main application thread")
            val currentLooper = Looper.myLooper()
            if (currentLooper != null && Objects.equals(
                    currentLooper.thread.name,
                    "GoogleApiHandler"
                )
            ) {
                throw IllegalStateException("Must not be called on GoogleApiHandler thread.")
            }
            ThreadChecks.checkNotNull(this, "Task must not be null")
            // Checked after the thread checks, so a main-thread call fails on thread grounds
            // first.
            ThreadChecks.checkNotNull(unit, "TimeUnit must not be null")
            return if (this.isComplete()) {
                getResultOrThrow()
            } else {
                val listener = LatchListener(12)
                val executor = TaskExecutors.IMMEDIATE
                this.addSuccessListener(executor, listener)
                this.addFailureListener(executor, listener)
                this.listenerQueue.add(ListenerEntry(executor, listener as CompletionListener))
                this.flushIfComplete()
                // A false return from await means the timeout elapsed before completion; the task
                // keeps running.
                if (!(listener.latch as CountDownLatch).await(timeout, unit)) {
                    throw TimeoutException("Timed out waiting for Task")
                }
                // Reached when the latch opened in time; the outcome is then read the same way as
                // in await.
                getResultOrThrow()
            }
        }

        /**
         * Returns an unfinished task, which can be waited on with await or awaitWithTimeout.
         */
        @JvmStatic
        fun callAsync(executor: Executor, callable: Callable<*>): TaskImpl {
            ThreadChecks.checkNotNull(executor, "Executor must not be null")
            val task = TaskImpl()
            // The task is returned at once; the runnable completes it on the executor, with the
            // callable's result or exception.
            executor.execute(CallableRunnable(27, task, callable))
            return task
        }

        /**
         * Turns a false condition into IllegalArgumentException carrying the given message
         * unchanged.
         */
        @JvmStatic
        fun checkArgument(assertion: kotlin.Boolean, message: String) {
            if (!assertion) {
                throw IllegalArgumentException(message)
            }
        }

        /**
         * Ensures that an object reference passed as a parameter to the calling method is not null.
         *
         * @param obj the object reference to check for nullity
         * @throws NullPointerException if `obj` is null
         */
        @JvmStatic
        fun checkNotNull(obj: Any?) {
            checkNotNullWithMessage(obj, "Argument must not be null")
        }

        /**
         * Ensures that an object reference passed as a parameter to the calling method is not null.
         *
         * @param obj     the object reference to check for nullity
         * @param message an exception message
         * @throws NullPointerException if `obj` is null
         */
        @JvmStatic
        fun checkNotNullWithMessage(obj: Any?, message: String) {
            if (obj == null) {
                throw NullPointerException(message)
            }
        }

        /**
         * For example, checkRadix(37) throws IllegalArgumentException with the message radix 37
         * was not in valid range 2..36, while 2 and 36 both pass.
         */
        @JvmStatic
        fun checkRadix(radix: Int) {
            // 2 to 36 is the radix range that digits 0-9 plus letters a-z can express.
            require(radix in 2..36) {
                "radix $radix was not in valid range ${IntRange(2, 36)}"
            }
        }

        /**
         * Runs in order: pick a signature helper by API level, query providers for the action,
         * keep the first system provider, read its signatures, then build the font query and wrap
         * it in a config with a loader.
         */
        @JvmStatic
        fun create(context: Context): FontEmojiConfig? {
            // API level 28 and above use SignatureHelperApi28 and older levels use
            // SignatureHelper; either one serves only getSignatures below.
            val config = if (Build.VERSION.SDK_INT >= 28) {
                SignatureHelperApi28(27)
            } else {
                SignatureHelper(27)
            }

            val pm: PackageManager = context.packageManager
            // Fails at once if the context has no package manager, rather than inside the query.
            Requirements.requireNonNull(pm, "Package manager required to locate emoji font provider")
            val fontProviderIntent = Intent("androidx.content.action.LOAD_EMOJI_FONT")

            // Flags 0 requests no extra match options; the returned order decides which system
            // provider counts as first.
            val resolveInfos = pm.queryIntentContentProviders(
                fontProviderIntent,
                0
            )
            var providerInfo: ProviderInfo? = null
            val iterator: Iterator<*> = resolveInfos.iterator()

            // The first system-installed provider wins
            while (iterator.hasNext()) {
                val resolveInfo: ResolveInfo = iterator.next() as ResolveInfo
                // Entries without providerInfo are skipped.
                if (resolveInfo.providerInfo != null) {
                    val pInfo: ProviderInfo = resolveInfo.providerInfo
                    // Only providers from system apps are accepted.
                    if (pInfo.applicationInfo != null && (pInfo.applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM) {
                        providerInfo = pInfo
                        break
                    }
                }
            }
            var fontRequest: FontQuery? = null
            if (providerInfo != null) {
                try {
                    // Authority and package identify the provider for the font query, and the
                    // query text names the font requested from it.
                    val providerAuthority: String = providerInfo.authority
                    val providerPackage: String = providerInfo.packageName
                    val query = "emojicompat-emoji-font"
                    val signatures =
                        config.getSignatures(pm, providerPackage)
                    val mutableCertList =
                        ArrayList<ByteArray>()
                    // Each Signature is converted to its raw bytes in the order getSignatures
                    // returned them.
                    val count: Int = signatures.size
                    for (idx in 0 until count) {
                        val signature = signatures[idx]
                        mutableCertList.add(signature.toByteArray())
                    }
                    // The whole certificate list becomes one entry, so all the provider's
                    // signatures together form a single accepted set.
                    val certList = Collections.singletonList(mutableCertList)
                    fontRequest = FontQuery(
                        providerAuthority,
                        providerPackage,
                        query,
                        certList,
                        null,
                        null
                    )
                } catch (e: PackageManager.NameNotFoundException) {
                    // A provider package that vanished after the query is logged, and the method
                    // then returns null.
                    Log.wtf("emoji2.text.DefaultEmojiConfig", e)
                }
            }
            // Null means no usable system emoji font provider was found.
            return if (fontRequest != null) FontEmojiConfig(
                FontEmojiLoader(
                    context,
                    fontRequest
                )
            ) else null
        }

        /**
         * For channelName foo this gives code channel-error, message Unable to establish
         * connection on channel: foo. and empty details.
         */
        @JvmStatic
        fun channelError(channelName: String): ChannelError {
            return ChannelError(
                "channel-error",
                "Unable to establish connection on channel: $channelName.",
                ""
            )
        }

        @JvmStatic
        fun currentThreadId(): Long {
            return Thread.currentThread().id
        }

        // 2: a decoder covers the required performance point, 1: it reports points but none covers it, 0: otherwise
        @JvmStatic
        fun getVideoPerformanceLevel(tunneling: Boolean): Int {
            // Probes AVC decoders and ranks support by performance points; the first decoder that
            // reports any points decides the answer. For example, if that decoder lists points and
            // none covers the required one, the result is 1 even if a later decoder would cover
            // it.
            try {
                // The format carries only the normalized MIME type; no size or frame rate is set.
                val formatBuilder = FormatBuilder()
                formatBuilder.sampleMimeType = MimeTypeUtil.normalize("video/avc")
                val codecFormat = TrackFormat(formatBuilder)
                // A null normalized type skips the lookup and gives 0.
                if (codecFormat.mimeType != null) {
                    val decoders = DecoderLookup.getDecoderInfos(CodecSelector.DEFAULT, codecFormat, tunneling, false)
                    for (i in 0 until decoders.count) {
                        // A decoder is skipped when it has no capabilities or video capabilities,
                        // or when its point list is null or empty.
                        if ((decoders.get(i) as DecoderInfo).capabilities != null) {
                            val videoCapabilities: MediaCodecInfo.VideoCapabilities? =
                                (decoders.get(i) as DecoderInfo).capabilities.videoCapabilities
                            if (videoCapabilities != null) {
                                val performancePoints: List<MediaCodecInfo.VideoCapabilities.PerformancePoint>? =
                                    videoCapabilities.supportedPerformancePoints
                                if (performancePoints != null && !performancePoints.isEmpty()) {
                                    // prepare runs just before requiredPoint each time this branch
                                    // is reached.
                                    PerformancePointHelper.prepare()
                                    val point: MediaCodecInfo.VideoCapabilities.PerformancePoint =
                                        PerformancePointHelper.requiredPoint()
                                    for (d in performancePoints.indices) {
                                        if (performancePoints[d].covers(point)) {
                                            return 2
                                        }
                                    }
                                    return 1
                                }
                            }
                        }
                    }
                }
            } catch (e: DecoderQueryError) {
            }
            // Reached when no decoder reports points, when the lookup returns none, or after a
            // DecoderQueryError is caught and ignored.
            return 0
        }

        /**
         * Settles a new task with the exception on the calling thread before returning it; no
         * executor is involved.
         */
        @JvmStatic
        fun failedTask(e: Exception): TaskImpl {
            val task = TaskImpl()
            task.setException(e)
            return task
        }

        /**
         * Same as failedTask but with a result, which may be null.
         */
        @JvmStatic
        fun completedTask(result: Any?): TaskImpl {
            val task = TaskImpl()
            task.setResult(result)
            return task
        }

        /**
         * Its Unit return type means callers still need their own ending, which loadGlideModule
         * supplies with its final throw.
         */
        @JvmStatic
        fun throwsGlideModuleError(
            moduleClass: Class<*>,
            cause: ReflectiveOperationException
        ) {
            // Always throws; the concatenation puts the class ahead of the message text.
            throw RuntimeException(
                StringHelper.concat(
                    moduleClass,
                    "Unable to instantiate GlideModule implementation for "
                ), cause
            )
        }

        // No module type is accepted here, so loading always ends in an exception
        @JvmStatic
        fun loadGlideModule(moduleClassName: String) {
            val clazz: Class<*>
            try {
                // Class.forName with one argument also initializes the class, so its static
                // initializers run here.
                clazz = Class.forName(moduleClassName)
            } catch (e: ClassNotFoundException) {
                // A missing class becomes IllegalArgumentException with the lookup failure as
                // cause.
                throw IllegalArgumentException(
                    "Unable to find GlideModule implementation",
                    e
                )
            }
            // Starts as the class, so the final message names the class if instantiation fails
            // silently; successful instances are rejected as well.
            var module: Any? = clazz
            try {
                // getDeclaredConstructor finds the no-argument constructor of any visibility. A
                // non-public one leads to IllegalAccessException and one that throws leads to
                // InvocationTargetException, and both go to throwsGlideModuleError.
                module = clazz.getDeclaredConstructor().newInstance()
            } catch (e: InstantiationException) {
                throwsGlideModuleError(clazz, e)
            } catch (e: IllegalAccessException) {
                throwsGlideModuleError(clazz, e)
            } catch (e: NoSuchMethodException) {
                throwsGlideModuleError(clazz, e)
            } catch (e: InvocationTargetException) {
                throwsGlideModuleError(clazz, e)
            }
            // When instantiation succeeds, the message shows the new instance's toString.
            throw RuntimeException("Expected instanceof GlideModule, but found: $module")
        }


        /**
         * For example, a tab counts through isWhitespace even though it is not a space char, while
         * 'A' counts as neither.
         */
        @JvmStatic
        fun Char.isSpace(): Boolean {
            // Covers both Java whitespace and Unicode space characters, so non-breaking spaces
            // count too.
            return Character.isWhitespace(this) || Character.isSpaceChar(this)
        }

        /**
         * 格式化字节大小
         */
        @JvmStatic
        fun formatBytes(bytes: Long): String {
            // Negative sizes are rejected up front; zero gives "0 B".
            require(bytes >= 0) { "Bytes cannot be negative" }
            // Five units, each 1024 times the one before.
            val units = arrayOf("B", "KB", "MB", "GB", "TB")
            // The scaled size only chooses the branch below; once it passes 1024, its own value is
            // not printed.
            var size = bytes.toDouble()
            var unitIndex = 0

            // Stops at TB, so larger values stay in TB, e.g. 2048 TB.
            while (size >= 1024 && unitIndex < units.size - 1) {
                size /= 1024
                unitIndex++
            }

            // Shows up to two decimals and none for whole values; every count in the second branch
            // is whole, so no decimals appear there.
            val df = DecimalFormat("#.##")
            // Below 1024 bytes the plain value is shown, e.g. 512 gives "512 B".
            return if (unitIndex == 0) {
                "${df.format(size)} ${units[unitIndex]}"
            } else {
                val builder = StringBuilder()
                var unitCount = bytes.toDouble()
                var remainingSize = bytes.toDouble()

                // Breaks the size into whole units from TB down, skipping zero parts, e.g. 1049600
                // bytes gives "1 MB 1 KB".
                for (i in units.indices.reversed()) {
                    // At i = 4 this is 1024^4 bytes, one TB, and at i = 0 it is 1.
                    val unitSize = 1024.0.pow(i.toDouble())
                    unitCount = kotlin.math.floor(remainingSize / unitSize)

                    if (unitCount > 0) {
                        builder.append(df.format(unitCount)).append(" ").append(units[i])
                            .append(" ")
                        // Taking out whole units leaves the remainder for smaller units. For
                        // example, 1536 bytes gives 1 KB and leaves 512, printed as 512 B, so the
                        // result is 1 KB 512 B.
                        remainingSize -= unitCount * unitSize
                    }
                }

                // trim removes the space appended after the last unit; exactly 1024 bytes yields 1
                // KB.
                builder.toString().trim()
            }
        }
    }
}
