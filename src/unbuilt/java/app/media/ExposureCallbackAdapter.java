/*
 * One object serving four callback interfaces, where each method casts the shared target to its
 * own type and uses value. apply checks a capture result against value and then passes the result
 * on to the sequence's processor. perform forwards value to the side sheet. invoke reports to a
 * player listener and is the only method that reads kind. resolve schedules a control task on the
 * camera executor and returns a label.
 */
package app.media;

import android.hardware.camera2.TotalCaptureResult;
import android.view.View;

import app.monitor.CaptureResultCheck;
import app.task.ListenerEvent;

import async.AsyncTransform;

import capture.CaptureSequence;

import com.google.android.material.sidesheet.SideSheetBehavior;

import completion.FutureResolver;
import completion.ResultCompleter;

import executor.CameraExecutor;

import exposure.ExposureController;

import future.PendingResult;

import playback.PlaybackSession;

import player.PlayerItem;
import player.PlayerListener;
import player.PlayerState;

import tasks.ControlTask;

import util.ViewCommand;

public final class ExposureCallbackAdapter implements AsyncTransform, ViewCommand, ListenerEvent, FutureResolver {
    public final int kind;
    public final Object target;
    public final int value;

    public ExposureCallbackAdapter(int value, int kind, Object target) {
        this.kind = kind;
        this.target = target;
        this.value = value;
    }

    @Override
    public PendingResult apply(Object object) {
        TotalCaptureResult result = (TotalCaptureResult) object;
        CaptureSequence sequence = (CaptureSequence) this.target;
        sequence.control.getClass();
        // A match only sets status to MATCHED. The result goes to the processor whether or not it
        // matches.
        boolean matches = CaptureResultCheck.matchesRequest(this.value, result);
        if (matches) {
            sequence.status = CaptureSequence.MATCHED;
        }
        return sequence.processor.process(result);
    }

    @Override
    public boolean perform(View view) {
        SideSheetBehavior behavior = (SideSheetBehavior) this.target;
        // Always reports the command as handled.
        behavior.v(this.value);
        return true;
    }

    @Override
    public void invoke(Object object) {
        PlayerListener listener = (PlayerListener) object;
        // Kind 1 sends only value through onValueChanged. Any other kind sends target as a
        // PlayerItem together with value through onItemChanged.
        switch (this.kind) {
            default: {
                listener.onItemChanged((PlayerItem) this.target, this.value);
                break;
            }
            case 1: {
                PlayerState state = ((PlaybackSession) this.target).state;
                listener.onValueChanged(this.value);
            }
        }
    }

    @Override
    public Object resolve(ResultCompleter completer) {
        ExposureController controller = (ExposureController) this.target;
        controller.getClass();
        // The completer travels inside the task, so the task, not this method, settles the result.
        // The returned string is only a label, for example "setExposureCompensationIndex[-2]" for
        // value -2.
        ControlTask task = new ControlTask(controller, completer, this.value, 6);
        ((CameraExecutor) controller.executor).execute(task);
        return "setExposureCompensationIndex[" + this.value + "]";
    }
}
