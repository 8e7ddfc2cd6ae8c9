/*
 * Packs a kind code, a target object and an int value so that a chosen action can run later as a
 * Runnable. run casts target to the type that its kind expects, so a mismatched kind and target
 * fail with ClassCastException. Depending on the kind, value serves as an index, state code, flag
 * mask or size. Case 0 is empty and falls through to the side sheet code after the switch. Any
 * kind with no case, such as 10 or a negative number, goes to the IndexReceiver branch.
 */
package app.media;

import analytics.EventCollector;

import android.os.Looper;
import android.view.View;

import app.bridge.ChannelAdapter;
import app.dispatch2.RecordingHandle;
import app.dispatch2.SdkSettings;
import app.dispatch2.SourceTimeout;
import app.monitor.IndexConsumer;
import app.monitor.SurfaceHandle;

import audiostream.ConfigStore;

import capture.SessionController;
import capture.TextUtil;

import channel.MessageChannel;

import codec.CodecEncoder;
import codec.FrameInput;

import com.google.android.material.sidesheet.SideSheetBehavior;

import events.IndexedEvent;

import focus.FocusRequestHolder;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.Future;

import logging.Logger;

import playback.PlaybackEngine;
import playback.RendererOutput;

import queue.StateQueue;

import session.StateHolder;

import states.StateNames;

import system.SystemChannel;

import util.DeviceInfo;
import util.HandlerWrapper;

import webview.StateUpdate;

import widget.IndexReceiver;

// Runs one of several deferred actions, picked by kind, on target with value.
public final class DispatchRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final int value;

    /**
     * The arguments come as value, kind, target, unlike the field order.
     */
    public DispatchRunnable(int value, int kind, Object target) {
        this.kind = kind;
        this.target = target;
        this.value = value;
    }

    @Override
    public final void run() {
        // default is written first, but it only runs for kinds that no case matches.
        switch (this.kind) {
            default: {
                ((IndexReceiver) this.target).receive(this.value);
                return;
            }
            case 9: {
                // Kind 9: target is a set of sessions and value is a state code.
                AbstractCollection sessions = (LinkedHashSet) this.target;
                int state = this.value;
                for (SessionController session : (AbstractCollection<SessionController>) sessions) {
                    if (state == 5) {
                        Object lock = session.lock;
                        // Only for state 5: under the session's lock, an open session with a
                        // non-null surface list closes every surface in it. For any other state,
                        // only getClass runs, which throws NullPointerException if the set holds a
                        // null.
                        synchronized (lock) {
                            if (session.isOpen() && session.surfaces != null) {
                                session.log("Close DeferrableSurfaces for CameraDevice error.");
                                for (SurfaceHandle surface : (ArrayList<SurfaceHandle>) session.surfaces) {
                                    surface.close();
                                }
                            }
                            continue;
                        }
                    }
                    session.getClass();
                }
                return;
            }
            case 8: {
                ((IndexConsumer) this.target).accept(this.value);
                return;
            }
            case 7: {
                StateHolder holder = (StateHolder) this.target;
                holder.getClass();
                String description = DeviceInfo.description;
                // Kind 7: value is an index that is posted to the player's state queue as a
                // StateUpdate with type 3.
                StateQueue queue = holder.controller.player.stateQueue;
                int index = this.value;
                StateUpdate update = new StateUpdate(index, 3);
                queue.getClass();
                // Looper.myLooper() is null on a thread without a looper. checkState therefore
                // gets true only when this runs on the queue handler's own looper thread.
                SheetDelegate.checkState(Looper.myLooper() == ((HandlerWrapper) queue.handlerWrapper).handler.getLooper());
                // pendingCount is raised before the update is posted, so the count already
                // includes this update when the posted task runs.
                queue.pendingCount++;
                queue.post(new io.sentry.cache.f_2(11, queue, update));
                Integer lastValue = (Integer) queue.lastValue;
                queue.update(index);
                return;
            }
            case 6: {
                PlaybackEngine engine = (PlaybackEngine) this.target;
                ((RendererOutput) engine.renderers[this.value].output).reset();
                EventCollector collector = engine.collector;
                collector.dispatch(collector.currentEventTime(), 1033, new IndexedEvent(24));
                return;
            }
            case 5: {
                ((FocusRequestHolder) this.target).listener.onAudioFocusChange(this.value);
                return;
            }
            case 4: {
                // The fullscreen flag of value picks the payload: clear sends true and set sends
                // false.
                int flags = View.SYSTEM_UI_FLAG_FULLSCREEN & this.value;
                // For example, value 0x404 masked with SYSTEM_UI_FLAG_FULLSCREEN (0x4) gives 4,
                // which is nonzero, so false is sent.
                SystemChannel channel = ((io.flutter.plugin.platform.d_2) this.target).b;
                if (flags == 0) {
                    ChannelAdapter adapter = (ChannelAdapter) channel.adapter;
                    adapter.getClass();
                    List list = Arrays.asList(new Boolean[]{Boolean.TRUE});
                    ((MessageChannel) adapter.channel).invoke("SystemChrome.systemUIChange", list, null);
                    return;
                }
                ChannelAdapter adapter = (ChannelAdapter) channel.adapter;
                adapter.getClass();
                List list = Arrays.asList(new Boolean[]{Boolean.FALSE});
                ((MessageChannel) adapter.channel).invoke("SystemChrome.systemUIChange", list, null);
                return;
            }
            case 3: {
                // Kind 3: value is an encoder input index. After a reset, the index is dropped
                // with only a warning.
                FrameInput input = (FrameInput) this.target;
                boolean wasReset = input.wasReset;
                CodecEncoder encoder = input.encoder;
                if (wasReset) {
                    Logger.warn(encoder.tag, "Receives input frame after codec is reset.");
                    return;
                }
                // Ordinals 0, 7 and 8 drop the index silently. Ordinals 1 through 6 fall through
                // to queue it. Any other ordinal throws IllegalStateException naming the state.
                switch (TextUtil.ordinalOf(encoder.state)) {
                    default: {
                        throw new IllegalStateException("Unknown state: ".concat(StateNames.encoderStateName(encoder.state)));
                    }
                    case 8:
                    case 7:
                    case 0: {
                        return;
                    }
                    case 6:
                    case 5:
                    case 4:
                    case 3:
                    case 2:
                    case 1:
                }
                // The index is queued before processInput runs, so the free index is already
                // available when input processing starts.
                encoder.freeInputIndices.offer(this.value);
                encoder.processInput();
                return;
            }
            case 2: {
                ConfigStore store = (ConfigStore) this.target;
                int previous = store.bufferSize;
                int requested = this.value;
                // A request equal to the current size changes nothing and logs nothing.
                if (previous == requested) return;
                int frameSize = store.frameSize;
                // Integer division rounds the size down to whole frames. For example, requested
                // 1000 with frameSize 6 gives 1000 / 6 = 166, and 166 * 6 = 996. A frameSize of 0
                // throws ArithmeticException.
                store.bufferSize = requested / frameSize * frameSize;
                Logger.debug("BufferedAudioStream",
                        TextUtil.startWith(previous, "Update buffer size from ", " to ").append(store.bufferSize).toString());
                return;
            }
            case 1: {
                SdkSettings recorder = (SdkSettings) this.target;
                int previous = recorder.sourceState;
                int state = this.value;
                // The new state is stored before the comparison, so a repeated state is still
                // written and only logged.
                recorder.sourceState = state;
                if (previous == state) {
                    Logger.debug("Recorder", "Video source transitions to the same state: ".concat(StateNames.sourceStateName(state)));
                    return;
                }
                Logger.debug("Recorder", "Video source has transitioned to state: ".concat(StateNames.sourceStateName(state)));
                // State 3 without an active recording: the source timeout is cancelled at most
                // once, guarded by its done flag, then cleared, and update(false) runs. With an
                // active recording, stopPending is set instead, and the current recording, if
                // open, is finished with code 4.
                if (state == 3) {
                    if (recorder.activeRecording == null) {
                        SourceTimeout timeout = recorder.sourceTimeout;
                        if (timeout != null) {
                            if (!timeout.done) {
                                timeout.done = true;
                                Future future = timeout.future;
                                if (future != null) {
                                    future.cancel(false);
                                    timeout.future = null;
                                }
                            }
                            recorder.sourceTimeout = null;
                        }
                        recorder.update(false);
                        return;
                    }
                    recorder.stopPending = true;
                    RecordingHandle recording = recorder.currentRecording;
                    if (recording != null && !recording.closed) {
                        recorder.finish(recording, 4, null);
                    }
                    return;
                }
                // State 2: Future.cancel(false) returns false when the future has already
                // completed or been cancelled. In that case the encoder is left alone. Otherwise a
                // non-null encoder is released.
                if (state != 2) return;
                Future future = recorder.sourceFuture;
                if (future == null || !future.cancel(false)) return;
                CodecEncoder encoder = recorder.encoder;
                if (encoder == null) return;
                SdkSettings.releaseEncoder(encoder);
                return;
            }
            case 0:
        }
        // Reached only by kind 0. When p yields no view, nothing happens. Otherwise y receives the
        // view and value with false.
        SideSheetBehavior behavior = (SideSheetBehavior) this.target;
        View view = (View) behavior.p.get();
        if (view == null) return;
        behavior.y(view, this.value, false);
    }

    public DispatchRunnable(PlaybackEngine engine, int index, boolean flag) {
        // Fixes kind 6, so run resets the output of renderer index on this engine.
        this.kind = 6;
        this.target = engine;
        this.value = index;
    }
}
