/*
 * View model that holds a PluginCallbackHandler built for the given contract with the constant 14.
 */
package app.registration;

import app.bridge.PluginCallbackHandler;

import app.contract.Contract;

import app.viewmodel.BaseViewModel;

public final class ContractViewModel extends BaseViewModel {

    public final PluginCallbackHandler api;

    public ContractViewModel(Contract contract) {
        this.api = new PluginCallbackHandler(14, contract);
    }
}
