/*
 * Acts as one callback object for many unrelated interfaces: `kind` picks the branch inside
 * methods that have several, and `delegate` holds the object that branch works on. Each branch
 * casts `delegate`, and often the incoming argument, to the type that branch expects, so a `kind`
 * paired with the wrong `delegate` throws ClassCastException when the method is called. Methods
 * with only one behaviour ignore `kind`, so a single instance answers whichever interface the
 * caller uses it through.
 */
package webview

import android.app.usage.UsageStatsManager
import android.view.View

import audio.AudioInput
import app.bridge.ChannelAdapter
import certificates.CertificateCall
import com.google.android.gms.internal.measurement.D1_2
import app.channel2.TaskRunner
import consumers.ItemConsumer
import core.UnitValue
import app.core2.DispatchAdapter
import factories.OutcomeFactory
import functions.Mapper
import futures.CompleterAttacher
import futures.FutureCompleter

import io.appmetrica.analytics.coreapi.internal.backport.FunctionWithThrowable
import io.appmetrica.analytics.coreapi.internal.servicecomponents.ActivationBarrierCallback
import io.appmetrica.analytics.flutter.pigeon.Pigeon
import io.appmetrica.analytics.impl.C2_2
import io.appmetrica.analytics.impl.P5_2
import io.appmetrica.analytics.impl.l2_2
import io.sentry.ILogger
import io.sentry.IScope
import io.sentry.PropagationContext
import io.sentry.Scope
import io.sentry.ScopeCallback
import io.sentry.android.core.internal.gestures.SentryGestureListener
import io.sentry.android.replay.capture.BufferCaptureStrategy
import io.sentry.android.replay.capture.SessionCaptureStrategy
import io.sentry.flutter.SentryFlutterReplayRecorder
import io.sentry.util.HintUtils
import io.sentry.util.TracingUtils

import ir.dorravo.internal.task.MetrixTask

import java.io.IOException

import json.Deserializable
import mapping.ResultMapper
import metrixbridge.UserIdRelay
import models.ResponseModel
import network.RequestSession

import okhttp3.ResponseBody

import org.json.JSONObject

import outcomes.Outcome
import pigeon.ChannelErrors
import plugin.MessageReceiver
import plugin.ReplyHandler

import retrofit2.Converter

import results.ResultCallback
import screens.ResponseScreen
import sinks.CuesSink
import subtitles.SampleWriter
import subtitles.SubtitleSample
import subtitles.TimedCues
import tasks.SessionTask
import timing.TimeLookup
import views.ViewFilter
import work.CompleterTask

/**
 * Shared callback implementation: [kind] selects the behaviour and [delegate] holds its target.
 */
class RetryAction(
    val kind: Int,
    val delegate: Any?,
) : ReplyHandler, ResultCallback, ViewFilter, ResultMapper, CompleterAttacher, Mapper, MessageReceiver,
    FunctionWithThrowable<Any?, Any?>,
    ActivationBarrierCallback, ScopeCallback, HintUtils.SentryHintFallback, Scope.IWithPropagationContext,
    ir.dorravo.b_2, Converter<ResponseBody, Any?>, ItemConsumer {
    /**
     * Returns true as soon as `view` is an instance of any class in the delegate array, and
     * returns false when the array is empty or nothing matches.
     */
    override fun matches(view: View): Boolean {
        for (index in (delegate as Array<Class<*>>).indices) {
            if ((delegate as Array<*>)[index]!!.isInstance(view)) {
                return true
            }
        }
        return false
    }

    override fun accept(propagationContext: PropagationContext) {
         TracingUtils.b(delegate as IScope, propagationContext)
    }

    /**
     * Kind 11 treats `obj` as a Long key to look up in the TimeLookup. Every other kind hands the
     * delegate and `obj`, as a UsageStatsManager, to C2_2.c.
     */
    override fun apply_2(obj: Any?): Any? {
        return when (kind) {
             11 -> (delegate as TimeLookup).lookup(obj as Long)
             else -> C2_2.c(delegate as l2_2, obj as UsageStatsManager)
        }
    }

    /**
     * Kinds 13 and 14 select their own pigeon type, and every other kind falls through to
     * InitialDeepLinkHolderPigeon.
     */
    override fun onMessage(obj: Any?, channelAdapter: ChannelAdapter) {
        when (kind) {
             13 -> Pigeon.AppMetricaConfigConverterPigeon.a(delegate as Pigeon.AppMetricaConfigConverterPigeon, obj, channelAdapter)
             14 -> Pigeon.AppMetricaLibraryAdapterPigeon.a(delegate as Pigeon.AppMetricaLibraryAdapterPigeon, obj, channelAdapter)
             else -> Pigeon.InitialDeepLinkHolderPigeon.a(delegate as Pigeon.InitialDeepLinkHolderPigeon, obj, channelAdapter)
        }
    }

    fun handleJsonResponse(session: RequestSession, jsonObject: JSONObject?) {
        val screen = delegate as ResponseScreen
        // A null JSON object returns right away, so neither onResponse nor the SessionTask thread
        // runs.
        val response = jsonObject ?: return
        // The object is turned back into a string and parsed again through a fresh ResponseModel,
        // so the screen receives a new model instance.
        val deserializer: Deserializable = ResponseModel()
        val json = response.toString()
        screen.onResponse(deserializer.toDeserialize(json) as ResponseModel)
        // Starts a new thread on every non-null response, after the screen has already been given
        // the model.
        Thread(SessionTask(session, 2)).start()
    }

    @Throws(IOException::class)
    override fun convert(value: ResponseBody): Any? {
        val converter = delegate as Converter<ResponseBody, Any>
        // Only a length of exactly zero short-circuits to null. An unknown length, which OkHttp
        // reports as -1, still goes to the wrapped converter.
        if (value.contentLength() == 0L) {
            return null
        }
        return converter.convert(value)
    }

    override fun f(userId: String) {
         val adapter = delegate as DispatchAdapter
         val sink = (adapter.payload as UserIdRelay).sink
         // With no sink attached, the user id is dropped.
         if (sink != null) {
             sink.emit(userId)
         }
    }

    override fun onReply(obj: Any?) {
        when (kind) {
             0 -> {
                 val callback = (delegate as WebViewPointCall).callback
                 // A list with more than one element is treated as an error reply laid out as
                 // code, message and details. A list of zero or one elements sends nothing back.
                 // Any reply that is not a list, null included, is reported as a channel error.
                 // Kind 0 handles WebViewPoint replies, and every other kind handles
                 // X509Certificate replies.
                 if (obj is List<*>) {
                     if (obj.size > 1) {
                         ChannelErrors.replyWithError(ChannelError(obj[0] as String, obj[1] as String, obj[2] as String?), "WebViewPoint", callback)
                     }
                 } else {
                     ChannelErrors.replyWithChannelError(callback, "channel-error", "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.WebViewPoint.pigeon_newInstance'.", "", "WebViewPoint")
                 }
             }
             else -> {
                 val callback = (delegate as CertificateCall).callback
                 if (obj is List<*>) {
                     if (obj.size > 1) {
                         ChannelErrors.replyWithError(ChannelError(obj[0] as String, obj[1] as String, obj[2] as String?), "X509Certificate", callback)
                     }
                 } else {
                     ChannelErrors.replyWithChannelError(callback, "channel-error", "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.X509Certificate.pigeon_newInstance'.", "", "X509Certificate")
                 }
                 }
        }
   }

    override fun onWaitFinished() {
        P5_2.a(delegate as P5_2)
    }

    override fun run(scope: IScope) {
        // Kinds 18 to 21 pass the scope to their own handler, and any other kind applies the
        // delegate PropagationContext to the scope through TracingUtils.c.
        when (kind) {
             18 -> SentryGestureListener.c(delegate as SentryGestureListener, scope)
             19 -> BufferCaptureStrategy.c(delegate as BufferCaptureStrategy, scope)
             20 -> SessionCaptureStrategy.d(delegate as SessionCaptureStrategy, scope)
             21 -> SentryFlutterReplayRecorder.a(delegate as kotlin.jvm.internal.r_2, scope)
             else -> TracingUtils.c(scope, delegate as PropagationContext)
        }
    }

    override fun attachCompleter(completer: FutureCompleter): Any? {
        // Kind 8 queues the release on the audio input's own executor and returns the label
        // "AudioSource-release". Every other kind schedules a CompleterTask through D1_2.l and
        // returns UnitValue.INSTANCE.
        when (kind) {
             8 -> {
                val input = delegate as AudioInput
                input.executor.execute(TaskRunner(26, input, completer))
                return "AudioSource-release"
             }
             else -> {
                val task = delegate as MetrixTask
                D1_2.l(CompleterTask(task, completer, 2))
                return UnitValue.INSTANCE
                 }
        }
    }

    override fun accept(obj: Any?, cls: Class<*>?) {
        when (kind) {
             // Kind 22 hands the hint to the logger, and any other kind hands it to the nullable
             // consumer.
             22 -> HintUtils.a(delegate as ILogger, obj, cls)
            else -> HintUtils.b(delegate as HintUtils.SentryNullableConsumer, obj, cls)
        }
    }

    /**
     * The factory's result is cast to Outcome, so a factory that returns anything else throws
     * ClassCastException.
     */
    override fun apply(obj: Any?): Outcome {
        return (delegate as OutcomeFactory).invoke(obj) as Outcome
    }

    override fun accept(obj: Any?) {
        val timedCues = obj as TimedCues
        when (kind) {
                 // The encoded sample is always appended to writer.samples, but it is written only
                 // when the seek time is unset or the cue ends at or after the seek time. For
                 // example, with a seek time of 5000, a cue ending at 4000 is stored but not
                 // written, while one ending at 5000 is written. Every other kind passes the cues
                 // straight to the CuesSink.
                 28 -> {
                     val writer = delegate as SampleWriter
                     val startTimeUs = timedCues.startTimeUs
                     val cues = timedCues.cues
                     val byteArray = CueSerializer.encode(timedCues.durationUs, cues)
                     val sample = SubtitleSample(startTimeUs, byteArray)
                     writer.samples.add(sample)
                     val seekTimeUs: Long = writer.seekTimeUs
                     // -9223372036854775807 marks an unset seek time
                     if (seekTimeUs == -9223372036854775807L || timedCues.endTimeUs >= seekTimeUs) {
                         writer.writeSample(sample)
                     }
                 }
              else -> {
                 (delegate as CuesSink).consume(timedCues)
                 }
        }
    }
}
