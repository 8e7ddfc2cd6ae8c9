package com.zalrodor.provider.mpg

/** The states that the gateway pipeline (payment.PaymentViewModel.startPipeline) reports to its screen. */
enum class ActionDataModel {
    /** The pipeline has started. */
    Loading,
    /** The device is online but the payment server can't be reached. */
    Domain,
    /** The device has no network. */
    Internet,
    /** The server knows the uri's token and this device's access key: go on to the payment. */
    Token,
    /** The server handed out a new access key for this device to save. */
    NeedLogin,
    /** The uri's token has not been activated with a card yet. */
    NeedFirstActivation,
    /** Nothing to do: no token, or the server rejected it. */
    NoAction
}
