/*
 * Runs a card-payment screen: it loads payment details from the URI the activity was started with,
 * collects card number, expiry date, PIN and CVV2, and submits them through PaymentViewModel.
 * Results come back as live data handled by observers. Payment info fills the header, creates the
 * SafeKeyboard and starts the countdown. Errors clear the PIN and CVV2 fields, and a result URI is
 * returned to the caller with RESULT_OK. onCreate wires the observers before calling loadPayment,
 * and onStart installs the focus, back, cancel and OTP handlers.
 */
package com.zalrodor.provider.mpg

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.lifecycle.Observer

import com.zalrodor.provider.core.ActionListener
import com.zalrodor.provider.core.ButtonProgress
import com.zalrodor.provider.core.LoadingOverlay
import com.zalrodor.provider.core.ProviderUtils
import com.zalrodor.provider.core.ViewModelLoader
import com.zalrodor.provider.core.model.ErrorInfo
import com.zalrodor.provider.mpg.model.PaymentInfo
import com.zalrodor.provider.mpg.model.PaymentRequest
import com.zalrodor.provider.mpg.views.ZVDateInputEditText
import com.zalrodor.provider.mpg.views.ZVInputEditText
import com.zalrodor.provider.mpg.views.listener.ClickableFocusListener
import com.zalrodor.safekeyboard.KeyboardCallback
import com.zalrodor.safekeyboard.SafeKeyboard
import fonts.FontLoader
import views.FontApplier

internal class ShaparakMobilePaymentActivity : AppCompatActivity() {

	/**
	 * Each invalid field gets its own error, so every problem shows at once. The request is built
	 * only when all four checks pass.
	 */
	private val payListener by lazy {
		object : ActionListener {

			override fun onAction(view: View?, action: Int) {
				// PAN is invalid when the text is empty or the view's own check rejects it. In
				// both cases takeIf yields null, which isNullOrEmpty turns into true.
				val edtPanHasInvalid = findViewById<ZVInputEditText>(R.id.edt_pan).text.takeIf { it.isNotEmpty() && findViewById<ZVInputEditText>(R.id.edt_pan).isValid() }.isNullOrEmpty()
				// The ranges are inclusive: a 4-digit PIN fails and 5 to 12 digits pass. CVV2 must
				// be 3 or 4 characters long.
				val edtPinHasInvalid = findViewById<ZVInputEditText>(R.id.edt_pin).text.length !in 5..12
				val edtCvvHasInvalid = findViewById<ZVInputEditText>(R.id.edt_cvv).text.length !in 3..4
				val edtDateHasInvalid = !findViewById<ZVDateInputEditText>(R.id.edt_date).isValid()

				if (edtPanHasInvalid)
					findViewById<ZVInputEditText>(R.id.edt_pan).setError(getString(R.string.zalrodor_sdk_mpg_invalid_pan))
				if (edtPinHasInvalid)
					findViewById<ZVInputEditText>(R.id.edt_pin).setError(getString(R.string.zalrodor_sdk_mpg_invalid_pin))
				if (edtCvvHasInvalid)
					findViewById<ZVInputEditText>(R.id.edt_cvv).setError(getString(R.string.zalrodor_sdk_mpg_invalid_cvv2))
				if (edtDateHasInvalid)
					findViewById<ZVDateInputEditText>(R.id.edt_date).setError(getString(R.string.zalrodor_sdk_mpg_invalid_date))

				if (edtPanHasInvalid || edtPinHasInvalid || edtCvvHasInvalid || edtDateHasInvalid)
					return
				val edtDate = findViewById<ZVDateInputEditText>(R.id.edt_date)
				// The token comes from tokenObserver. The PIN and CVV2 are not read from their
				// fields but from the pin and cvv properties, which keyboardCallback.onKeyInput
				// fills.
				val paymentRequest = PaymentRequest(token!!)
				paymentRequest.pin = pin!!
				paymentRequest.cvv2 = cvv!!
				paymentRequest.pan = findViewById<ZVInputEditText>(R.id.edt_pan).text
				paymentRequest.expireMonth = edtDate.month
				paymentRequest.expireYear = edtDate.year

				// The overlay stays up until errorObserver hides it or resultObserver closes the
				// screen.
				LoadingOverlay.update(findViewById<LinearLayout>(R.id.root_view) , isLoading = true)
				findViewById<ProgressBar>(R.id.progress_circular).visibility = View.VISIBLE

				viewModel?.pay(paymentRequest)
			}
		}

	}
	/**
	 * This is created in paymentObserver because it needs the payment's secretKey. Until then,
	 * every attach and close call through the safe-call operator does nothing.
	 */
	private var safeKeyboard: SafeKeyboard? = null
	/**
	 * The token is kept both in the view model and locally, because the pay and OTP requests read
	 * the local copy.
	 */
	private val tokenObserver = Observer<String> {
		viewModel?.setToken(it)
		token = it
	}
	private val keyboardCallback = object : KeyboardCallback {
		override fun onKeyAction(root: View?, keyCode: Int) {
			// Key code 5 closes the keyboard and moves focus from PIN to the date field, or from
			// CVV2 to PIN. From any other field it only closes the keyboard, and key code 6 also
			// just closes it.
			when (keyCode) {
				5 -> {
					if (findViewById<ZVInputEditText>(R.id.edt_pin).edt?.isFocused!!) {
						safeKeyboard?.close()
						findViewById<ZVDateInputEditText>(R.id.edt_date).requestFocus()
					} else if (findViewById<ZVInputEditText>(R.id.edt_cvv).edt?.isFocused!!) {
						safeKeyboard?.close()
						findViewById<ZVInputEditText>(R.id.edt_pin).requestFocus()
					} else
						safeKeyboard?.close()
				}
				6 -> {
					safeKeyboard?.close() ?: return
				}
			}

		}

		// Input arrives from the secure keyboard, so this stores whatever it reports for the PIN
		// or CVV2 view. Input for any other view is ignored.
		override fun onKeyInput(view: View?, data: String?) {
			when (view) {
				findViewById<ZVInputEditText>(R.id.edt_pin).edt -> pin = data
				findViewById<ZVInputEditText>(R.id.edt_cvv).edt -> cvv = data
			}
		}
	}
	private val focusListener = object : ClickableFocusListener{
		override fun onClickableFocusChange(v: View?, hasFocus: Boolean) {
			// After 500 ms this scrolls down by the field's bottom plus 100 pixels and focuses the
			// field again. It then attaches the secure keyboard to the field and clears focus from
			// the date and PAN inputs.
			v?.postDelayed({findViewById<ScrollView>(R.id.scrollView).smoothScrollBy(0, v.bottom + 100);v.requestFocus()}, 500)
			safeKeyboard?.attach(v as EditText, keyboardCallback)
			findViewById<ZVDateInputEditText>(R.id.edt_date).clearFocus()
			findViewById<ZVInputEditText>(R.id.edt_pan).clearFocus()
		}
	}
	/**
	 * This runs on every emission, replacing the keyboard, hiding the loading state and filling
	 * the merchant name, transaction id, PSP logo and pay button text. Paying is only possible
	 * after this, because the pay button gets its click listener here.
	 */
	private val paymentObserver = Observer<PaymentInfo> { paymentInfo ->
		safeKeyboard = SafeKeyboard(supportFragmentManager, paymentInfo.secretKey.orEmpty())

		LoadingOverlay.update(findViewById<LinearLayout>(R.id.root_view))
		findViewById<ProgressBar>(R.id.progress_circular).visibility = View.GONE

		val currency = getString(R.string.sdk_mpg_iir)
		findViewById<TextView>(R.id.txt_merchant_name).text = paymentInfo.merchant?.name
		findViewById<TextView>(R.id.txt_transaction_id).text = paymentInfo.id
		ProviderUtils.loadImage(findViewById<ImageView>(R.id.img_psp), paymentInfo.psp?.logo)
		findViewById<AppCompatButton>(R.id.btn_pay).text = ProviderUtils.formatAmount(paymentInfo.amount, currency, getString(R.string.zalrodor_sdk_mpg_payment))
		findViewById<AppCompatButton>(R.id.btn_pay).setOnClickListener(payListener)

		// The countdown observer is registered only once payment info has arrived, using the
		// remaining time it carries.
		viewModel?.startTimer(paymentInfo.remainingTime)
		viewModel?.getTimer()?.observe(this@ShaparakMobilePaymentActivity, timerObserver)
	}
	/**
	 * A null tick means time has run out, so the screen closes. Any other value is shown as the
	 * timer text.
	 */
	private val timerObserver = Observer<String?> {
		if (it == null)
			this@ShaparakMobilePaymentActivity.finish()
		else
			findViewById<TextView>(R.id.txt_timer).text = it
	}
	/**
	 * The error message is shown as a long toast, and the PIN and CVV2 fields are emptied so they
	 * must be typed again.
	 */
	private val errorObserver = Observer<ErrorInfo> {
		LoadingOverlay.update(findViewById<LinearLayout>(R.id.root_view) , isLoading = false)
		findViewById<ProgressBar>(R.id.progress_circular).visibility = View.INVISIBLE
		Toast.makeText(applicationContext, it.message, Toast.LENGTH_LONG).show()
		findViewById<ZVInputEditText>(R.id.edt_pin).clearText()
		findViewById<ZVInputEditText>(R.id.edt_cvv).clearText()
	}
	/**
	 * The URI is returned as the data of an Intent with this action string, and then the activity
	 * finishes.
	 */
	private val resultObserver = Observer<Uri> { uri ->
		setResult(Activity.RESULT_OK, Intent("com.zalrodor.provider.mpg.payment.result").setData(uri))
		finish()
	}
	private var viewModel: PaymentViewModel? = null
	private var token: String? = null
	private var pin: String? = null
	private var cvv: String? = null

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		supportActionBar?.hide()
		// FLAG_SECURE keeps the window's content out of screenshots and screen recordings.
		window.setFlags(WindowManager.LayoutParams.FLAG_SECURE,
			WindowManager.LayoutParams.FLAG_SECURE)

		// Without a data URI there is nothing to load, so the activity finishes before inflating
		// the layout.
		val uri = intent.data ?: return finish()


		setContentView(R.layout.sdk_shaparak_mpg_activity)
		FontApplier.applyTypeface(window.decorView as ViewGroup, FontLoader.getTypeface(this, 2))
		((findViewById<ZVInputEditText>(R.id.edt_pan)?.edt))?.typeface = FontLoader.getTypeface(this, 4)
		val viewModelLoader = ViewModelLoader.ViewModelLoaderFactory.create(this, PaymentViewModel::class.java)
		// The error observer is handed to the loader before the view model is taken from it.
		viewModelLoader.setErrorObserver(errorObserver)
		viewModel = viewModelLoader.getViewModel() as PaymentViewModel?
		viewModel?.getPaymentInfo()?.observe(this, paymentObserver)
		viewModel?.getToken()?.observe(this, tokenObserver)
		viewModel?.getResult()?.observe(this, resultObserver)

		// Loading starts only after the payment, token and result observers are attached.
		viewModel?.loadPayment(uri)
	}

	override fun onStart() {
		super.onStart()
		// These run on every onStart, and each assignment replaces the previous listener rather
		// than adding another one.
		findViewById<ZVInputEditText>(R.id.edt_pin).onClickableFocusChangeListener = focusListener
		findViewById<ZVInputEditText>(R.id.edt_cvv).onClickableFocusChangeListener = focusListener
		(findViewById<ZVInputEditText>(R.id.edt_pan).edt)?.setOnFocusChangeListener { v, hasFocus ->
			findViewById<ZVDateInputEditText>(R.id.edt_date).clearFocus()
			findViewById<ZVInputEditText>(R.id.edt_pin).edt?.clearFocus()
			findViewById<ZVInputEditText>(R.id.edt_cvv).edt?.clearFocus()
		}
		// Once the PAN passes validation, focus moves on to the CVV2 field.
		findViewById<ZVInputEditText>(R.id.edt_pan).onPanValidEventAction = { findViewById<ZVInputEditText>(R.id.edt_cvv).requestFocus() }
		findViewById<ZVDateInputEditText>(R.id.edt_date).setOnFocusAction { hasFocus ->
			findViewById<ZVInputEditText>(R.id.edt_pin).edt?.clearFocus()
			findViewById<ZVInputEditText>(R.id.edt_cvv).edt?.clearFocus()
			findViewById<ZVInputEditText>(R.id.edt_pan).edt?.clearFocus()
			// After 500 ms the scroll view moves down by the pay button's bottom coordinate.
			findViewById<ScrollView>(R.id.scrollView).postDelayed({
				findViewById<ScrollView>(R.id.scrollView).smoothScrollBy(0, findViewById<AppCompatButton>(R.id.btn_pay).bottom)
			}, 500)
		}
		findViewById<ImageButton>(R.id.btn_back).setOnClickListener { finish() }
		findViewById<FrameLayout>(R.id.txt_cancel).setOnClickListener { finish() }
		// A non-null tag marks an OTP cooldown in progress. Clicks are ignored until the OTP timer
		// emits null and resets the tag.
		findViewById<ButtonProgress>(R.id.btn_otp).setOnClickListener { otpButton ->
			if (otpButton.tag != null)
				return@setOnClickListener
			// Requesting an OTP needs a valid PAN and non-blank CVV2 field text. Otherwise only a
			// toast is shown.
			if (findViewById<ZVInputEditText>(R.id.edt_pan).isValid() && findViewById<ZVInputEditText>(R.id.edt_cvv).text.isNotBlank()) {
				(otpButton as ButtonProgress).showProgress()
				viewModel?.requestOtp(findViewById<ZVInputEditText>(R.id.edt_pan).text, token!!)
				// The last request's observer is still there and would answer this request too.
				viewModel?.getOtpState()?.removeObservers(this@ShaparakMobilePaymentActivity)
				viewModel?.getOtpState()?.observe(this@ShaparakMobilePaymentActivity, object : Observer<Boolean> {
					override fun onChanged(state: Boolean) {
						otpButton.hideProgress()
						// On false the tag stays null, so the button can be pressed again right
						// away.
						if (state.not()) {
							Toast.makeText(applicationContext, getString(R.string.zalrodor_sdk_mpg_err_otp), Toast.LENGTH_LONG).show()
						} else {
							Toast.makeText(applicationContext, getString(R.string.zalrodor_sdk_mpg_sent), Toast.LENGTH_LONG).show()
							// Setting the tag blocks further OTP requests until the OTP timer
							// below ends.
							otpButton.tag = true
							viewModel?.startOtpTimer()
							// Observers from an earlier cooldown are removed first, so only one of
							// them updates the button text.
							viewModel?.getOtpTimer()?.removeObservers(this@ShaparakMobilePaymentActivity)
							viewModel?.getOtpTimer()?.observe(this@ShaparakMobilePaymentActivity, object : Observer<String?> {
								override fun onChanged(timerText: String?) {
									if (timerText == null) {
										otpButton.tag = null
										otpButton.setText(getString(R.string.zalrodor_sdk_mpg_otp))
									} else
										otpButton.setText(timerText)
								}
							})
						}
		
					}
				})
			} else
				Toast.makeText(applicationContext, getString(R.string.zalrodor_sdk_mpg_err_otp_empty), Toast.LENGTH_LONG).show()
		}
	}
}
