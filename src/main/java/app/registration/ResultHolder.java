/*
 * View model that only owns a StateStore created with the constant 29.
 */
package app.registration;

import app.state.StateStore;

import app.viewmodel.BaseViewModel;

public final class ResultHolder extends BaseViewModel {
    public final StateStore store = new StateStore(29);
}
