/*
 * Runs one of many small jobs chosen by an integer selector, with two untyped arguments that each
 * branch of run() casts to the types it expects. The branches forward video size, format and
 * counter updates to a player, prepare SurfaceTextures and output surfaces for single- and
 * dual-input GL processors, and send tile and JavaScript-channel messages over platform message
 * channels. Other branches keep recording and audio-capture state up to date. No state lives in
 * the runner itself; every branch reads or changes fields of the objects passed in, so the pair of
 * arguments must match the taskId they were built with.
 */
package app.channel2

import actions.IndexedAction

import analytics.EventAction

import android.content.Intent
import android.graphics.SurfaceTexture
import android.media.ImageWriter
import android.view.Surface

import audio.AudioCapture
import audio.SourceError
import audio.StreamTask

import bridge.InstanceRegistry
import bridge.ReplyAdapter
import bridge.TextureReleaseListener

import channels.MessageChannel

import collections.ListUtils

import common.ObjectPair

import consumers.IndexedConsumer

import dispatch.EventSink

import dispatching.Request
import dispatching.RequestWrapper

import dualprocessing.DualSurfaceProcessor

import encoding.BufferProvider
import encoding.EncodeCallback
import encoding.EncoderCore

import events.Payload

import executors.ForwardingExecutor

import formats.TrackFormat
import formats.VideoDimensions

import forwarding.EventForwarder

import function.Sink

import futures.CancellableFuture
import futures.ResultCompleter

import handlers.CallbackAdapter

import holders.CallbackHolder

import imaging.ImageReleaseHandler
import imaging.Ordinals

import io.flutter.plugins.firebase.messaging.FlutterFirebaseMessagingBackgroundService

import java.util.ArrayList
import java.util.Arrays
import java.util.HashSet
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

import logging.Logger

import maps.MapsCodec
import maps.TilePoint
import maps.TileRequest

import messaging.Messenger

import owners.CallbackOwner

import player.Counters
import player.DimensionsEvent
import player.EnableInfo
import player.ReuseInfo

import processing.GlRenderer
import processing.PendingEntry
import processing.SessionToken
import processing.SurfaceCloseHandler
import processing.SurfaceOutput
import processing.SurfaceProcessor

import recording.RecordEvent
import recording.RecordingController
import recording.RecordingHandle
import recording.RecordingState
import recording.SessionListener
import recording.SurfaceSink

import replies.ReplyHandler

import requests.OutputEvent
import requests.OutputRequest
import requests.SessionCallback
import requests.SessionConfig

import selection.SelectionSet

import sessions.SessionGroup
import sessions.TrackedSessionGroup

import tiles.TileController

import timeline.PeriodId

import util.Errors
import util.GlChecks

import video.VideoEventDispatcher
import video.VideoEventSink

import webview.QueuedTask
import webview.ScriptChannel

/**
 * 根据 [taskId] 用两个参数执行对应的任务。
 */
public class TaskRunner(
        @JvmField public val taskId: Int,
        @JvmField public val firstArg: Any?,
        @JvmField public val secondArg: Any?,
    ) : Runnable {

    /**
     * Shortcut for selector 5, whose branch stores the track format on the dispatcher's player;
     * only the dispatcher and the format become the two arguments.
     */
    public constructor(dispatcher: VideoEventDispatcher, format: TrackFormat, reuseInfo: ReuseInfo):this(5,dispatcher,format)

    /**
     * Casts happen only here, so a runner built with arguments that do not fit its taskId fails
     * with ClassCastException when it runs, not when it is constructed; any taskId outside 0 to 28
     * reaches the final branch.
     */
    override fun run() {
        when(taskId){
            0->{
                val task = firstArg as QueuedTask
                val latch = secondArg as CountDownLatch
                try {
                    task.run()
                }
                finally {
                    // Counting down in finally releases a thread waiting on the latch even when
                    // the queued task throws; without it that waiter could stay blocked.
                    latch.countDown()
                }
            }
            1->{
                val intent = firstArg as Intent
                val latch = secondArg as CountDownLatch
                // The latch goes to the background executor together with the intent, and this
                // branch never counts it down itself, so releasing any waiter depends on that
                // call.
                FlutterFirebaseMessagingBackgroundService.flutterBackgroundExecutor.executeDartCallbackInBackgroundIsolate(intent, latch)
            }
            2->{
                // The sink is the pair's secondary value; this branch does not read the primary
                // value.
                val sink = (firstArg as ObjectPair).secondary as VideoEventSink
                sink.sizeListener.onSizeChanged(secondArg as VideoDimensions)
            }
            3->{
                val dispatcher = firstArg as VideoEventDispatcher
                val info = secondArg as EnableInfo
                EventForwarder.forwardEnabled(dispatcher.listener.player.eventHub, info)
            }
            4->{
                val dispatcher = firstArg as VideoEventDispatcher
                val dimensions = secondArg as VideoDimensions
                val player = dispatcher.listener.player
                // The dimensions are stored on the player before listeners are notified, so a
                // listener that reads player.videoDimensions already sees the new value.
                player.videoDimensions = dimensions
                player.listeners.send(25, DimensionsEvent(dimensions))
            }
            5->{
                val dispatcher = firstArg as VideoEventDispatcher
                val format = secondArg as TrackFormat
                val player = dispatcher.listener.player
                // The format is stored first, so it is already set on the player when the event
                // goes out.
                player.videoFormat = format
                val collector = player.collector
                collector.sendEvent(collector.currentEventTime(), 1017, EventAction(15))
            }
            6->{
                val dispatcher = firstArg as VideoEventDispatcher
                val counters = secondArg as Counters
                synchronized(counters){

                }
                val listener = dispatcher.listener
                val player = listener.player
                val collector = player.collector
                // The event time comes from the period the tracker is currently reading, not from
                // the current event time that branch 5 uses.
                val eventTime = collector.eventTimeFor((collector.periodTracker.readingPeriod) as PeriodId)
                collector.sendEvent(eventTime, 1020, IndexedAction(11, eventTime, counters))
                // The player's format is cleared only after the event carrying the counters has
                // been sent.
                player.videoFormat = null
            }
            7->{
                val completer = firstArg as ResultCompleter
                // The completer is resolved with null before the future is cancelled; cancel(true)
                // may also interrupt the future's running task.
                completer.set(null)
                val future = secondArg as CancellableFuture
                future.cancel(true)
            }
            8->{
                val request = firstArg as TileRequest
                val controller = request.controller as TileController
                val pair = controller.api as ObjectPair
                // The zoom is widened to Long before it goes into the argument list.
                val zoom = request.zoom.toLong()
                // The channel name is the fixed tile method name with the pair's secondary string
                // appended as a suffix, while the pair's primary value is the messenger that
                // carries the message.
                val channelName =
                    "dev.flutter.pigeon.google_maps_flutter_android.MapsCallbackApi.getTileOverlayTile" + pair.secondary as String
                MessageChannel(
                    pair.primary as Messenger,
                    channelName,
                    MapsCodec.instance,
                    null
                ).send(
                    ArrayList(Arrays.asList(
                        controller.overlayId as String,
                        secondArg as TilePoint,
                        zoom
                    )), CallbackAdapter(24, request, channelName)
                )
            }
            9->{
                val handler = firstArg as ImageReleaseHandler
                handler.onImageReleased(secondArg as ImageWriter)
            }
            10->{
                val sink = firstArg as EventSink
                sink.deliver(secondArg as Payload)
            }
            11->{
                val processor = firstArg as SurfaceProcessor
                val entry = secondArg as PendingEntry
                // This branch only queues the entry; nothing here processes it.
                processor.pendingEntries.add(entry)
            }
            12->{
                val processor = firstArg as SurfaceProcessor
                val executor = processor.glExecutor
                val output = secondArg as SurfaceOutput
                // The output builds its surface on the GL executor and receives a consumer bound
                // to this processor and output. The surface is then registered with the renderer
                // and kept in outputSurfaces under its output, so later lookups by that output
                // find it.
                val surface = output.getSurface(executor, IndexedConsumer(1, processor, output))
                processor.renderer.registerOutputSurface(surface)
                processor.outputSurfaces[output] = surface
            }
            13->{
                val processor = firstArg as SurfaceProcessor
                // The input is counted before the renderer checks run.
                processor.inputCount++
                val renderer = processor.renderer
                // Requires the renderer to be initialized and checks against its GL thread before
                // a texture is created from its texture name.
                GlChecks.checkFlag(renderer.initialized as AtomicBoolean, true)
                GlChecks.checkThread(renderer.glThread as Thread)
                val textureName = renderer.textureName
                val surfaceTexture = SurfaceTexture(textureName)
                val request = secondArg as OutputRequest
                val size = request.resolution
                // The default buffer size follows the requested resolution; a 1280x720 request,
                // for example, gives buffers of 1280 by 720.
                surfaceTexture.setDefaultBufferSize(size.width, size.height)
                val surface = Surface(surfaceTexture)
                val listener = CallbackAdapter(26, processor, request)
                val executor = processor.glExecutor
                request.setInfoListener(executor, listener)
                // The surface and the info listener both use the GL executor, and the close
                // handler receives the processor, request, texture and surface it needs when the
                // surface is closed.
                request.provideSurface(surface, executor, SurfaceCloseHandler(processor, request, surfaceTexture, surface))
                // SurfaceTexture delivers frame-available callbacks to the processor on the
                // glHandler's thread.
                surfaceTexture.setOnFrameAvailableListener(processor, processor.glHandler)
            }
            14->{
                // The sink is read from the reference only when the task runs, so the event goes
                // to whichever sink is current then; a null reference fails the cast.
                val sink = (secondArg as AtomicReference<*>).get() as Sink
                sink.accept(OutputEvent(firstArg as SurfaceOutput))
            }
            15->{
                val processor = firstArg as DualSurfaceProcessor
                val request = secondArg as OutputRequest
                processor.inputCount ++
                val renderer = processor.renderer
                GlChecks.checkFlag(renderer.initialized as AtomicBoolean, true)
                GlChecks.checkThread(renderer.glThread as Thread)
                val isPrimary = request.primary
                // The request's primary flag picks which of the renderer's two texture names the
                // new SurfaceTexture wraps.
                val textureName = if (isPrimary) renderer.primaryTextureName else renderer.secondaryTextureName
                val surfaceTexture = SurfaceTexture(textureName)
                val size = request.resolution
                surfaceTexture.setDefaultBufferSize(size.width, size.height)
                val surface = Surface(surfaceTexture)
                val listener = TextureReleaseListener(processor, surfaceTexture, surface)
                // The release listener holds both the texture and the surface made from it.
                request.provideSurface(surface, processor.glExecutor, listener)
                // 只有第二路纹理在这里注册帧回调
                if(isPrimary) {
                    processor.primaryTexture = surfaceTexture
                }
                else {
                    processor.secondaryTexture = surfaceTexture
                    surfaceTexture.setOnFrameAvailableListener(processor, processor.glHandler);
                }
            }
            16->{
                val processor = firstArg as DualSurfaceProcessor
                val executor = processor.glExecutor
                val output = secondArg as SurfaceOutput
                // Same registration as branch 12, except that the consumer passed to getSurface is
                // built with selector 2.
                val surface = output.getSurface(executor, IndexedConsumer(2, processor, output))
                processor.renderer.registerOutputSurface(surface)
                processor.outputSurfaces[output] = surface
            }
            17->{
                val callback = ReplyHandler(9)
                val channel = firstArg as ScriptChannel
                val api = channel.api
                val message = secondArg as String
                val registrar = api.registrar
                // The message is posted only while the instance registry still holds this channel;
                // otherwise an error value is built and no message is sent.
                if (!(registrar.instanceRegistry as InstanceRegistry).containsInstance(channel)) {
                    Errors.createError(
                            "missing-instance-error",
                            "Callback to `JavaScriptChannel.postMessage` failed because native instance was not in the instance manager.",
                            ""
                        )
                } else {
                    val codec = registrar.codec()
                    MessageChannel(
                        registrar.messenger as Messenger,
                        "dev.flutter.pigeon.webview_flutter_android.JavaScriptChannel.postMessage",
                        codec,
                        null
                    ).send(
                        ListUtils.of(channel, message), ReplyAdapter(17, callback)
                    )
                }
            }
            18->{
                val collected: MutableSet<Any?> = HashSet()
                val selection = firstArg as SelectionSet?
                if (selection != null) {
                    // A null selection leaves the collected set empty.
                    collected.addAll(selection.items)
                }
                val callback = secondArg as SessionCallback
                // 只检查配置的类型
                callback.config as SessionConfig
            }
            19->{
                val executor = firstArg as ForwardingExecutor
                val task = secondArg as Runnable
                // The runnable is handed to the forwarding executor, so it runs wherever that
                // executor sends it, not on this thread.
                executor.execute(task)
            }
            20->{
                val handle = firstArg as RecordingHandle
                handle.eventListener.accept(secondArg as RecordEvent)
            }
            21->{
                val controller = firstArg as RecordingController
                val token = secondArg as SessionToken
                val current = controller.activeSession
                // The identity check makes a token from an older session a no-op; only the session
                // that is still active gets finalized.
                if (token === current){
                    controller.finalizeActive()
                }
            }
            22->{
                val listener = firstArg as SessionListener
                val group: SessionGroup = secondArg as TrackedSessionGroup
                (group.owner.listeners as ArrayList<Any?>).remove(listener)
                group.members.remove(listener)
            }
            23->{
                val renderer = firstArg as GlRenderer
                val sink = renderer.encoderSink as SurfaceSink
                val surface = secondArg as Surface
                // The renderer's encoder sink is pointed at the new surface.
                sink.target.setSurface(surface)
            }
            24->{
                val holder = firstArg as CallbackHolder
                val t = secondArg as Throwable
                // Every throwable is logged, but only a SourceError is passed on to the holder's
                // error consumer.
                Logger.error("Recorder", "Error occurred after audio source started.", t)
                if (t is SourceError) {
                    (holder.errorConsumer as IndexedConsumer).accept(t)
                }
            }
            25->{
                val capture = firstArg as AudioCapture
                val state = Ordinals.of(capture.state)
                // States 0 and 1 accept a provider change, state 2 throws as released, and any
                // other state leaves the capture untouched.
                if (state == 0 || state == 1) {
                    val currentProvider = capture.bufferProvider
                    val provider = secondArg as BufferProvider?
                    if (currentProvider !== provider) {
                        capture.setBufferProvider(provider)
                    }
                } else {
                    if (state == 2) {
                        throw AssertionError("AudioSource is released")
                    }
                }
            }
            26->{
                val capture = firstArg as AudioCapture
                val completer = secondArg as ResultCompleter
                try {
                    val state = Ordinals.of(capture.state)
                    if (state == 0 || state == 1) {
                        // The steps run in a fixed order: detach the provider, flag the silence
                        // monitor stopped, submit the stream close at most once, stop capturing,
                        // then set state 3.
                        capture.setBufferProvider(null)

                        capture.silenceMonitor.stopped.getAndSet(true)

                        val stream = capture.stream
                        // 只在第一次关闭时提交关闭任务
                        if (!stream.closed.getAndSet(true)) {
                            val task = StreamTask(stream, 3)
                            // The close task runs on the stream's own executor, not on the thread
                            // running this task.
                            stream.executor.execute(task)
                        }
                        capture.stopCapture()
                        capture.setState(3)
                    }
                    // The completer is resolved with null in every state, including states where
                    // nothing was stopped; any throwable goes to the completer instead of
                    // propagating.
                    completer.set(null)
                } catch (e: Throwable) {
                    completer.setException(e)
                }
            }
            27->{
                val amplitude = (firstArg as AudioCapture).amplitude
                val holder = secondArg as CallbackHolder
                (holder.target as RecordingState).audioAmplitude = amplitude
            }
            28->{
                val owner = firstArg as CallbackOwner
                val request = secondArg as Request
                val wrapper = RequestWrapper(request, owner)
                // The request is wrapped together with its owner before being added to the owner's
                // registry.
                owner.registry.add(wrapper)
            }
            else -> {
                val encoder = firstArg as EncoderCore
                // Every taskId not matched above ends up here and removes the callback from the
                // encoder's pending callbacks.
                encoder.pendingCallbacks.remove(secondArg as EncodeCallback)
            }
        }
    }
}
