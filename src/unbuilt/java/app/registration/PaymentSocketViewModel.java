/*
 * View model that keeps a WebSocket connection for a payment session and turns socket traffic into
 * one-shot UI events. connect builds the socket client, configures it with fixed timeouts and
 * automatic reconnection, and starts it. The RetryAction listener, notifyPaymentRequest and
 * emitResult then publish on the event fields. onCleared cancels the ping task and hands the
 * client to a ClientRunnable on a new thread. The socket client, ping task and listener are
 * mutable fields shared by these methods.
 */
package app.registration;

import app.bus.EventBus;

import app.contract.Contract;

import app.holder.ListenerHolder;

import app.lifecycle.LifecycleEvent;
import app.lifecycle.LifecycleListener;
import app.lifecycle.SingleLiveEvent;

import app.payment.adapter.TaggedAdapter;

import app.request.PaymentRequest;

import app.result.Failure;
import app.result.Result;

import app.viewmodel.BaseViewModel;

import app.websocket.SocketClient;

import app.worker.ClientRunnable;

import measurement.CallbackDispatcher;

import payment.sdk.ItemsModel;
import payment.sdk.SkuModel;

import webview.RetryAction;

import android.os.Bundle;

import java.net.URISyntaxException;

public final class PaymentSocketViewModel extends BaseViewModel {

    public final SingleLiveEvent errorFlow = new SingleLiveEvent();
    public final SingleLiveEvent messageFlow = new SingleLiveEvent();
    public final TaggedAdapter stateHolder = new TaggedAdapter(13, false);
    public final SingleLiveEvent connectedState = new SingleLiveEvent();
    public final SingleLiveEvent closeFlow = new SingleLiveEvent();
    public final SingleLiveEvent paymentFlow = new SingleLiveEvent();
    public CallbackDispatcher listener;
    public Contract session;
    public PingTask pingTask;
    public SocketClient socketClient;

    /**
     * Each setting is applied under the client's lock and only while the client is not running.
     * All configuration must therefore happen before the last block, which marks the client
     * running and starts the worker thread.
     */
    public static final void connect(PaymentSocketViewModel paymentSocketViewModel, String url) throws URISyntaxException {
        // Dereferences the view model, so a null argument fails here with NullPointerException.
        paymentSocketViewModel.getClass();
        SocketClient client = new SocketClient(url);
        paymentSocketViewModel.socketClient = client;
        client.listener = new RetryAction(7, paymentSocketViewModel);
        synchronized (client.lock) {
            if (client.running) {
                throw new IllegalStateException("Cannot set connect timeout while WebSocketClient is running");
            }
            client.connectTimeout = 10000;
        }
        synchronized (client.lock) {
            if (client.running) {
                throw new IllegalStateException("Cannot set read timeout while WebSocketClient is running");
            }
            client.readTimeout = 60000;
        }
        synchronized (client.lock) {
            if (client.running) {
                throw new IllegalStateException("Cannot enable automatic reconnection while WebSocketClient is running");
            }
            client.autoReconnect = true;
            client.reconnectDelay = 5000L;
        }
        // Checking and setting running inside one lock means each client starts at most once. A
        // second start throws.
        synchronized (client.lock) {
            if (!client.running) {
                client.running = true;
                new Thread(new ClientRunnable(client, 0)).start();
            } else {
                throw new IllegalStateException("WebSocketClient is not reusable");
            }
        }
    }

    /**
     * Packs the amount, the description, and either the authority (for ItemsModel) or the SKU id
     * (for SkuModel) into a bundle and emits it on connectedState. Merchant name and avatar are
     * always null, and any other request type emits an empty bundle.
     */
    public static final void notifyPaymentRequest(PaymentSocketViewModel paymentSocketViewModel, PaymentRequest request) {
        paymentSocketViewModel.getClass();
        Bundle bundle = new Bundle();
        if (request instanceof ItemsModel) {
            ItemsModel itemsModel = (ItemsModel) request;
            bundle.putLong("EXTRA_AMOUNT", itemsModel.getAmount());
            bundle.putString("EXTRA_MERCHANT_NAME", null);
            bundle.putString("EXTRA_MERCHANT_AVATAR", null);
            bundle.putString("EXTRA_DESCRIPTION", itemsModel.getDescription());
            bundle.putString("EXTRA_AUTHORITY", itemsModel.getAuthority());
        } else if (request instanceof SkuModel) {
            SkuModel skuModel = (SkuModel) request;
            bundle.putLong("EXTRA_AMOUNT", skuModel.getPrice());
            bundle.putString("EXTRA_SKU_ID", skuModel.getSkuId());
            bundle.putString("EXTRA_MERCHANT_NAME", null);
            bundle.putString("EXTRA_MERCHANT_AVATAR", null);
            bundle.putString("EXTRA_DESCRIPTION", skuModel.getDescription());
        }
        paymentSocketViewModel.connectedState.emit(bundle);
    }

    @Override
    public final void onCleared() {
        // A null pingTask means there is nothing to cancel.
        PingTask pingTask = this.pingTask;
        if (pingTask != null) {
            pingTask.cancel();
        }
        SocketClient client = this.socketClient;
        if (client != null) {
            // Runs the client action on a new thread rather than the caller's thread.
            new Thread(new ClientRunnable(client, 2)).start();
        }
        // Clearing the listener keeps it from being reached after the view model is cleared.
        this.listener = null;
    }

    /**
     * Every value goes to messageFlow wrapped in a Result. Only values that are not a Failure are
     * also delivered as a LifecycleEvent, and only when EventBus has a current holder and that
     * holder has a listener.
     */
    public final void emitResult(Object message) {
        Result result = new Result(message);
        this.messageFlow.emit(result);
        boolean isFailure = message instanceof Failure;
        if (!isFailure) {
            ListenerHolder holder = EventBus.current;
            if (holder != null) {
                Object value = isFailure ? null : message;
                LifecycleEvent event = new LifecycleEvent(value);
                LifecycleListener eventListener = (LifecycleListener) holder.listener;
                if (eventListener != null) {
                    eventListener.onEvent(event);
                }
            }
        }
    }
}
