/*
 * Runs one of many short actions, chosen by kind, against one target given at construction, so a
 * single Runnable class serves unrelated jobs. Each case casts target to the type it needs, so a
 * mismatched pair fails with ClassCastException only when run. Kinds 0 to 28 have their own cases,
 * and any other value takes the default branch. Kind 23 is the longest path: it fetches the emoji
 * font and reports the outcome to the loader's listener.
 */
package app.dispatch;

import support.FileUtils;
import support.Flusher;
import support.PendingResult;
import support.PendingTaskHolder;
import support.Releasable;
import support.SessionHolder;

import sessions.Session;
import sessions.SessionState;

import loaders.Loader;

import frames.FrameCounter;
import frames.FrameHolder;
import frames.VsyncListener;

import android.content.Context;
import android.graphics.Typeface;
import android.os.HandlerThread;
import android.os.Trace;

import com.google.android.material.carousel.CarouselLayoutManager;
import com.google.android.material.sidesheet.SideSheetBehavior;
import com.google.android.material.textfield.TextInputLayout;
import com.zalrodor.provider.mpg.views.ZVInputEditText;

import java.nio.MappedByteBuffer;
import java.util.AbstractMap;
import java.util.Collection;

import ui.Controller;
import ui.SessionRef;
import ui.StateWatcher;

import app.camera.ViewModelProvider;

import emoji.FontRequestEmojiCompatConfig$FontRequestMetadataLoader;
import fontresults.FontFetcher$FontFamilyResult;
import emojiconstants.EmojiConstants;
import fontfetching.FontFetcher;
import typefaces.TypefaceCompat;
import tracing.TraceNames;
import emojimetadata.MetadataParser;
import fontlisteners.FontApplier;

import tasks.Task;
import backend.TaskPoster;
import callbackholders.PendingCallbackHolder;
import futures.Cancellable;
import futures.CancelableFuture;
import viewupdates.ViewUpdater;
import app.common.CommonUtils;
import refreshing.Refresher;
import statemachines.StateHolder;
import handlers.MessageHandler;
import sidesheet.SideSheetState;
import resources.Listener;
import resources.Producer;
import resources.Resource;
import app.plugins.bridge.FlutterPluginDispatcher;
import listenermaps.ListenerMap;
import listenerholders.ListenerHolder;
import dropdowns.Dropdown;
import dropdowns.DropdownHolder;
import schedulers.Scheduler;

public final class RunnableDispatcher implements Runnable {
    public final int kind;
    /**
     * Cast in each case to the type that kind expects, with no check before the cast.
     */
    public final Object target;

    public RunnableDispatcher(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    // Fetches the emoji font, builds its metadata and reports the outcome to the listener.
    private final void loadEmojiFont() {
        final FontRequestEmojiCompatConfig$FontRequestMetadataLoader loader = (FontRequestEmojiCompatConfig$FontRequestMetadataLoader)this.target;
        // Returns before any fetching when no listener is set, checking under the same lock that
        // guards the later listener reads.
        synchronized (loader.lock) {
            if (loader.listener == null) {
                return;
            }
        }
        try {
            final FontFetcher$FontFamilyResult result = loader.fetch();
            final int statusCode = result.statusCode;
            if (statusCode == 2) {
                synchronized (loader.lock) {
                }
            }
            // Any nonzero status, including 2, ends in the catch below and is reported to the
            // listener as a failure.
            if (statusCode != 0) {
                throw new RuntimeException("fetchFonts result is not OK. (" + statusCode + ")");
            }
            final ViewModelProvider metadata;
            try {
                final int version = EmojiConstants.version;
                // Every beginSection here is closed by an endSection in a finally block, so the
                // nested trace sections stay balanced even when building the typeface or the
                // metadata throws.
                Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface");
                final FontFetcher fetcher = loader.fetcher;
                final Context context = loader.context;
                // getClass is called only for its NullPointerException on a null fetcher, raised
                // before any font work starts.
                fetcher.getClass();
                final FontFetcher$FontFamilyResult[] fonts = { result };
                Trace.beginSection(TraceNames.format("TypefaceCompat.createFromFontInfo"));
                final Typeface typeface;
                try {
                    typeface = TypefaceCompat.instance.g(context, fonts, 0);
                }
                finally {
                    Trace.endSection();
                }
                final MappedByteBuffer fontBuffer = FileUtils.openFile(loader.context, result.uri);
                // A missing buffer or typeface becomes an exception, which the outer catch reports
                // through onFailed.
                if (fontBuffer == null || typeface == null) {
                    throw new RuntimeException("Unable to open file.");
                }
                try {
                    Trace.beginSection("EmojiCompat.MetadataRepo.create");
                    metadata = new ViewModelProvider(typeface, MetadataParser.parse(fontBuffer));
                }
                finally {
                    Trace.endSection();
                }
            }
            finally {
                final int version2 = EmojiConstants.version;
                Trace.endSection();
            }
            // The listener is read again under the lock rather than reused from the first check.
            // If it is null by now, the built metadata is dropped.
            synchronized (loader.lock) {
                final FontApplier listener = loader.listener;
                if (listener != null) {
                    listener.onLoaded(metadata);
                }
            }
            // complete runs on both the success path and the failure path, after the listener has
            // been notified.
            loader.complete();
        }
        catch (final Throwable failure) {
            // Any Throwable from fetching, from building, or from onLoaded itself lands here, so
            // an onLoaded that throws is followed by onFailed.
            synchronized (loader.lock) {
                final FontApplier listener = loader.listener;
                if (listener != null) {
                    listener.onFailed(failure);
                }
            }
            loader.complete();
        }
    }
    
    @Override
    public final void run() {
        // kind selects which action runs on target
        switch (this.kind) {
            default: {
                // Disposes every listener in the holder's scopes map, and a null map is simply
                // skipped.
                final AbstractMap scopes = (ListenerMap)((ListenerHolder)this.target).scopes;
                if (scopes != null) {
                    for (final Listener listener : (Collection<Listener>)scopes.values()) {
                        listener.dispose();
                    }
                }
                return;
            }
            case 28: {
                final Scheduler scheduler = (Scheduler)this.target;
                // The pending flag is raised first, so it is already set when flush is called.
                scheduler.pending = true;
                scheduler.flush();
                return;
            }
            case 27: {
                ZVInputEditText.y((ZVInputEditText)this.target);
                return;
            }
            case 26: {
                ((TextInputLayout)this.target).d.requestLayout();
                return;
            }
            case 25: {
                // The popup state is read once and used for both steps. isExpectedListener is
                // called before the field is overwritten, so during that call expectedListener
                // still holds its previous value.
                final boolean showing = ((Dropdown)this.target).view.isPopupShowing();
                ((Dropdown)this.target).isExpectedListener(showing);
                ((Dropdown)this.target).expectedListener = showing;
                return;
            }
            case 24: {
                ((DropdownHolder)this.target).setPopupVisible(true);
                return;
            }
            case 23: {
                this.loadEmojiFont();
                return;
            }
            case 22: {
                // Same disposal as the default branch, but over the plugin dispatcher's listeners
                // map; a null map is skipped.
                final AbstractMap listeners = (ListenerMap)((FlutterPluginDispatcher)this.target).listeners;
                if (listeners != null) {
                    for (final Listener listener : (Collection<Listener>)listeners.values()) {
                        listener.dispose();
                    }
                }
                return;
            }
            case 21: {
                ((Loader)this.target).load();
                return;
            }
            case 20: {
                ((Releasable)this.target).release();
                return;
            }
            case 19: {
                final Producer producer = (Producer)this.target;
                // cancelled is set before emit, so the producer is already marked cancelled while
                // it emits.
                producer.cancelled = true;
                producer.emit();
                return;
            }
            case 18: {
                ((Resource)this.target).close();
                return;
            }
            case 17: {
                final SideSheetState sideSheetState = (SideSheetState)this.target;
                // posted is cleared unconditionally, even when neither branch below acts.
                sideSheetState.posted = false;
                final SideSheetBehavior sideSheetBehavior = (SideSheetBehavior)sideSheetState.behavior;
                // While the behavior's i field is running, the target state is dispatched again
                // through sideSheetState. Otherwise the target state is applied through w only
                // when h equals 2, and any other value of h does nothing.
                if (sideSheetBehavior.i != null && sideSheetBehavior.i.isRunning()) {
                    sideSheetState.dispatch(sideSheetState.targetState);
                }
                else if (sideSheetBehavior.h == 2) {
                    sideSheetBehavior.w(sideSheetState.targetState);
                }
                return;
            }
            // Kinds 15 and 16 do the same thing: each sends an empty message with code 1 to the
            // handler.
            case 16: {
                ((MessageHandler)this.target).sendEmptyMessage(1);
                return;
            }
            case 15: {
                ((MessageHandler)this.target).sendEmptyMessage(1);
                return;
            }
            case 14: {
                final VsyncListener vsyncListener = (VsyncListener)this.target;
                // The listener registers itself with its own renderer as the next vsync callback.
                vsyncListener.renderer.postVsyncCallback(vsyncListener);
                return;
            }
            case 13: {
                --((FrameCounter)this.target).pendingFrames;
                return;
            }
            case 12: {
                ((FrameHolder)this.target).frameScheduler.schedule();
                return;
            }
            case 11: {
                ((CancelableFuture)this.target).cancel(true);
                return;
            }
            case 10: {
                final StateHolder stateHolder = (StateHolder)this.target;
                // Only a controller whose state is exactly 10 is stopped, and any other state
                // leaves it untouched.
                if (((Controller)stateHolder.owner).state == 10) {
                    ((Controller)stateHolder.owner).stop();
                }
                return;
            }
            case 9: {
                final StateWatcher stateWatcher = (StateWatcher)this.target;
                // updateState(false) runs only for states 4 and 5; a controller in state 3, for
                // example, is left as it is.
                if (stateWatcher.controller.state == 4 || stateWatcher.controller.state == 5) {
                    stateWatcher.controller.updateState(false);
                }
                return;
            }
            case 8: {
                ((Refresher)this.target).refresh();
                return;
            }
            case 7: {
                // Follows the holder, then ref, then session. A null session ends the action
                // before the main-thread check.
                final Session session = (Session)((SessionRef)((SessionHolder)this.target).ref).session;
                if (session != null) {
                    final SessionState state = session.state;
                    CommonUtils.checkMainThread();
                    // closed is set only when the session is neither closing nor already closed,
                    // so a closing session keeps closed false here.
                    if (!state.closing && !state.closed) {
                        state.closed = true;
                    }
                }
                return;
            }
            case 6: {
                ((ViewUpdater)this.target).update();
                return;
            }
            case 5: {
                ((CarouselLayoutManager)this.target).j0();
                return;
            }
            case 4: {
                ((Flusher)this.target).flush();
                return;
            }
            case 3: {
                final PendingTaskHolder pendingTaskHolder = (PendingTaskHolder)this.target;
                final Object lock = pendingTaskHolder.lock;
                // Every step runs under the holder's lock, dispatch included, so scheduled and
                // pending change together.
                synchronized (lock) {
                    pendingTaskHolder.scheduled = null;
                    final PendingResult pending = pendingTaskHolder.pending;
                    if (pending != null) {
                        // pending is cleared before dispatch, so a later run does not dispatch the
                        // same result again.
                        pendingTaskHolder.pending = null;
                        pendingTaskHolder.dispatch(pending);
                    }
                }
                return;
            }
            // HandlerThread.quit stops the thread's looper, and messages still queued are not
            // processed.
            case 2: {
                ((HandlerThread)this.target).quit();
                return;
            }
            case 1: {
                final PendingCallbackHolder pendingCallbackHolder = (PendingCallbackHolder)this.target;
                final Cancellable pendingCallback = pendingCallbackHolder.pendingCallback;
                if (pendingCallback != null) {
                    // The callback is cancelled with a null argument and then dropped, so a second
                    // run finds null and does nothing.
                    pendingCallback.cancel(null);
                    pendingCallbackHolder.pendingCallback = null;
                }
                return;
            }
            case 0: {
                final ExecutorBundle executorBundle = (ExecutorBundle)this.target;
                // getClass is called only for its NullPointerException on a null target, raised
                // before the task is built.
                executorBundle.getClass();
                // The bundle is wrapped in a Task of kind 4 and posted through the callback list,
                // which must be a TaskPoster or the cast fails.
                final Task task = new Task(4, executorBundle);
                ((TaskPoster)executorBundle.callbacks).post(task);
                return;
            }
        }
    }
}
