/*
 * Runs one of many unrelated deferred actions, chosen by `kind`, on three operands held as Any?
 * and cast only inside `run()`. Callers must place the operands in the roles that kind's branch
 * expects, or use a secondary constructor that fixes kind 7, 11 or 21, and then hand the object to
 * an executor or thread. The branches keep no state of their own: each reads or changes the
 * objects passed in, and several report their outcome through a callback, completer or future
 * given as an operand instead of by throwing. Any kind without its own branch runs the final one.
 */
package app.bridge

import analytics.AnalyticsPlugin
import android.content.Context
import android.os.Build
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.webkit.ClientCertRequest
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.camera.video.internal.compat.quirk.MediaCodecDefaultDataSpaceQuirk
import androidx.camera.video.internal.compat.quirk.StopCodecAfterSurfaceRemovalCrashMediaServerQuirk
import androidx.lifecycle.D_2
import app.common.CommonUtils
import async.PendingFuture
import audio.AudioSource
import audio.AudioSourceWrapper
import audio.RecordingCallback
import audiocompat.AudioRecordCompat
import builders.VideoConfigBuilder
import callbacks.NoOpCallback
import camera.CaptureFailure
import camera.RangeSpec
import camera.SurfaceRequestData
import cameraimpl.BaseSessionBuilder
import cameraimpl.CameraSource
import cameraimpl.CaptureCallbackHolder
import cameraimpl.SessionBuilder
import cameraimpl.StateObserver
import cameraimpl.TimebaseInfo
import channels.PigeonChannel
import checks.Checks
import com.google.android.gms.internal.measurement.b0_2
import com.google.firebase.messaging.FirebaseMessaging
import concurrent.LoadCallback
import concurrent.SequentialExecutor
import coreplugin.CorePlugin
import coreplugin.InitializeAppResponse
import dispatch.DispatchCallback
import dispatch.EmojiLoader
import emoji.FontMetadataLoader
import emoji.LoaderCallback
import emoji.MetadataLoader
import encoder.CallbackTask
import encoder.DataSpace
import encoder.EncodeError
import encoder.EncoderCallback
import encoder.EncoderCallbackProxy
import encoder.EncoderImpl
import encoder.NotifyTask
import encoder.ObserverRegistry
import encoder.SurfaceInput
import encoder.VideoConfig
import encoderconfig.DefaultConfigSupplier
import encoderconfig.EncoderConfigResolver
import engine.EngineController
import engine.EngineItem
import engine.FlutterEngineUtility
import enums.Ordinals
import firebaseapp.AppInstance
import fragments.OperationQueue
import fragments.TransitionOperation
import futures.CompletableResult
import futures.ResultCompleter
import futureutil.FailedFuture
import futureutil.FutureChains
import graph.GraphBuilder
import holders.TargetRef
import instances.InstanceRegistry
import io.appmetrica.analytics.AppMetricaConfig
import io.appmetrica.analytics.AppMetricaLibraryAdapterConfig
import io.appmetrica.analytics.impl.J0_2
import io.appmetrica.analytics.impl.s1_2
import io.appmetrica.analytics.plugins.PluginErrorDetails
import io.flutter.plugins.firebase.core.FlutterFirebasePluginRegistry
import io.sentry.android.replay.screenshot.PixelCopyStrategy
import io.sentry.android.replay.viewhierarchy.ViewHierarchyNode
import lists.ListUtils
import logging.Logger
import maps.ResultMap
import messaging.MessagingPlugin
import messenger.MessengerPort
import pipeline.CustomSkinLoader
import pipeline.EncoderSession
import pipeline.GraphNode
import processing.ProcessingNode
import quirks.QuirkRegistry
import recorder.CameraCallback
import recorder.SessionTask
import recorder.SurfaceRequestHandler
import recorder.VideoRecorder
import recorder.VideoSpec
import reply.ReplyCallback
import sessionops.CleanupCallback
import sessiontasks.ConfigureTask
import shared.StatusText
import suppliers.ProfileSupplier
import util.SupportUtils
import webview.ReplyHandler
import webview.WebViewClientProxy
import java.util.AbstractMap
import java.util.Objects
import java.util.concurrent.Executor
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Runnable that performs one of several small deferred tasks.
 *
 * `kind` selects which behaviour the object should perform; the three operands
 * are stored generically and cast inside `run()`.
 */
class TaskRunner(
    val first: Any?,
    val second: Any?,
    val third: Any?,
    val kind: Int,
) : Runnable {

    /**
     * Fixes kind 7 with the owner, range and completer in the first, second and third slots, the
     * order in which branch 7 casts them.
     */
    constructor(owner: CustomSkinLoader,
                range: RangeSpec,
                completer: ResultCompleter)
    : this(owner, range, completer, 7)

    /**
     * The ProcessingNode counterpart, which fixes kind 11; branches 7 and 11 differ only in the
     * owner's type.
     */
    constructor(owner: ProcessingNode,
                range: RangeSpec,
                completer: ResultCompleter)
    : this(owner, range, completer, 11)

    // The int is ignored.
    constructor(callback: EncoderCallback,
                unused: Int,
                message: String,
                cause: Throwable)
    : this(callback, message, cause, 21)

    /**
     * Every branch casts its operands unchecked. A kind paired with the wrong operand types fails
     * with ClassCastException here, not at construction.
     */
    @Suppress("UNCHECKED_CAST")
    override fun run() {
        // The kind is read on every run and no field ever changes, so running the same task twice
        // repeats its effect.
        when (kind) {
            // Kind 0 logs the finished listener with the activity, then removes the completed
            // result from the activity's pending list; List.remove matches by equals and leaves
            // the list unchanged when the result is absent.
            0 -> {
                val capture = first as MediaCaptureServiceActivity
                Log.d("RequestMonitor", "RequestListener " + (second as RequestListener?) + " done " + capture)
                (capture.pendingRequests as MutableList<Any?>).remove(third as CompletableResult?)
            }
            // Kind 1 stores the engine version on the controller and registers the engine's plugin
            // under its id only when `entry()` returns one; the controller state is refreshed in
            // every case.
            1 -> {
                val utility = (first as FlutterEngineUtility).handle
                val engineVersion = second as String?
                val controller = utility.controller as EngineController
                controller.engineVersion = engineVersion
                val engine = third as EngineItem
                val plugin = engine.entry()
                val state = controller.state
                if (plugin != null) {
                    val registry = state.registry
                    val id = engine.id()
                    val entries = registry.entries
                    entries.byId.put(id, plugin)
                    // `changed` is raised only together with a new registry entry; a null plugin
                    // leaves it as it was before the refresh.
                    state.changed = true
                }
                state.refresh()
            }
            // Kind 2 sends a failure, when present, to `onError` and never reads the captured
            // list; with no failure, `onCaptured` gets `third`, which may itself be null.
            2 -> {
                val failure = first as CaptureFailure?
                val holder = second as CaptureCallbackHolder
                if (failure != null) {
                    holder.callback.onError(failure)
                } else {
                    holder.callback.onCaptured(third as List<*>?)
                }
            }
            // Kind 3 finds the first camera whose id equals `cameraId` and registers the observer
            // on its state. Kotlin == on String? compares contents, so a null `cameraId` matches a
            // camera with a null id. No match, or a null state, just returns.
            3 -> {
                val cameras: Iterable<*> = first as ArrayList<*>
                val observer = second as D_2?
                val cameraId = third as String?
                try {
                    var match: Any? = null
                    for (element in cameras) {
                        // Each element is cast as it is visited, so the list must hold only
                        // CameraSource values up to the match.
                        if ((element as CameraSource).cameraId() == cameraId) {
                            match = element
                            break
                        }
                    }
                    val camera = match as CameraSource?
                    if (camera != null) {
                        val cameraState = camera.cameraState()
                        if (cameraState != null) {
                            cameraState.j(observer)
                            return
                        }
                    }
                    return
                } catch (iae: IllegalArgumentException) {}
            }
            // In kind 4, any Exception from the call reaches `callback.error` instead of leaving
            // `run`, and `success(null)` is sent only after the call returns.
            4 -> {
                val analytics = first as AnalyticsPlugin
                val method = second as String?
                val callback = third as ReplyCallback
                try {
                    val measurement = analytics.analytics.a
                    measurement.a(b0_2(measurement, method))
                    callback.success(null)
                } catch (exception: Exception) {
                    callback.error(exception)
                }
            }
            // Kind 5 gathers the app's name, options, data-collection flag and plugin constants
            // into an InitializeAppResponse. A missing name or missing constants become
            // IllegalStateException, which the catch reports through `callback.error`, so the
            // caller learns of them by reply and not by a throw from `run`.
            5 -> {
                val firebaseApp = second as AppInstance
                val callback = third as ReplyCallback
                val appsConfiguration = CorePlugin.customOptions
                val dartApp = first as CorePlugin
                try {
                    firebaseApp.ensureActive()
                    val appName = firebaseApp.name
                    firebaseApp.ensureActive()
                    val appConfiguration = CorePlugin.toOptionsMessage(firebaseApp.options)
                    val dataCollectionEnabled = firebaseApp.isDataCollectionEnabled()
                    // Blocks the running thread until the plugin constants future completes.
                    val pluginConstants = SupportUtils.await2(
                        FlutterFirebasePluginRegistry.getPluginConstantsForFirebaseApp(firebaseApp)) as Map<String, Any?>?
                    val response = InitializeAppResponse()
                    // The name is checked only after the constants have been awaited, so a null
                    // name still waits on that future first.
                    if (appName == null) {
                        throw IllegalStateException("Nonnull field \"name\" is null.")
                    }
                    response.name = appName
                    response.options = appConfiguration
                    response.dataCollectionEnabled = dataCollectionEnabled
                    if (pluginConstants == null) {
                        throw IllegalStateException("Nonnull field \"pluginConstants\" is null.")
                    }
                    response.pluginConstants = pluginConstants
                    callback.success(response)
                } catch (exception: Exception) {
                    callback.error(exception)
                }
            }
            // In kind 6, a missing "enabled" key makes `requireNonNull` throw
            // NullPointerException, and a non-Boolean value throws ClassCastException; both go to
            // `callback.error`. The reply map's single entry is read from the messaging instance
            // after the setter has run.
            6 -> {
                val arguments = second as Map<*, *>
                val callback = third as ReplyCallback
                val messaging = first as MessagingPlugin
                try {
                    val firebaseMessaging = FirebaseMessaging.getInstance()
                    val enabled = arguments["enabled"]
                    Objects.requireNonNull(enabled)
                    firebaseMessaging.setAutoInitEnabled(enabled as Boolean)
                    val pluginConstants: AbstractMap<Any?, Any?> = ResultMap(0)
                    pluginConstants["isAutoInitEnabled"] = firebaseMessaging.e.b()
                    callback.success(pluginConstants)
                } catch (exception: Exception) {
                    callback.error(exception)
                }
            }
            // Kind 7 applies the range through the owner's delegate and completes with null on
            // success. Only RuntimeException is caught, so an Error thrown by `applyConfig` leaves
            // `run` with the completer never set.
            7 -> {
                val range = second as RangeSpec?
                val completer = third as ResultCompleter
                val owner = first as CustomSkinLoader
                try {
                    owner.delegate.applyConfig(range)
                    completer.set(null)
                } catch (exception: RuntimeException) {
                    completer.setException(exception)
                }
            }
            // Kind 8 runs one of the two runnables, picked by the owner's `enabled` flag as it
            // stands when `run` executes, not when the task was built.
            8 -> {
                if ((first as CustomSkinLoader).enabled) {
                    (second as Runnable).run()
                } else {
                    (third as Runnable).run()
                }
            }
            // Kind 9 passes the node and the map entry straight to the builder; either may be
            // null.
            9 -> {
                (first as GraphBuilder).linkOutputEdge(second as GraphNode?, third as Map.Entry<*, *>?)
            }
            // In kind 10, any Throwable (a missing font provider, a failed cast, or a failure
            // while starting the load) fails the callback and shuts down the executor passed in
            // `third`.
            10 -> {
                val loader = first as EmojiLoader
                val callback = second as LoadCallback
                val executor = third as ThreadPoolExecutor
                try {
                    val emojiCompatFontConfig = SupportUtils.createEmojiConfig(loader.context)
                    if (emojiCompatFontConfig == null) {
                        throw RuntimeException("EmojiCompat font provider not available on this device.")
                    }
                    val fontLoader = emojiCompatFontConfig.metadataLoader as FontMetadataLoader
                    // The executor is written under the loader's lock, so the loader reads it
                    // consistently from its own threads.
                    synchronized(fontLoader.lock) {
                        fontLoader.executor = executor
                    }
                    (emojiCompatFontConfig.metadataLoader as MetadataLoader).load(LoaderCallback(callback, executor))
                } catch (t: Throwable) {
                    callback.fail(t)
                    executor.shutdown()
                }
            }
            // Kind 11 has the same body as kind 7 for a ProcessingNode owner, with the same
            // RuntimeException-only catch.
            11 -> {
                val range = second as RangeSpec?
                val completer = third as ResultCompleter
                val owner = first as ProcessingNode
                try {
                    owner.delegate.applyConfig(range)
                    completer.set(null)
                } catch (exception: RuntimeException) {
                    completer.setException(exception)
                }
            }
            // Kind 12 makes the same choice as kind 8, read from the ProcessingNode's `enabled`
            // flag.
            12 -> {
                if ((first as ProcessingNode).enabled) {
                    (second as Runnable).run()
                } else {
                    (third as Runnable).run()
                }
            }
            // Kind 13 sends proxy, view and request, in that order, to the Dart side over a pigeon
            // channel, but only while the proxy is still registered in the instance manager. The
            // reply goes through ReplyHandler to the NoOpCallback built here.
            13 -> {
                val callback = NoOpCallback(11)
                val delegate = first as WebViewClientProxy
                val api = delegate.api
                val view = second as WebView
                val request = third as ClientCertRequest
                val registrar = api.registrar
                if (!(registrar.instanceManager as InstanceRegistry).containsInstance(delegate)) {
                    StatusText.createError("missing-instance-error", "Callback to `WebViewClient.onReceivedClientCertRequest` failed because native instance was not in the instance manager.", "")
                } else {
                    val codec = registrar.codec()
                    // The message reaches a Dart handler only under this exact channel name, so
                    // the name must stay in step with the Dart side.
                    PigeonChannel(registrar.messenger as MessengerPort, "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceivedClientCertRequest", codec, null)
                        .send(ListUtils.of(delegate, view, request), ReplyHandler(7, callback))
                }
            }
            // Kind 14 takes the same path as kind 13 for `requestLoading`, carrying a
            // WebResourceRequest and answered through ReplyHandler kind 8.
            14 -> {
                val callback = NoOpCallback(11)
                val delegate = first as WebViewClientProxy
                val api = delegate.api
                val view = second as WebView
                val request = third as WebResourceRequest
                val registrar = api.registrar
                if (!(registrar.instanceManager as InstanceRegistry).containsInstance(delegate)) {
                    StatusText.createError("missing-instance-error", "Callback to `WebViewClient.requestLoading` failed because native instance was not in the instance manager.", "")
                } else {
                    val codec = registrar.codec()
                    PigeonChannel(registrar.messenger as MessengerPort, "dev.flutter.pigeon.webview_flutter_android.WebViewClient.requestLoading", codec, null)
                        .send(ListUtils.of(delegate, view, request), ReplyHandler(8, callback))
                }
            }
            // Kind 16 ends the view's transition in the container first, then tells the owner's
            // queue that the operation is finished.
            16 -> {
                val container = first as ViewGroup
                val operation = third as TransitionOperation
                container.endViewTransition(second as View?)
                (operation.owner.queue as OperationQueue).finish(operation)
            }
            // Kind 17 handles a new surface request: it decides whether to ignore it, resolves a
            // VideoConfig, configures a new encoder session with it, makes that session current,
            // and dispatches the result on the recorder's executor.
            17 -> {
                val handler = first as SurfaceRequestHandler
                val request = second as SurfaceRequestData
                val timebase = third as TimebaseInfo?
                var ignore = request.isServiced()
                // A request that is already serviced skips the state check and is ignored.
                if (!ignore) {
                    val currentSession = handler.recorder.encoderSession
                    // Ordinals 0, 2 and 4 fall through to reconfigure. In 1 and 3 the request is
                    // dropped only when it is the session's own request and a persistent recording
                    // is in progress. Any other ordinal throws, so a new state must be added here.
                    when (Ordinals.ordinalOf(currentSession.state)) {
                        0, 2, 4 -> {}
                        1, 3 -> if ((currentSession.surfaceRequest as SurfaceRequestData?) === request
                            && !handler.recorder.hasPersistentRecording()) {
                            ignore = true
                        }
                        else -> throw IllegalStateException("State " + StatusText.stateName(currentSession.state)
                                + " is not handled")
                    }
                }
                if (ignore) {
                    Logger.warn("Recorder", "Ignore the SurfaceRequest " + request + " isServiced: " + request.isServiced()
                            + " VideoEncoderSession: " + handler.recorder.encoderSession
                            + " has been configured with a persistent in-progress recording.")
                    return
                }
                val videoRecorder = handler.recorder
                // A new session is built for each request that gets past the checks above, from
                // the recorder's encoder factory and executors.
                val videoEncoderSession = EncoderSession(videoRecorder.encoderFactory, videoRecorder.executor, videoRecorder.sequentialExecutor)
                val videoSpec = VideoRecorder.specOf(handler.recorder.mediaSpec) as VideoSpec
                val rangeSpec = request.rangeSpec
                // The resolver sees the request's range, the video spec and the recorder's encoder
                // profiles; the request's resolution and frame-rate range go only to the supplier.
                val resolved = EncoderConfigResolver.resolve(rangeSpec, videoSpec, handler.recorder.encoderProfiles)
                val specDetail = videoSpec.detail
                val resolution = request.resolution
                val frameRateRange = request.frameRateRange
                val profile = resolved.profile
                // A resolved profile selects the profile-based supplier; without one the default
                // supplier derives the config from the spec, resolution and frame-rate range
                // alone.
                var videoConfig = (if (profile != null) ProfileSupplier(resolved.mimeType, timebase, specDetail, resolution, profile, rangeSpec, frameRateRange, 7)
                        else DefaultConfigSupplier(resolved.mimeType, timebase, specDetail, resolution, rangeSpec, frameRateRange)).get() as VideoConfig
                val applyDataSpaceQuirk = handler.recorder.applyDataSpaceQuirk
                // An unspecified data space is replaced with SDR only when the recorder enables
                // the quirk and the quirk is registered. The builder copies every field, so the
                // only change is the data space, written last.
                if (videoConfig.dataSpace === DataSpace.UNSPECIFIED) {
                    val quirk = QuirkRegistry.instance.get(MediaCodecDefaultDataSpaceQuirk::class.java) as MediaCodecDefaultDataSpaceQuirk?
                    if (applyDataSpaceQuirk && quirk != null) {
                        val dataSpace = DataSpace.SDR
                        val builder = VideoConfigBuilder(0)
                        builder.mimeType = videoConfig.mimeType
                        builder.profile = videoConfig.profile
                        builder.inputTimebase = videoConfig.inputTimebase
                        builder.resolution = videoConfig.resolution
                        builder.colorFormat = videoConfig.colorFormat
                        builder.dataSpace = videoConfig.dataSpace
                        builder.frameRate = videoConfig.frameRate
                        builder.captureFrameRate = videoConfig.captureFrameRate
                        builder.keyFrameInterval = videoConfig.keyFrameInterval
                        builder.bitrate = videoConfig.bitrate
                        builder.dataSpace = dataSpace
                        videoConfig = builder.build()
                    }
                }
                // The resolved config is stored on the recorder before configuring, whether or not
                // configuration succeeds.
                handler.recorder.encoderConfig = videoConfig
                val configured: PendingFuture
                // configure() is only valid from ordinal 0. A fresh session is expected there; any
                // other state yields an already-failed future rather than a throw, so the dispatch
                // callback still runs.
                if (Ordinals.ordinalOf(videoEncoderSession.state) != 0) {
                    val error = IllegalStateException("configure() shouldn't be called in "
                            + StatusText.stateName(videoEncoderSession.state))
                    configured = FailedFuture(1, error)
                } else {
                    videoEncoderSession.state = 2
                    // The session now holds this request, which is what the ordinal 1 and 3 check
                    // compares against when the next request arrives.
                    videoEncoderSession.surfaceRequest = request
                    Logger.debug("VideoEncoderSession", "Create VideoEncoderSession: " + videoEncoderSession)
                    // The ready and release futures are created before configuring starts, so
                    // callbacks attached to them cannot miss completion.
                    videoEncoderSession.readyFuture = SupportUtils.runAndCapture(SessionTask(videoEncoderSession, 0))
                    videoEncoderSession.releaseFuture = SupportUtils.runAndCapture(SessionTask(videoEncoderSession, 1))
                    val started = SupportUtils.runAndCapture(ConfigureTask(videoEncoderSession, request, videoConfig, 8))
                    FutureChains.addCallback(started, CleanupCallback(19, videoEncoderSession), videoEncoderSession.executor as SequentialExecutor)
                    // The caller gets a non-cancellable view, so cancelling it cannot abort the
                    // configuration that the cleanup callback observes.
                    configured = FutureChains.nonCancellable(started)
                }
                val currentRecorder = handler.recorder
                // The new session replaces the current one even when configuration failed
                // immediately.
                currentRecorder.encoderSession = videoEncoderSession
                // The dispatch callback runs on the recorder's executor with the handler and the
                // new session, both after a real configure and after the immediate failure above.
                FutureChains.addCallback(configured, DispatchCallback(16, handler, videoEncoderSession), currentRecorder.executor)
            }
            // Kind 18, on the main thread only, sets the cancelled flag before removing the
            // callback from the capture builder's callback list and from the session callbacks.
            18 -> {
                Checks.checkState("Surface update cancellation should only occur on main thread.", CommonUtils.isOnMainThread())
                val cancelled = first as AtomicBoolean
                cancelled.set(true)
                val callback = third as CameraCallback?
                val sessionBuilder: BaseSessionBuilder = second as SessionBuilder
                (sessionBuilder.captureBuilder.callbacks as ArrayList<Any?>).remove(callback)
                sessionBuilder.sessionCallbacks.remove(callback)
            }
            // Kind 19 stores the executor and callback only while the source is at ordinal 0;
            // ordinals 1 and 2 throw AssertionError, and any other ordinal returns with nothing
            // stored.
            19 -> {
                val audioSource = first as AudioSource
                val stateIndex = Ordinals.ordinalOf(audioSource.state)
                if (stateIndex != 0) {
                    if (stateIndex == 1 || stateIndex == 2) {
                        throw AssertionError("The audio recording callback must be registered before the audio source is started.")
                    }
                } else {
                    audioSource.callbackExecutor = second as SequentialExecutor?
                    audioSource.callback = third as DispatchCallback?
                }
            }
            // In kind 20 the stream must be neither started nor released. The callback and
            // executor are stored before the platform registration, so below API 29 storing them
            // is the only effect.
            20 -> {
                val stream = (first as AudioSourceWrapper).stream
                val callback = second as TargetRef?
                val executor = third as SequentialExecutor?
                Checks.checkState("AudioStream can not be started when setCallback.", !stream.started.get())
                stream.checkNotReleased()
                stream.callback = callback
                stream.callbackExecutor = executor
                // Recording callbacks exist from API 29. Any old registration is removed before
                // registering again, so the same callback is never registered twice. The callback
                // object is created once and reused.
                if (Build.VERSION.SDK_INT >= 29) {
                    val recordingCallback = stream.recordingCallback
                    if (recordingCallback != null) {
                        AudioRecordCompat.unregisterCallback(stream.audioRecord, recordingCallback)
                    }
                    if (stream.recordingCallback == null) {
                        stream.recordingCallback = RecordingCallback(stream)
                    }
                    AudioRecordCompat.registerCallback(stream.audioRecord, executor, stream.recordingCallback)
                }
            }
            // Kind 21 wraps the message and cause in one EncodeError and passes it to `onError` on
            // whichever thread runs this task; the secondary constructor places them in `second`
            // and `third`.
            21 -> {
                val exception = EncodeError(second as String?, third as Throwable?)
                (first as EncoderCallback).onError(exception)
            }
            // After an encoder stop, kind 22 stops or flushes the codec and runs the caller's
            // runnable. It then releases the encoder, or resets and restarts it, according to the
            // state read afterwards.
            22 -> {
                val encoder = first as EncoderImpl
                val returnedBuffers = second as ArrayList<*>
                val afterStop = third as Runnable
                // State 8 skips touching the codec entirely, but the trailing runnable and the
                // state transition below still run.
                if (encoder.state != 8) {
                    if (!returnedBuffers.isEmpty()) {
                        Logger.debug(encoder.tag, "encoded data and input buffers are returned")
                    }
                    // Flush instead of stop only applies to surface input whose source has not
                    // stopped, and only when the media-server crash quirk is absent; with that
                    // quirk present the codec is always stopped.
                    if (encoder.encoderInput is SurfaceInput && !encoder.sourceStopped
                        && QuirkRegistry.instance.get(StopCodecAfterSurfaceRemovalCrashMediaServerQuirk::class.java) == null) {
                        if (encoder.stopOnFlush) {
                            Logger.debug(encoder.tag, "mMediaCodec.stop()")
                            encoder.mediaCodec.stop()
                        } else {
                            Logger.debug(encoder.tag, "mMediaCodec.flush()")
                            encoder.mediaCodec.flush()
                        }
                        // `codecFlushed` is set on both inner paths, including the `stop()` path
                        // under `stopOnFlush`, and it is what lets the code below skip `reset()`.
                        encoder.codecFlushed = true
                    } else {
                        Logger.debug(encoder.tag, "mMediaCodec.stop()")
                        encoder.mediaCodec.stop()
                    }
                }
                // The supplied runnable runs after the codec is stopped or flushed and before any
                // release or restart, so it sees an idle codec.
                afterStop.run()
                // The state is read after the runnable, so a release requested meanwhile (state 7)
                // wins over a restart.
                val currentState = encoder.state
                if (currentState == 7) {
                    encoder.releaseInternal()
                } else {
                    // Worked case: surface input with a running source, no quirk, `stopOnFlush`
                    // false, and state 5 read after the runnable gives `flush()`, `codecFlushed`
                    // true, no reset, state 1, then `start()` without `pause()`.
                    if (!encoder.codecFlushed) {
                        encoder.reset()
                    }
                    encoder.setState(1)
                    // States 5 and 6 are restarted after reset to state 1; state 6 is paused right
                    // after starting, so a paused encoder stays paused across the flush.
                    if (currentState == 5 || currentState == 6) {
                        encoder.start()
                        if (currentState == 6) {
                            encoder.pause()
                        }
                    }
                }
            }
            // Kind 23 adds the observer and its executor to the registry, then posts the
            // registry's current state to it on that executor, so a new observer hears the present
            // state without waiting for a change.
            23 -> {
                val registry = first as ObserverRegistry
                val observers = registry.observers
                val observer = second as StateObserver
                val executor = third as Executor
                observers.put(observer, executor)
                val currentState = registry.currentState
                executor.execute(NotifyTask(4, observer, currentState))
            }
            // Kind 24 posts a CallbackTask to the given executor unless the encoder is in state 8;
            // if the executor rejects the task, this is logged and nothing else happens.
            24 -> {
                val executor = second as Executor?
                val callback = third as EncoderCallback?
                val encoder = (first as EncoderCallbackProxy).encoder
                if (encoder.state != 8) {
                    try {
                        Objects.requireNonNull(callback)
                        executor!!.execute(CallbackTask(callback, 1))
                    } catch (exception: RejectedExecutionException) {
                        Logger.error(encoder.tag, "Unable to post to the supplied executor.", exception)
                    }
                }
            }
            // Kind 25 hands the instance in `first`, the details and the message to the static
            // `J0_2.a`; all three may be null.
            25 -> {
                val details = second as PluginErrorDetails?
                val message = third as String?
                J0_2.a(first as J0_2?, details, message)
            }
            // Kind 26 has the same shape as kind 25 for the static call on
            // `io.appmetrica.analytics.impl.b0_2`, with a Context and an adapter config.
            26 -> {
                val context = second as Context?
                val adapterConfig = third as AppMetricaLibraryAdapterConfig?
                io.appmetrica.analytics.impl.b0_2.a(first as io.appmetrica.analytics.impl.b0_2?, context, adapterConfig)
            }
            // Kind 27 calls `b` on the `s1_2` instance in `first`, which must not be null, with a
            // Context and an AppMetricaConfig.
            27 -> {
                val context = second as Context?
                val activationConfig = third as AppMetricaConfig?
                (first as s1_2).b(context, activationConfig)
            }
            // Kind 28 passes the strategy, a node and a view to the static `PixelCopyStrategy.a`;
            // each may be null.
            28 -> {
                PixelCopyStrategy.a(first as PixelCopyStrategy?, second as ViewHierarchyNode?, third as View?)
            }
            else -> {
                // Any kind not matched above, including numbers outside 0 to 28, reaches this call
                // with a view in `second` and a list in `third`.
                PixelCopyStrategy.c(first as PixelCopyStrategy?, second as View?, third as List<*>?)
            }
        }
    }
}
