/*
 * Holds one Runnable type whose run() performs one of many unrelated jobs, chosen by the integer
 * kind: delivering future results, IPC timeouts, engine resource callbacks, connection-failure
 * resolution, camera and app set ID setup, coroutine resumption, work scheduling, analytics
 * storage and service calls, file picker results, activity stops, task continuations and swipe
 * settling. Each instance carries two untyped slots, payload and target, and each branch casts
 * them to the types it needs, so whoever builds the runnable must pair the kind with matching
 * objects or run() fails with ClassCastException. The secondary constructors fix the kind for
 * several of these pairings, and one of them swaps the order in which target and payload are
 * passed. The fields are set once at construction, so one instance can be run more than once, and
 * the else branch reposts itself for that reason.
 */
package app.task

import app.core.Dispatcher

import analytics.AppComponent
import analytics.ConsentPrecedence
import analytics.ConsentType
import analytics.DmaConsentSettings
import analytics.EventComponent
import analytics.InstallReferrerConnection
import analytics.Preconditions
import analytics.ScreenInfo
import analytics.SendConsentTask
import analytics.ServiceClient
import analytics.ServiceConnectionHandler
import analytics.UploadConsentTask

import apiclient.ClientFailure
import apiclient.LifecycleFragment
import apiclient.ResolutionCallback
import apiclient.ResultHolder
import apiclient.ResultListener
import apiclient.UpdateReceiver
import appset.AppSetIdException
import app.plugins.bridge.FlutterPluginDispatcher
import appsetid.AppSetIdInfo
import availability.AvailabilityChecker
import availability.PackageState
import binder.BaseProxy
import camera.CameraOpener
import common.Checks
import common.ErrorMessages
import concurrent.Uninterruptibles
import constraints.ConstraintsTracking
import coroutines.CancellableContinuation
import coroutines.CoroutineDispatcher
import coroutines.HandlerDispatcher
import engine.CallbackEntry
import engine.CallbackException
import engine.EngineJob
import filepicker.FilePickerDelegate
import files.FileUtils
import font.FontRequestHolder
import foreground.ForegroundDispatcher
import app.future.ListenableFuture
import ids.WorkSpecIds
import interceptor.EventInterceptor
import ipc.IpcException
import messenger.IpcRequest
import messenger.MessengerConnection
import model.WorkSpec
import owner.TaskOwner
import recreate.ActivityRecreator
import recreate.RecreationCallbacks
import request.ResourceCallback
import scanner.CameraHandlerThread
import scanner.CameraWrapper
import scheduling.DelayedWorkTracker
import signin.SignInResponse
import tasks.CompletionListener
import tasks.ContinueWithTaskCompletion
import tasks.OnCanceledListener
import tasks.OnFailureListener
import tasks.RuntimeExecutionException
import tasks.SuccessContinuation
import tasks.Task
import tasks.TaskCompletionSource
import tasks.TaskExecutors
import tasks.TaskImpl
import typeface.TypefaceCallback
import util.ExecutorUtils
import work.Constraints
import work.Logger

import android.app.AlertDialog
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Typeface
import android.hardware.Camera
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Parcelable
import android.os.RemoteException
import android.os.storage.StorageManager
import android.provider.DocumentsContract
import android.util.Log
import android.view.View
import android.widget.ProgressBar

import com.google.android.gms.common.api.GoogleApiActivity
import com.google.android.gms.internal.measurement.B_2
import com.google.android.gms.internal.measurement.M_2
import com.google.android.gms.internal.measurement.y_2
import com.google.android.gms.internal.measurement.z_2
import com.google.android.gms.measurement.internal.AppMeasurementDynamiteService
import com.google.android.material.behavior.SwipeDismissBehavior

import java.io.File
import java.lang.reflect.Array as ReflectArray
import java.util.UUID
import java.util.concurrent.CancellationException
import java.util.concurrent.ExecutionException
import java.util.regex.Pattern

class TaskRunnable(
    @JvmField val kind: Int,
    @JvmField val payload: Any?,
    @JvmField val target: Any?
) : Runnable {

    /**
     * Each branch reads payload and target with unchecked casts, so a wrong pairing fails here at
     * run time rather than when the runnable is created.
     */
    override fun run() {
        when (this.kind) {
            0 -> {
                val callback = this.target as FutureCallback<Any?>
                val result: Any?
                try {
                    // Reading the value may throw. Each catch below reports to onFailure and
                    // returns, so onSuccess is reached only when the read succeeded, and the
                    // callback gets exactly one call per run.
                    result = FutureResults.getDone(this.payload as ListenableFuture<*>)
                } catch (throwable: ExecutionException) {
                    // An ExecutionException is unwrapped so the callback sees the original
                    // failure. One without a cause is passed on as it is.
                    val cause = throwable.cause ?: return callback.onFailure(throwable)
                    return callback.onFailure(cause)
                } catch (throwable: RuntimeException) {
                    return callback.onFailure(throwable)
                } catch (throwable: Error) {
                    // Errors are also handed to the callback instead of escaping to the thread
                    // that runs this task.
                    return callback.onFailure(throwable)
                }
                callback.onSuccess(result)
            }
            1 -> {
                // If the holder's callback is null, this branch does nothing. Otherwise the
                // typeface held in target is handed over.
                val callbackHandler = (this.payload as FontRequestHolder).callback as TypefaceCallback? ?: return
                callbackHandler.onTypefaceRetrieved(this.target as Typeface)
            }
            2 -> {
                val messengerIpcClient = this.payload as MessengerConnection
                // Only the request id of target is used. Whether the request is still outstanding
                // is decided by the lookup in the connection's pending map.
                val msgId = (this.target as IpcRequest).requestId

                // The lookup, removal, failure and unbind happen under the connection's monitor,
                // so they form one step with respect to any other code that synchronizes on the
                // same connection.
                synchronized(messengerIpcClient) {
                    val request = messengerIpcClient.pendingRequests.get(msgId) as IpcRequest?

                    if (request != null) {
                        android.util.Log.w(
                            "MessengerIpcClient",
                            "Timing out request: $msgId"
                        )
                        // The entry is removed before the request is failed, so the pending map no
                        // longer lists this id when fail runs.
                        messengerIpcClient.pendingRequests.remove(msgId)

                        request.fail(
                            IpcException(
                                "Timed out waiting for response",
                                null
                            )
                        )

                        // This is called after the removal, so any check it makes of
                        // pendingRequests sees the map without this id.
                        messengerIpcClient.unbindIfIdle()
                    }
                }
            }
            3 -> {
                val continuation = this.target as CancellableContinuation<*>
                // Resumes the continuation through the handler dispatcher carried in payload.
                continuation.resumeOn(this.payload as HandlerDispatcher)
            }
            4 -> {
                val engineJob = this.target as EngineJob

                // The outer lock covers the membership test, the callback, the removal and the
                // pending decrement. The inner synchronized on the same object is reentrant and
                // adds no new lock.
                synchronized(engineJob) {
                    val callbacks = engineJob.callbacks
                    val callback = this.payload as ResourceCallback

                    // A new entry with the direct executor is built only to test membership, so
                    // the result depends on how CallbackEntry compares entries.
                    val entry = CallbackEntry(callback, ExecutorUtils.DIRECT)

                    // A callback that is no longer registered is skipped, but the pending count
                    // below is still decremented.
                    if (callbacks.entries.contains(entry)) {
                        // The resource is acquired before the callback receives it, giving the
                        // callback its own hold on it.
                        engineJob.engineResource.acquire()

                        synchronized(engineJob) {
                            try {
                                callback.onResourceReady(engineJob.engineResource, engineJob.dataSource)
                            } catch (t: Throwable) {
                                // Any throwable from the callback is wrapped in CallbackException
                                // and rethrown out of run.
                                throw CallbackException(t)
                            }
                        }

                        engineJob.removeCallback(callback)
                    }

                    // This runs whether or not the callback was still registered.
                    engineJob.decrementPending()
                }
            }
            5 -> {
                val holder = this.payload as ResultHolder
                val listener = this.target as ResultListener

                // A null result is dropped without notifying the listener.
                val result = holder.result as SignInResponse?

                if (result != null) {
                    listener.onResult(result)
                }
            }
            6 -> {
                // The failure is acted on only while the callback reports started. Otherwise the
                // branch does nothing.
                if ((this.target as ResolutionCallback).started) {
                    val connectionResult = (this.payload as ClientFailure).connectionResult
                    // A non-zero error code that has a resolution intent is resolved by launching
                    // GoogleApiActivity. Every other case falls through to a dialog or to the
                    // manager.
                    if (connectionResult.errorCode != 0 && connectionResult.resolution != null) {
                        val callback = this.target as ResolutionCallback
                        val fragment = callback.fragment
                        val activity = callback.getActivity()
                        val pendingIntent = connectionResult.resolution
                        // checkNotNull guards the pending intent before it is put into the extras.
                        Checks.checkNotNull(pendingIntent)
                        val clientId = (this.payload as ClientFailure).clientId

                        val intent = Intent(activity, GoogleApiActivity::class.java)
                        intent.putExtra("pending_intent", pendingIntent)
                        intent.putExtra("failing_client_id", clientId)
                        // The activity is started for result with request code 1 through the
                        // lifecycle fragment, so the result comes back to that fragment.
                        intent.putExtra("notify_manager", false)
                        (fragment as LifecycleFragment).startActivityForResult(intent, 1)
                    } else {
                        val callback = this.target as ResolutionCallback
                        val activity = callback.getActivity()
                        val errorCode = connectionResult.errorCode

                        // When the availability checker can build a resolution intent for this
                        // code, it shows its error dialog and is given this callback.
                        if (callback.availability.getErrorResolutionIntent(activity, null, errorCode) != null) {
                            val dialogActivity = callback.getActivity()
                            val fragment = callback.fragment

                            callback.availability.showErrorDialog(
                                dialogActivity,
                                fragment as LifecycleFragment,
                                errorCode,
                                this.target as ResolutionCallback
                            )
                        } else if (connectionResult.errorCode == 18) {
                            // Error code 18 gets an indeterminate progress dialog and a receiver
                            // for package installs, instead of a resolution intent.
                            val dialogActivity = callback.getActivity()

                            val progressBar =
                                ProgressBar(dialogActivity, null, android.R.attr.progressBarStyleLarge)

                            progressBar.isIndeterminate = true
                            progressBar.visibility = View.VISIBLE

                            val builder = AlertDialog.Builder(dialogActivity)
                            builder.setView(progressBar)
                            val message = ErrorMessages.getMessage(dialogActivity, 18)
                            builder.setMessage(message)
                            builder.setPositiveButton("", null)

                            val dialog = builder.create()
                            AvailabilityChecker.showDialog(dialogActivity, dialog, "GooglePlayServicesUpdatingDialog", callback)

                            val updateCallback = this.target as ResolutionCallback
                            val applicationContext = updateCallback.getActivity().applicationContext

                            // The receiver's action is a Dispatcher built from kind 24, this
                            // runnable and the dialog.
                            val onPackageAdded = Dispatcher(24, this, dialog)

                            val filter = IntentFilter("android.intent.action.PACKAGE_ADDED")
                            // PACKAGE_ADDED broadcasts carry a package: URI, so the filter must
                            // declare that data scheme or it never matches.
                            filter.addDataScheme("package")

                            val receiver = UpdateReceiver(onPackageAdded)

                            val sdkInt = Build.VERSION.SDK_INT
                            // On API 33 and above the overload with flags is used and
                            // RECEIVER_EXPORTED is passed. Older versions use the two-argument
                            // form.
                            if (sdkInt >= 33) {
                                applicationContext.registerReceiver(
                                    receiver,
                                    filter,
                                    if (sdkInt >= 33)
                                        Context.RECEIVER_EXPORTED
                                    else
                                        0
                                )
                            } else {
                                applicationContext.registerReceiver(receiver, filter)
                            }

                            // The registering context is kept on the receiver, so it can later be
                            // unregistered from that same context.
                            receiver.context = applicationContext

                            // If the package is not updating at this moment, the wait ends at
                            // once. The failed result is cleared, the manager's handler gets
                            // message 3, the dialog is closed and the receiver is unregistered.
                            if (!PackageState.isUpdating(applicationContext)) {
                                val cleanupCallback = this.target as ResolutionCallback
                                cleanupCallback.failedResult.set(null)

                                val handler = cleanupCallback.manager.handler
                                handler.sendMessage(handler.obtainMessage(3))

                                if (dialog.isShowing) {
                                    dialog.dismiss()
                                }

                                // Unregistering under the receiver's monitor and then clearing its
                                // context means a later attempt sees null and skips
                                // unregisterReceiver, which throws for a receiver that is no
                                // longer registered.
                                synchronized(receiver) {
                                    val registeredContext = receiver.context
                                    if (registeredContext != null) {
                                        registeredContext.unregisterReceiver(receiver)
                                    }
                                    receiver.context = null
                                }
                            }
                        } else {
                            // Any other error code clears the failed result and passes the
                            // connection result, with its client id, to the manager.
                            val failureCallback = this.target as ResolutionCallback
                            val clientId = (this.payload as ClientFailure).clientId
                            failureCallback.failedResult.set(null)
                            failureCallback.manager.handleFailure(connectionResult, clientId)
                        }
                    }
                }
            }
            7 -> {
                val opener = this.target as CameraOpener
                // A null camera reaches the scanner view as null. A real one is wrapped together
                // with the opener's camera id.
                val scannerView = (opener.handlerThread as CameraHandlerThread).scannerView
                val camera = this.payload as Camera?
                scannerView.setupCameraPreview(
                    if (camera == null) null else CameraWrapper(camera, opener.cameraId)
                )
            }
            8 -> { // FlutterPluginDispatcher app set id
                val dispatcher = this.payload as FlutterPluginDispatcher
                val context = dispatcher.context as Context

                // Reads the stored id and its last-used time. A missing time reads as -1.
                var appSetId = FlutterPluginDispatcher.getAppSetPreferences(context).getString("app_set_id", null)
                val timeLastUsed = FlutterPluginDispatcher.getAppSetPreferences(dispatcher.context as Context)
                    .getLong("app_set_id_last_used_time", -1L)
                // The refresh deadline is the last-used time plus a fixed offset. With no
                // last-used time it stays -1, which the current time always exceeds, so a new id
                // is made. For example, a last-used time of 1000 gives a deadline of 33696001000.
                val timeNeedsRefresh = if (timeLastUsed != -1L) timeLastUsed + 33696000000L else -1L

                val appSetIdTask = this.target as TaskCompletionSource

                // A stored ID is reused until it expires; otherwise a new one is generated and stored
                if (appSetId != null && System.currentTimeMillis() <= timeNeedsRefresh) {
                    // Reusing the id only refreshes its last-used time. If that fails, the task
                    // gets the exception and no result is set.
                    try {
                        FlutterPluginDispatcher.storeAppSetLastUsedTime(context)
                    } catch (e: AppSetIdException) {
                        appSetIdTask.setException(e)
                        return
                    }
                } else {
                    // A new random UUID replaces any old id. commit writes synchronously and
                    // returns false on failure, and that failure is turned into AppSetIdException.
                    appSetId = UUID.randomUUID().toString()
                    try {
                        if (!context.getSharedPreferences("app_set_id_storage", Context.MODE_PRIVATE).edit()
                                .putString("app_set_id", appSetId).commit()
                        ) {
                            Log.e("AppSet", "Failed to store app set ID generated for App " + context.packageName)
                            throw AppSetIdException("Failed to store the app set ID.")
                        }
                        // The last-used time is written between the id and its creation time. If
                        // the creation time later fails to save, the new id and its last-used time
                        // stay stored while the task fails.
                        FlutterPluginDispatcher.storeAppSetLastUsedTime(context)
                        val sharedPreferences = context.getSharedPreferences("app_set_id_storage", Context.MODE_PRIVATE)
                        val currentTimeMillis = System.currentTimeMillis()
                        if (!sharedPreferences.edit().putLong("app_set_id_creation_time", currentTimeMillis)
                                .commit()
                        ) {
                            Log.e("AppSet", "Failed to store app set ID creation time for App " + context.packageName)
                            throw AppSetIdException("Failed to store the app set ID creation time.")
                        }
                    } catch (e: AppSetIdException) {
                        appSetIdTask.setException(e)
                        return
                    }
                }

                // Reached only when no exception was set. The id is wrapped in AppSetIdInfo with
                // the constant 1 as its second argument.
                appSetIdTask.setResult(AppSetIdInfo(appSetId, 1))
            }
            9 -> {
                // A cancelled future cancels the continuation with a null cause. Otherwise the
                // future's value resumes the continuation.
                val future = this.payload as ListenableFuture<*>
                val cancelled = future.isCancelled
                val continuation = this.target as CancellableContinuation<Any?>
                if (cancelled) {
                    continuation.cancel(null)
                } else {
                    try {
                        continuation.resumeWith(Result.success(Uninterruptibles.getUninterruptibly(future)))
                    } catch (e: ExecutionException) {
                        // An ExecutionException resumes the continuation with its cause. The
                        // non-null assertion throws NullPointerException if there is no cause.
                        val cause = e.cause!!
                        continuation.resumeWith(Result.failure(cause))
                    }
                }
            }
            10 -> {
                val logger = Logger.get()

                val tag = DelayedWorkTracker.TAG

                val workSpec = this.payload as WorkSpec

                // Logs the spec id under the tracker's tag, then hands the spec to the tracker's
                // scheduler.
                logger.debug(tag, "Scheduling work " + workSpec.id)

                (this.target as DelayedWorkTracker).scheduler.schedule(workSpec)
            }
            11 -> {
                val connection = this.target as InstallReferrerConnection
                val appComponent = connection.owner.component
                val worker = appComponent.worker

                // Each component is passed to ensureInitialized before use, and this work must run
                // on the worker thread.
                AppComponent.ensureInitialized(worker)

                worker.checkOnWorkerThread()

                // The request bundle carries only the connection's package name.
                val request = Bundle()

                request.putString("package_name", connection.packageName)

                val service = this.payload as B_2
                // Any exception during the transaction, a remote failure included, is logged
                // rather than propagated.
                try {
                    val proxy: BaseProxy = service as z_2
                    val data = proxy.obtainData()

                    y_2.b(data, request)

                    // The reply parcel is recycled once the response bundle has been read from it.
                    val reply = proxy.transact(data, 1)
                    val response = y_2.a(reply, Bundle.CREATOR) as Bundle?

                    reply.recycle()

                    // A null response is logged as an error. The bundle is not used further in
                    // this branch.
                    if (response == null) {
                        val log = appComponent.log
                        AppComponent.ensureInitialized(log)

                        log.error.log("Install Referrer Service returned a null response")
                    }
                } catch (e: Exception) {
                    val log = appComponent.log

                    AppComponent.ensureInitialized(log)

                    log.error.logValue(
                        e.message,
                        "Exception occurred while retrieving the Install Referrer"
                    )
                }

                // After logging, the worker-thread check runs again and the branch ends by
                // throwing IllegalStateException.
                val worker2 = appComponent.worker

                AppComponent.ensureInitialized(worker2)

                worker2.checkOnWorkerThread()
                throw IllegalStateException("Unexpected call on client side")
            }
            12 -> {
                val events = this.target as EventComponent
                val sessionManager = (events.component as AppComponent).sessionManager

                // The session manager must be active before its component's storage is read.
                AppComponent.ensureActive(sessionManager)

                val appComponent = sessionManager.component as AppComponent
                val sessionId: Long?

                val storage = appComponent.storage

                AppComponent.ensureExists(storage)

                // Without analytics storage consent no session is looked up and the callback
                // receives null.
                if (!storage.getConsent().isGranted(ConsentType.ANALYTICS_STORAGE)) {
                    val log = appComponent.log

                    AppComponent.ensureInitialized(log)

                    log.debug.log("Analytics storage consent denied; will not get session id")

                    sessionId = null
                } else {
                    val storage2 = appComponent.storage

                    AppComponent.ensureExists(storage2)

                    // An expired session gives null. An unexpired one gives the stored id, with 0
                    // treated as no id: a stored 0 gives null, while a stored 1234 gives 1234.
                    if (!storage2.isSessionExpired(System.currentTimeMillis())) {
                        val sessionIdPref = storage2.sessionId
                        sessionId = if (sessionIdPref.get() != 0L) sessionIdPref.get() else null
                    } else {
                        sessionId = null
                    }
                }

                val owner = events.component as AppComponent
                val callback = this.payload as M_2

                // A known id is sent through utils.sendLong. Otherwise B is called on the callback
                // with null, and a RemoteException from that call is logged instead of thrown.
                if (sessionId != null) {
                    val utils = owner.utils

                    AppComponent.ensureExists(utils)
                    utils.sendLong(callback, sessionId)
                } else {
                    try {
                        callback.B(null)
                    } catch (remoteException: RemoteException) {
                        val log = owner.log

                        AppComponent.ensureInitialized(log)

                        log.error.logValue(remoteException, "getSessionId failed with exception")
                    }
                }
            }
            13 -> {
                val events = this.target as EventComponent
                val appComponent = events.component as AppComponent
                val storage = appComponent.storage

                AppComponent.ensureExists(storage)

                storage.checkOnWorkerThread()
                storage.checkOnWorkerThread()

                // A missing stored value is passed to parse as null. The proposed settings replace
                // the stored ones only if their source ranks at least as high.
                val storedPolicy = DmaConsentSettings.parse(storage.getPreferences().getString("dma_consent_settings", null))
                val proposedPolicy = this.payload as DmaConsentSettings
                val storedSource = storedPolicy.source
                val proposedSource = proposedPolicy.source
                val hasPrecedence = ConsentPrecedence.isHigherOrEqual(proposedSource, storedSource)
                val log = appComponent.log

                if (hasPrecedence) {
                    val edit = storage.getPreferences().edit()
                    edit.putString("dma_consent_settings", proposedPolicy.serialized)
                    // apply updates the in-memory preferences at once and writes to disk in the
                    // background, so the call does not block this thread.
                    edit.apply()

                    AppComponent.ensureInitialized(log)

                    log.verbose.logValue(
                        proposedPolicy,
                        "Setting DMA consent(FE)"
                    )

                    val owner = events.component as AppComponent
                    // With the service connected, an upload task is queued. Otherwise a send task
                    // with freshly built metadata is queued, but only when canSendConsent allows
                    // it.
                    if (owner.serviceClient().isServiceConnected()) {
                        val client = owner.serviceClient()

                        client.checkOnWorkerThread()
                        client.checkInitialized()
                        client.enqueue(UploadConsentTask(client, 1))
                    } else {
                        val client = owner.serviceClient()

                        client.checkOnWorkerThread()
                        client.checkInitialized()
                        if (client.canSendConsent()) {
                            val metadata = client.buildAppMetadata(false)
                            client.enqueue(SendConsentTask(client, metadata, 1))
                        }
                    }
                } else {
                    // A lower-ranked source is logged with its value and discarded, and the stored
                    // settings stay as they were.
                    AppComponent.ensureInitialized(log)

                    log.warn.logValue(
                        proposedSource,
                        "Lower precedence consent source ignored, proposed source"
                    )
                }
            }
            14 -> {
                val events = (this.target as AppMeasurementDynamiteService).a.events

                // The events component must be active and initialized, and this must run on its
                // worker thread, before the interceptor is swapped.
                AppComponent.ensureActive(events)
                val interceptor = this.payload as EventInterceptor
                events.checkOnWorkerThread()
                events.checkInitialized()

                // A different interceptor passes checkState only when none is set yet. Setting the
                // same instance again always passes, and replacing a set interceptor with null
                // fails.
                val current = events.interceptor
                if (interceptor !== current) {
                    Checks.checkState("EventInterceptor already set.", current == null)
                }

                events.interceptor = interceptor
            }
            15 -> {
                val client = this.target as ServiceClient
                val iMeasurementService = client.service
                val appComponent = client.component as AppComponent

                // Without a bound service the screen is not sent, and an error is logged.
                if (iMeasurementService == null) {
                    val log = appComponent.log
                    AppComponent.ensureInitialized(log)

                    log.error.log("Failed to send current screen to service")
                } else {
                    try {
                        val screen = this.payload as ScreenInfo?
                        if (screen == null) {
                            // A null screen is sent as instance id 0 with a null name and class,
                            // still tagged with the package name.
                            iMeasurementService.setCurrentScreen(0L, null, null, appComponent.context.packageName)
                        } else {
                            iMeasurementService.setCurrentScreen(
                                screen.screenInstanceId,
                                screen.screenName,
                                screen.screenClass,
                                appComponent.context.packageName
                            )
                        }

                        // The idle timeout is refreshed only after a successful call. A
                        // RemoteException skips it and is logged.
                        client.refreshIdleTimeout()
                    } catch (e: RemoteException) {
                        val log = (client.component as AppComponent).log
                        AppComponent.ensureInitialized(log)

                        log.error.logValue(e, "Failed to send current screen to the service")
                    }
                }
            }
            // Forwards the component name in payload to the handler's client as a disconnection.
            16 -> {
                (this.target as ServiceConnectionHandler).client.onServiceDisconnected(this.payload as ComponentName)
            }
            17 -> {
                val preconditions = this.payload as Preconditions

                // The preconditions must be started, and this must be on the worker thread, before
                // the queue is touched.
                preconditions.ensureStarted()

                preconditions.worker().checkOnWorkerThread()

                // The pending list is created on first use. The runnable in target is appended,
                // then runPendingTasks is called.
                if (preconditions.pendingTasks == null) {
                    preconditions.pendingTasks = ArrayList()
                }

                preconditions.pendingTasks.add(this.target as Runnable)
                preconditions.runPendingTasks()
            }
            18 -> {
                val dispatcher = this.target as ForegroundDispatcher
                val processor = dispatcher.workManager.processor
                val id = this.payload as String
                // The work spec is read under the processor's lock. An id with no worker wrapper
                // gives null, and nothing is tracked.
                val workSpec = synchronized(processor.lock) {
                    processor.getWorkerWrapper(id)?.workSpec
                }

                // Only specs whose constraints differ from Constraints.NONE are tracked. Both maps
                // are keyed by the generational id and updated under the dispatcher's lock, so any
                // reader holding that lock sees both entries or neither.
                if (workSpec != null && Constraints.NONE != workSpec.constraints) {
                    synchronized(dispatcher.lock) {
                        dispatcher.workSpecsById[WorkSpecIds.generationalId(workSpec)] = workSpec
                        // The job returned by listen is kept under the same key as the spec, so
                        // the two can be matched later.
                        val job = ConstraintsTracking.listen(
                            dispatcher.constraintsTracker,
                            workSpec,
                            dispatcher.taskExecutor.dispatcher as CoroutineDispatcher,
                            dispatcher
                        )
                        dispatcher.trackedJobs[WorkSpecIds.generationalId(workSpec)] = job
                    }
                    return
                }
            }
            19 -> {
                val delegate = this.target as FilePickerDelegate
                // A null intent, or one with no clip data, no data and no extras, finishes with
                // unknown_activity.
                val intent = this.payload as Intent?
                if (intent != null) {
                    val files = ArrayList<Any?>()
                    // Clip data takes precedence over data, and data over extras.
                    if (intent.clipData != null) {
                        // Handle multiple file selection
                        val itemCount = intent.clipData!!.itemCount
                        for (i in 0 until itemCount) {
                            var uri = intent.clipData!!.getItemAt(i).uri
                            val isImage = delegate.type == "image/*"
                            val activity = delegate.activity
                            if (isImage && delegate.compressionEnabled) {
                                val quality = delegate.compressionQuality
                                if (quality > 0) {
                                    uri = FileUtils.compressImage(uri, quality, activity.applicationContext)
                                }
                            }
                            // Items whose file info comes back null are skipped without error, so
                            // success may carry fewer files than were selected, or none.
                            val file = FileUtils.openFileInfo(activity, uri, delegate.loadDataToMemory)
                            if (file != null) {
                                files.add(file)
                                Log.d("FilePickerDelegate", "[MultiFilePick] File #$i - URI: ${uri.path}")
                            }
                        }

                        delegate.finishWithSuccess(files)
                    } else if (intent.data != null) {
                        // Handle a single file or a directory
                        var data = intent.data!!
                        val isImage = delegate.type == "image/*"
                        val activity = delegate.activity
                        if (isImage && delegate.compressionEnabled) {
                            val quality = delegate.compressionQuality
                            if (quality > 0) {
                                data = FileUtils.compressImage(data, quality, activity.applicationContext)
                            }
                        }
                        // Directory pickers return a filesystem path string rather than file info.
                        if (delegate.type.equals("dir")) {
                            val sdkInt = Build.VERSION.SDK_INT
                            // The tree URI is turned into a document URI for the tree root, so its
                            // authority and document id can be inspected.
                            val uri = DocumentsContract.buildDocumentUriUsingTree(
                                data,
                                DocumentsContract.getTreeDocumentId(data)
                            )
                            Log.d("FilePickerDelegate", "[SingleFilePick] File URI:" + uri.toString())
                            var path: String?
                            if (sdkInt < 30 && "com.android.providers.downloads.documents" == uri.authority) {
                                // Before API 30 the downloads provider is mapped by document id.
                                // The id downloads gives the public Downloads folder, an msd: or
                                // msf: id appends the file name, and raw: takes the text between
                                // the first and second colon, so raw:/sdcard/a gives /sdcard/a.
                                // Any other id gives null.
                                val documentId = DocumentsContract.getDocumentId(uri)
                                path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).path
                                if (!documentId.equals("downloads")) {
                                    if (documentId.matches(Regex("^ms[df]\\:.*"))) {
                                        path = path + "/" + FileUtils.getFileName(uri, activity)
                                    } else if (documentId.startsWith("raw:")) {
                                        path = Pattern.compile(":").split(documentId)[1]
                                    } else {
                                        path = null
                                    }
                                }
                            } else {
                                // The tree id is split at colons. Its first part is the volume id,
                                // so primary:Documents gives the volume primary and the relative
                                // part Documents.
                                val volumeParts = Pattern.compile(":").split(DocumentsContract.getTreeDocumentId(uri))
                                val volumeId = if (volumeParts.isNotEmpty()) volumeParts[0] else null
                                // Find the mount path of the tree's storage volume through reflection
                                path = run lookup@{
                                    try {
                                        val storageManager = activity.getSystemService("storage") as StorageManager
                                        // StorageVolume and its methods are reached by reflection.
                                        // Any exception makes the lookup return null.
                                        val volumeClass = Class.forName("android.os.storage.StorageVolume")
                                        val getVolumeList = storageManager.javaClass.getMethod("getVolumeList")
                                        val getUuid = volumeClass.getMethod("getUuid")
                                        val isPrimary = volumeClass.getMethod("isPrimary")
                                        val volumes = getVolumeList.invoke(storageManager)
                                        if (volumes != null) {
                                            val length = ReflectArray.getLength(volumes)
                                            for (index in 0 until length) {
                                                val volume = ReflectArray.get(volumes, index)
                                                val uuid = getUuid.invoke(volume) as String?
                                                if (isPrimary.invoke(volume) as Boolean? == true && "primary" == volumeId) {
                                                    return@lookup FileUtils.getVolumePath(volumeClass, volume)
                                                }
                                                if (uuid != null && uuid == volumeId) {
                                                    return@lookup FileUtils.getVolumePath(volumeClass, volume)
                                                }
                                            }
                                        }
                                    } catch (e: Exception) {
                                    }
                                    null
                                }
                                // With no volume path found, the result falls back to the
                                // separator alone.
                                if (path == null) {
                                    path = File.separator
                                } else {
                                    val separator = File.separator
                                    // One trailing separator is trimmed from each part before
                                    // joining, so /storage/emulated/0/ and Documents/ give
                                    // /storage/emulated/0/Documents.
                                    if (path.endsWith(separator)) {
                                        path = path.substring(0, path.length - 1)
                                    }
                                    val treeParts = Pattern.compile(":").split(DocumentsContract.getTreeDocumentId(uri))
                                    var relative: String =
                                        if (treeParts.size < 2 || treeParts[1] == null) separator else treeParts[1]
                                    if (relative.endsWith(separator)) {
                                        relative = relative.substring(0, relative.length - 1)
                                    }
                                    if (relative.length > 0) {
                                        path = if (relative.startsWith(separator)) {
                                            path + relative
                                        } else {
                                            path + separator + relative
                                        }
                                    }
                                }
                            }
                            // path can be null here only through the downloads mapping above. The
                            // volume branch always ends with a value.
                            if (path != null) {
                                delegate.finishWithSuccess(path)
                            } else {
                                delegate.finishWithError("unknown_path", "Failed to retrieve directory path.")
                            }
                        } else {
                            // A single non-directory pick returns a list of at most one file, or
                            // an error if the file could not be read.
                            val file = FileUtils.openFileInfo(activity, data, delegate.loadDataToMemory)
                            if (file != null) {
                                files.add(file)
                            }
                            if (!files.isEmpty()) {
                                Log.d("FilePickerDelegate", "File path:" + files.toString())
                                delegate.finishWithSuccess(files)
                            } else {
                                delegate.finishWithError("unknown_path", "Failed to retrieve path.")
                            }
                        }
                    } else if (intent.extras != null) {
                        val extras = intent.extras
                        // The bundle must carry selectedItems. Only Uri entries are opened and
                        // other parcelables are skipped, but i still advances, so logged numbers
                        // match positions in the list.
                        if (extras!!.keySet().contains("selectedItems")) {
                            val fileUris =
                                if (Build.VERSION.SDK_INT >= 33) io.flutter.plugin.platform.n_2.n(
                                    extras
                                ) else extras.getParcelableArrayList<Parcelable>(
                                    "selectedItems"
                                )
                            if (fileUris != null) {
                                var i = 0
                                for (fileUri in fileUris as ArrayList<Parcelable>) {
                                    if (fileUri is Uri) {
                                        val file = FileUtils.openFileInfo(
                                            delegate.activity,
                                            fileUri, delegate.loadDataToMemory
                                        )
                                        if (file != null) {
                                            files.add(file)
                                            Log.d("FilePickerDelegate", "[MultiFilePick] File #$i - URI: ${fileUri.path}")
                                        }
                                    }
                                    i++
                                }
                            }
                            // Success is reported even when the list is null or no entry could be
                            // read.
                            delegate.finishWithSuccess(files)
                        } else {
                            delegate.finishWithError("unknown_path", "Failed to retrieve path from bundle.")
                        }
                    } else {
                        delegate.finishWithError("unknown_activity", "Unknown activity error, please fill an issue.")
                    }
                } else {
                    delegate.finishWithError("unknown_activity", "Unknown activity error, please fill an issue.")
                }
            }
            20 -> {
                (this.payload as RecreationCallbacks).activity = this.target
            }
            21 -> {
                val activityThread = this.payload
                val token = this.target
                try {
                    // Stops the activity identified by the token on the given activity thread
                    // through reflected methods. The variant that takes a reason string is
                    // preferred when it is present.
                    val performStopWithReason = ActivityRecreator.performStopWithReason
                    if (performStopWithReason != null) {
                        performStopWithReason.invoke(
                            activityThread,
                            token,
                            false,
                            "AppCompat recreation"
                        )
                    } else {
                        ActivityRecreator.performStop.invoke(
                            activityThread,
                            token,
                            false
                        )
                    }
                } catch (re: RuntimeException) {
                    // Only a plain RuntimeException, not a subclass, whose message starts with
                    // Unable to stop is rethrown. Other runtime exceptions are dropped silently,
                    // and other throwables are logged.
                    if (re.javaClass == RuntimeException::class.java) {
                        if (re.message != null && re.message!!.startsWith("Unable to stop")) {
                            throw re
                        }
                    }
                } catch (t: Throwable) {
                    Log.e("ActivityRecreator", "Exception while invoking performStopActivity", t)
                }
            }
            22 -> {
                val completion = this.target as ContinueWithTaskCompletion

                val continuationTask: Task?
                try {
                    // Runs the continuation on the finished task. A RuntimeExecutionException is
                    // unwrapped to its cause when that cause is an Exception, and any failure sets
                    // the result task's exception directly.
                    continuationTask = completion.continuation.then(this.payload as Task) as Task?
                } catch (e: RuntimeExecutionException) {
                    if (e.cause is Exception) {
                        completion.resultTask.setException(e.cause as Exception)
                        return
                    }
                    completion.resultTask.setException(e)
                    return
                } catch (e: Exception) {
                    completion.resultTask.setException(e)
                    return
                }

                // A null continuation task fails the completion with NullPointerException.
                if (continuationTask == null) {
                    completion.onFailure(NullPointerException("Continuation returned null"))
                } else {
                    // The completion listens to the returned task on the immediate executor for
                    // success, failure and cancellation. The cancel listener is added to the queue
                    // directly, then flushIfComplete is called on the task.
                    val executor = TaskExecutors.IMMEDIATE
                    continuationTask.addOnSuccessListener(executor, completion)
                    continuationTask.addOnFailureListener(executor, completion)
                    val taskImpl = continuationTask as TaskImpl
                    val canceledCompletion = CompletionListener(executor, completion as OnCanceledListener)
                    taskImpl.listenerQueue.add(canceledCompletion)
                    taskImpl.flushIfComplete()
                }
            }
            23 -> {
                val completion = this.target as CompletionListener

                // Delivery happens under the lock of completion.source. A null listener skips it,
                // and the task's exception must not be null.
                synchronized(completion.source) {
                    val listener = completion.listener as OnFailureListener?

                    if (listener != null) {
                        val exception = (this.payload as Task).getException()
                        Checks.checkNotNull(exception)
                        listener.onFailure(exception)
                    }
                }
            }
            24 -> {
                val completion = this.target as CompletionListener

                val continuationTask: TaskImpl?
                try {
                    // Unlike kind 22, a CancellationException cancels the completion, and every
                    // failure is reported through the completion rather than through a result
                    // task.
                    continuationTask = (completion.source as SuccessContinuation).then((this.payload as Task).getResult())
                } catch (e: RuntimeExecutionException) {
                    if (e.cause is Exception) {
                        completion.onFailure(e.cause as Exception)
                        return
                    }

                    completion.onFailure(e)
                    return
                } catch (e: CancellationException) {
                    completion.onCanceled()
                    return
                } catch (e: Exception) {
                    completion.onFailure(e)
                    return
                }

                // A null continuation task fails the completion with NullPointerException.
                // Otherwise listeners are attached in the same way as in kind 22.
                if (continuationTask == null) {
                    completion.onFailure(NullPointerException("Continuation returned null"))
                } else {
                    val executor = TaskExecutors.IMMEDIATE
                    continuationTask.addOnSuccessListener(executor, completion)
                    continuationTask.addOnFailureListener(executor, completion)
                    val canceledCompletion = CompletionListener(executor, completion as OnCanceledListener)
                    continuationTask.listenerQueue.add(canceledCompletion)
                    continuationTask.flushIfComplete()
                }
            }
            else -> {
                // Reached by kind 25 and any other unlisted kind. While the drag helper keeps
                // settling, this same runnable is reposted for the view's next animation frame, so
                // it repeats each frame until settling stops or the helper is null.
                val dragHelper = (this.target as SwipeDismissBehavior<*>).a

                if (dragHelper != null && dragHelper.continueSettling()) {
                    (this.payload as View).postOnAnimation(this)
                }
            }
        }
    }

    /**
     * Arguments come in the order kind, target, payload, the reverse of the primary constructor,
     * so callers must pass target second.
     */
    constructor(
        kind: Int,
        target: Any?,
        payload: Any?,
        unused: Boolean  // Keep unused parameter to distinguish the constructor
    ) : this(
        kind = kind,
        payload = payload,
        target = target
    )

    /**
     * Fixes kind 14, with the interceptor as payload and the service as target.
     */
    constructor(
        service: AppMeasurementDynamiteService,
        interceptor: EventInterceptor
    ) : this(
        kind = 14,
        payload = interceptor,
        target = service
    )

    /**
     * Fixes kind 17, with the preconditions in payload and the runnable to queue in target.
     */
    constructor(
        owner: TaskOwner,
        preconditions: Preconditions,
        task: Runnable
    ) : this(
        kind = 17,
        payload = preconditions,
        target = task
    )

    /**
     * Fixes kind 11. The first connection becomes target and the service becomes payload.
     */
    constructor(
        connection: InstallReferrerConnection,
        service: B_2,
        unusedConnection: InstallReferrerConnection
    ) : this(
        kind = 11,
        payload = service,
        target = connection
    )

    /**
     * Fixes kind 12, with the callback in payload and the events component in target.
     */
    constructor(
        events: EventComponent,
        callback: M_2
    ) : this(
        kind = 12,
        payload = callback,
        target = events
    )

    /**
     * Fixes kind 13. The proposed consent settings go in payload.
     */
    constructor(
        events: EventComponent,
        settings: DmaConsentSettings
    ) : this(
        kind = 13,
        payload = settings,
        target = events
    )

    /**
     * Fixes kind 15. The screen is payload, and the client that sends it is target.
     */
    constructor(
        client: ServiceClient,
        screen: ScreenInfo
    ) : this(
        kind = 15,
        payload = screen,
        target = client
    )

    /**
     * Kind 25 falls to the else branch of run, which reposts this instance on the view.
     */
    constructor(
        behavior: SwipeDismissBehavior<*>,
        view: View,
        unused: Boolean // To distinguish the constructor
    ) : this(
        kind = 25,
        payload = view,
        target = behavior
    )

    /**
     * Only kind 0 gets a custom string, built from the class's simple name and the callback. Every
     * other kind uses the inherited Object form.
     */
    override fun toString(): String {
        if (this.kind == 0) {
            return "${TaskRunnable::class.java.simpleName},${this.target as FutureCallback<*>}"
        }
        return super.toString()
    }
}
