/*
 * Routes calls from many unrelated callback interfaces through one class. The constructor stores
 * an integer [type] and a [target]; most methods cast [target] to the class they need and, where a
 * method has several branches, pick one by [type]. Both fields are fixed at construction, so an
 * instance only serves the methods whose casts match its target, and any other method fails with
 * ClassCastException. The handlers cover caption output, HTTP event listeners, player listener
 * events and stats, capture pipeline steps, a gzip JSON POST to a transport backend, image
 * acquisition, and unwrapping a finished task's Bundle result.
 */
package app.callback

import adapter.FutureAdapter
import android.content.Intent
import android.location.LocationManager
import android.os.Bundle
import android.util.Log
import backend.BackendResponse
import cameracore.CameraStateFetcher
import capture.CaptureResultListener
import capture.CompleterCallback
import capture.PostCaptureTask
import capture.PreCaptureTask
import capture.ResultWaitTask
import capture.ZslControl
import captions.CaptionUtil
import channel.CallHandler
import checks.StateChecks
import collect.ItemList
import concurrent.CaptureAction
import concurrent.FutureCompleter
import diagnostics.TransportLog
import encoders.EncodingError
import extractor.CaptionReader
import futures.AsyncTransform
import futures.ImmediateFuture
import imagereader.ImageAvailableListener
import imagereader.ImageSource
import imagereader.StillCaptureSubmitter
import io.appmetrica.analytics.coreapi.internal.backport.FunctionWithThrowable
import io.appmetrica.analytics.location.impl.u_2
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.IOException
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.URL
import java.net.UnknownHostException
import java.util.concurrent.CancellationException
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream
import json.JsonEncoderConfig
import json.JsonEncoderContext
import listeners.ListenerEvent
import logger.CameraLogger
import media.ParsableBuffer
import media.TimedConsumer
import messaging.IntentTracker
import messaging.ServiceTask
import metrics.EventTime
import metrics.SessionStats
import okhttp3.Call
import okhttp3.EventListener
import payload.BatchedRequest
import payload.LogResponse
import pending.PendingResult
import playback.DecoderCounters
import playback.PlayerHolder
import player.PlayerAttributes
import player.PlayerError
import player.PlayerListener
import player.PlayerState
import player.TrackFormat
import requests.HttpRequest
import requests.ResultCheck
import runnables.DispatchRunnable
import source.LoadData
import tasks.TaskCompleteListener
import tasks.TaskContinuation
import tasks.TaskFailedException
import tasks.TaskHandle
import tasks.TaskState
import text.CueGroup
import timeout.TimeoutResolver
import transport.TransportBackend
import upstream.LoadInfo

// Dispatches to one of several callbacks; [type] selects the branch and [target] is its receiver.
@Suppress("unused")
class CallbackDispatcher(@JvmField val type: Int, @JvmField val target: Any?) : EventListener.Factory, TimedConsumer,
	FunctionWithThrowable, ListenerEvent, CaptureAction, AsyncTransform, ImageAvailableListener, CallHandler,
	TaskContinuation, TaskCompleteListener {

	// The middle argument is not kept.
	constructor(type: Int, extra: Any?, target: Any?) : this(type, target)

	// Only the load data is kept; always dispatched as type 12.
	constructor(eventTime: EventTime, loadInfo: LoadInfo, target: LoadData, error: IOException, wasCanceled: Boolean) :
		this(12, target)

	/**
	 * Both branches pass the same timeout, buffer and reader outputs to CaptionUtil; type 16 picks
	 * consume, and every other type picks consumeCaptionData.
	 */
	override fun dispatchTimed(timeout: Long, buffer: ParsableBuffer) {
		when (type) {
			16 -> CaptionUtil.consume(timeout, buffer, (target as CaptionReader).outputs)
			else -> CaptionUtil.consumeCaptionData(timeout, buffer, (target as CaptionReader).outputs)
		}
	}

	/**
	 * Builds a per-call listener from the stored EventListener and the call; the cast fails unless
	 * target is an EventListener.
	 */
	override fun create(call: Call): EventListener {
		return EventListener.a(target as EventListener, call)
	}

	/**
	 * [listener] is the listener or stats object and [target] is the value passed to it. Any type not
	 * listed falls to the last branch, which expects SessionStats and LoadData, so a mismatched
	 * type fails with ClassCastException.
	 */
	override fun invoke(listener: Any?) {
		when (type) {
			2 -> (listener as PlayerListener).onStateChanged(target as PlayerState)
			3 -> (listener as PlayerListener).onAttributesChanged(target as PlayerAttributes)
			4 -> (listener as PlayerListener).onCues(target as CueGroup)
			// The state is read through the holder's player when the event is dispatched, not when
			// this object was built.
			5 -> (listener as PlayerListener).onStateChanged((target as PlayerHolder).player.state)
			6 -> (listener as PlayerListener).onErrorChanged(target as PlayerError)
			7 -> (listener as PlayerListener).onItemsChanged(target as ItemList)
			10 -> (listener as SessionStats).trackFormat = target as TrackFormat
			11 -> with(listener as SessionStats) {
				// Adds to the running counts rather than replacing them; for example, stats
				// holding 3 dropped frames and counters reporting 2 end at 5.
				droppedFrames += (target as DecoderCounters).droppedFrames
				skippedFrames += (target as DecoderCounters).skippedFrames
			}

			else -> (listener as SessionStats).loadDataType = (target as LoadData).dataType
		}
	}

	/**
	 * Passes the stored target and the supplied manager straight through; any argument that is not
	 * a LocationManager fails the cast.
	 */
	override fun apply_2(manager: Any?): Any? {
		return u_2.a(target as u_2, manager as LocationManager)
	}

	override fun apply(value: Any?): PendingResult {
		val enabled = value as Boolean?
		return with(target as ResultWaitTask) {
			// Only Boolean.TRUE takes the waiting path, so a null or false value both yield the
			// immediate null result.
			if (java.lang.Boolean.TRUE == enabled) {
				val timeoutValue = timeoutNanos
				val check = ResultCheck(13)
				// Converts the task's timeout for TimeoutResolver; 1_500_000_000 ns gives 1500 ms,
				// and since TimeUnit truncates, 999_999 ns gives 0.
				val toMillis = TimeUnit.NANOSECONDS.toMillis(timeoutValue)
				val listener = CaptureResultListener(check)
				val control = cameraControl
				// The listener is added to the camera control before its future is given the
				// runnable, which then runs on the control's executor.
				control.addCaptureResultListener(listener)
				val runnable = DispatchRunnable(10, control, listener)
				val future = listener.future
				future.delegate.addListener(runnable, control.executor)

				// The returned future is bounded by toMillis through TimeoutResolver on the task's
				// scheduler.
				return@with FutureAdapter.getFuture(TimeoutResolver(future, scheduler, toMillis, 3))
			}
			return@with ImmediateFuture.NULL_RESULT
		}
	}

	@Throws(IOException::class)
	fun sendRequest(request: HttpRequest): BackendResponse {
		with(target as TransportBackend) {
			val httpURLConnection: HttpURLConnection
			val tag = TransportLog.getTag("CctTransportBackend")
			val url = request.url as URL
			if (Log.isLoggable(tag, Log.INFO)) {
				Log.i(tag, String.format("Making request to: %s", url))
			}
			httpURLConnection = url.openConnection() as HttpURLConnection
			// The connect timeout is fixed at 30 s, while the read timeout comes from the backend.
			httpURLConnection.setConnectTimeout(30000)
			httpURLConnection.setReadTimeout(readTimeout)
			httpURLConnection.setDoOutput(true)
			// Redirects are not followed automatically, so the 3xx branch below sees them and
			// hands the Location to the caller.
			httpURLConnection.setInstanceFollowRedirects(false)
			httpURLConnection.setRequestMethod("POST")
			httpURLConnection.setRequestProperty("User-Agent", "datatransport/3.1.9 android/")
			httpURLConnection.setRequestProperty("Content-Encoding", "gzip")
			httpURLConnection.setRequestProperty("Content-Type", "application/json")
			httpURLConnection.setRequestProperty("Accept-Encoding", "gzip")
			val apiKey = request.apiKey as String?
			if (apiKey != null) {
				// The API key header is only sent when the request carries a key.
				httpURLConnection.setRequestProperty("X-Goog-Api-Key", apiKey)
			}
			try {
				// Both streams are closed by use before the response code is read, which finishes
				// the gzip stream first.
				httpURLConnection.getOutputStream().use { outputStream ->
					GZIPOutputStream(outputStream).use { gZIPOutputStream ->
						val encoder = dataEncoder
						val payload = request.payload as BatchedRequest
						val writer = BufferedWriter(OutputStreamWriter(gZIPOutputStream))
						val config = encoder.config as JsonEncoderConfig
						val context = JsonEncoderContext(
							writer,
							config.objectEncoders,
							config.valueEncoders,
							config.fallbackEncoder,
							config.ignoreNullValues
						)
						context.add(payload)
						context.close()
						context.writer.flush()
					}
				}
			} catch (e: ConnectException) {
				TransportLog.error("CctTransportBackend", "Couldn't open connection, returning with 500", e)
				return BackendResponse(500, null as URL?, 0L)
			} catch (e: UnknownHostException) {
				TransportLog.error("CctTransportBackend", "Couldn't open connection, returning with 500", e)
				return BackendResponse(500, null as URL?, 0L)
			} catch (e: EncodingError) {
				TransportLog.error("CctTransportBackend", "Couldn't encode request, returning with 400", e)
				return BackendResponse(400, null as URL?, 0L)
			} catch (e: IOException) {
				// The handlers are tried in order, so the ConnectException, UnknownHostException
				// and EncodingError handlers above apply before this general IOException one.
				TransportLog.error("CctTransportBackend", "Couldn't encode request, returning with 400", e)
				return BackendResponse(400, null as URL?, 0L)
			}
			val responseCode = httpURLConnection.getResponseCode()
			val tag2 = TransportLog.getTag("CctTransportBackend")
			if (Log.isLoggable(tag2, Log.INFO)) {
				Log.i(tag2, String.format("Status Code: %d", responseCode))
			}
			TransportLog.debug("CctTransportBackend", "Content-Type: %s", httpURLConnection.getHeaderField("Content-Type"))
			TransportLog.debug(
				"CctTransportBackend",
				"Content-Encoding: %s",
				httpURLConnection.getHeaderField("Content-Encoding")
			)
			if (responseCode == 302 || responseCode == 301 || responseCode == 307) {
				var headerField = httpURLConnection.getHeaderField("Location")
				// A redirect with no Location header passes null to URL, which throws
				// MalformedURLException out of this method.
				return BackendResponse(responseCode, URL(headerField), 0L)
			} else if (responseCode != 200) {
				return BackendResponse(responseCode, null as URL?, 0L)
			} else {
				// The body is only unzipped when the server labels it gzip; the parsed
				// nextRequestMillis becomes the response's third field, and both streams close on
				// return.
				httpURLConnection.getInputStream().use { inputStream ->
					if ("gzip" == httpURLConnection.getHeaderField("Content-Encoding")) {
						GZIPInputStream(inputStream)
					} else {
						inputStream
					}.use { inputStream2 ->
						return BackendResponse(
							responseCode,
							null as URL?,
							LogResponse.fromJson(BufferedReader(InputStreamReader(inputStream2))).nextRequestMillis
						)
					}
				}
			}
		}
	}

	override fun onImageAvailable(image: ImageSource) {
		with(target as ZslControl) {
			try {
				// A null image means nothing is queued. An IllegalStateException is logged and
				// swallowed, so the callback always returns normally.
				image.acquireLatestImage()?.let {
					imageRingBuffer.enqueue(it)
				}
			} catch (e: IllegalStateException) {
				CameraLogger.log("ZslControlImpl", "Failed to acquire latest image IllegalStateException = " + e.message)
			}
		}
	}

	/**
	 * Each branch starts one capture step and returns a label naming it. The step itself finishes
	 * the completer, except branch 20, which completes it with null at once.
	 */
	override fun runCaptureAction(completer: FutureCompleter): String {
		when (type) {
			19 -> {
				val preCapture = target as PreCaptureTask
				preCapture.control.focusMetering.triggerPrecapture(completer)
				// The triggered flag is set only after the precapture trigger has been issued with
				// the completer.
				preCapture.state.triggered = true
				return "AePreCapture"
			}

			20 -> {
				with(target as PostCaptureTask) {
					control.flash.resetCapture()
					completer.complete(null)
				}
				return "invokePostCaptureFuture"
			}

			21 -> {
				val callback = CompleterCallback(0, completer)
				(target as StillCaptureSubmitter).submit(callback)
				return "submitStillCapture"
			}

			23 -> {
				(target as CaptureResultListener).completer = completer
				return "waitFor3AResult"
			}

			else -> {
				val fetcher = target as CameraStateFetcher
				(fetcher.executor as Executor).execute(DispatchRunnable(11, fetcher, completer))
				return "FetchData for CameraAvailability"
			}
		}
	}

	override fun onComplete(task: TaskHandle) {
		when(type) {
			// Type 28 completes the tracked intent; every other type sets a null result on the
			// service task's source.
			28 -> IntentTracker.complete(target as Intent)
			else -> (target as ServiceTask).taskSource.setResult(null)
		}
	}

	/**
	 * Unwraps a finished task holding a Bundle. registration_id is returned first, then
	 * unregistered. An error of RST becomes INSTANCE_ID_RESET, any other error text becomes an
	 * IOException with that text, and a bundle with none of these keys, or a null result, gives
	 * SERVICE_NOT_AVAILABLE.
	 */
	override fun then(task: TaskHandle): Any {
		val error: String?
		val token: Any?
		val state = task as TaskState
		// The completion flag, the cancel flag, the exception and the result are all read under
		// the task's lock. An incomplete task fails the check before anything else.
		synchronized(state.lock) {
			StateChecks.check("Task is not yet complete", state.complete)
			if (state.canceled) {
				throw CancellationException("Task is already canceled.")
			}
			// An IOException stored on the task is rethrown unchanged, while any other stored
			// exception is wrapped in TaskFailedException.
			if (IOException::class.java.isInstance(state.exception)) {
				throw IOException::class.java.cast(state.exception)!!
			}
			state.exception?.let {
				throw TaskFailedException(it)
			}
			token = state.result
		}
		val bundle = token as Bundle?
		bundle?.let {
			it.getString("registration_id")?.let {
				return it
			}
			bundle.getString("unregistered")?.let {
				return it
			}
			error = bundle.getString("error")
			if ("RST" == error) {
				throw IOException("INSTANCE_ID_RESET")
			}
			error?.let {
				throw IOException(it)
			}
			// The new Throwable only supplies a stack trace for the warning.
			Log.w("FirebaseMessaging", "Unexpected response: $bundle", Throwable())
			throw IOException("SERVICE_NOT_AVAILABLE")
		}
		// Reached when the task's result is null.
		throw IOException("SERVICE_NOT_AVAILABLE")
	}
}
