/*
 * Timer task that emits the unit value on the owning payment socket view model's paymentFlow each
 * time it runs. The owner's onCleared cancels it.
 */
package app.registration;

import app.result.UnitValue;

import java.util.TimerTask;

public final class PingTask extends TimerTask {

    public final PaymentSocketViewModel owner;

    public PingTask(PaymentSocketViewModel paymentSocketViewModel) {
        this.owner = paymentSocketViewModel;
    }

    @Override // java.util.TimerTask, java.lang.Runnable
    public final void run() {
        this.owner.paymentFlow.emit(UnitValue.INSTANCE);
    }
}
