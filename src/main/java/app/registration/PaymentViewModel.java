/*
 * View model that only owns a TaggedAdapter state flow created with 13 and false.
 */
package app.registration;

import app.payment.adapter.TaggedAdapter;

import app.viewmodel.BaseViewModel;

public final class PaymentViewModel extends BaseViewModel {
    public final TaggedAdapter stateFlow = new TaggedAdapter(13, false);
}
