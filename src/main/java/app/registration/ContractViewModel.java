/*
 * View model that holds a PluginCallbackHandler built for the given contract with the constant 14.
 */
package app.registration;

import app.bridge.PluginCallbackHandler;

import contract.Contract;

import app.payment2.MerchantAuthority;
import app.viewmodel.BaseViewModel;

import android.net.Uri;
import android.os.Bundle;

import kotlin.Result;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import livedata.LiveEvent;

import payment.sdk.PaymentMethod;

public final class ContractViewModel extends BaseViewModel {

    public final PluginCallbackHandler api;

    /** The contract of the last request. */
    public Contract contract;
    /** Set by the sheet: shows or hides its loading. */
    public Function1<? super Boolean, Unit> onResult;
    /** The payment's methods bundle ("type", "EXTRA_SERIALIZED_OBJECT", "EXTRA_DEFAULT_PAYMENT_METHOD"), or the server's error. */
    public final LiveEvent<Result<Object>> paymentMethods = new LiveEvent<>();
    /** The header bundle: merchant, description, authority or SKU id, amount. */
    public final LiveEvent<Bundle> headerEvent = new LiveEvent<>();
    public final LiveEvent<Result<Object>> receiptEvent = new LiveEvent<>();
    public final LiveEvent<PaymentMethod> paymentEvent = new LiveEvent<>();
    public final LiveEvent<Object> closeEvent = new LiveEvent<>();

    public ContractViewModel() {
        this(null);
    }

    public ContractViewModel(Contract contract) {
        this.contract = contract;
        this.api = new PluginCallbackHandler(14, contract);
    }

    /** Asks the server for the purchase's payment, with the contract's token, and posts the header and the methods. */
    public void contractRequest(Contract contract, MerchantAuthority purchase) {
        this.contract = contract;
        api.contractRequest(this, contract, purchase);
    }

    /** Sends a provider's result (its action and uri) to the server; the payment result comes on receiptEvent. */
    public void sendResultToServer(String action, Uri uri) {
        api.sendResult(this, action, uri);
    }

    /** Loads the contract's wallets from the server and posts them (a Result of Wallet[]) on event. */
    public void loadContract(LiveEvent<Object> event) {
        api.loadContract(event);
    }

    /** Pays the authority from the contract's wallet; the server's answer (or its failure) comes on event. */
    public void contractPayment(LiveEvent<Result<String>> event, Integer walletId, String authority) {
        api.contractPayment(event, walletId, authority);
    }
}
