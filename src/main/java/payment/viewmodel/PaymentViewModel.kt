package payment.viewmodel

import app.viewmodel.BaseViewModel

/** The info form's view model; its submit (submitCouponCode) comes with the form's own issue. */
class PaymentViewModel : BaseViewModel()
