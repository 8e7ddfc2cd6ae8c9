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
import com.zalrodor.provider.mpg.R.id as ViewIds
import com.zalrodor.provider.mpg.R.layout as LayoutIds
import com.zalrodor.provider.mpg.R.string as StringIds
import fonts.FontLoader
import views.FontApplier

internal class ShaparakMobilePaymentActivity : AppCompatActivity() {

	private val payListener by lazy {
		object : ActionListener {

			override fun onAction(view: View?, action: Int) {
				val edtPanHasInvalid = findViewById<ZVInputEditText>(ViewIds.edt_pan).text.takeIf { it.isNotEmpty() && findViewById<ZVInputEditText>(ViewIds.edt_pan).isValid() }.isNullOrEmpty()
				val edtPinHasInvalid = findViewById<ZVInputEditText>(ViewIds.edt_pin).text.length !in 5..12
				val edtCvvHasInvalid = findViewById<ZVInputEditText>(ViewIds.edt_cvv).text.length !in 3..4
				val edtDateHasInvalid = !findViewById<ZVDateInputEditText>(ViewIds.edt_date).isValid()

				if (edtPanHasInvalid)
					findViewById<ZVInputEditText>(ViewIds.edt_pan).setError(getString(StringIds.zalrodor_sdk_mpg_invalid_pan))
				if (edtPinHasInvalid)
					findViewById<ZVInputEditText>(ViewIds.edt_pin).setError(getString(StringIds.zalrodor_sdk_mpg_invalid_pin))
				if (edtCvvHasInvalid)
					findViewById<ZVInputEditText>(ViewIds.edt_cvv).setError(getString(StringIds.zalrodor_sdk_mpg_invalid_cvv2))
				if (edtDateHasInvalid)
					findViewById<ZVDateInputEditText>(ViewIds.edt_date).setError(getString(StringIds.zalrodor_sdk_mpg_invalid_date))

				if (edtPanHasInvalid || edtPinHasInvalid || edtCvvHasInvalid || edtDateHasInvalid)
					return
				val edtDate = findViewById<ZVDateInputEditText>(ViewIds.edt_date)
				val paymentRequest = PaymentRequest(token!!)
				paymentRequest.pin = pin!!
				paymentRequest.cvv2 = cvv!!
				paymentRequest.pan = findViewById<ZVInputEditText>(ViewIds.edt_pan).text
				paymentRequest.expireMonth = edtDate.month
				paymentRequest.expireYear = edtDate.year

				LoadingOverlay.update(findViewById<LinearLayout>(ViewIds.root_view) , isLoading = true)
				findViewById<ProgressBar>(ViewIds.progress_circular).visibility = View.VISIBLE

				viewModel?.pay(paymentRequest)
			}
		}

	}
	private var safeKeyboard: SafeKeyboard? = null
	private val tokenObserver = Observer<String> {
		viewModel?.setToken(it)
		token = it
	}
	private val keyboardCallback = object : KeyboardCallback {
		override fun onKeyAction(root: View?, keyCode: Int) {
			when (keyCode) {
				5 -> {
					if (findViewById<ZVInputEditText>(ViewIds.edt_pin).edt?.isFocused!!) {
						safeKeyboard?.close()
						findViewById<ZVDateInputEditText>(ViewIds.edt_date).requestFocus()
					} else if (findViewById<ZVInputEditText>(ViewIds.edt_cvv).edt?.isFocused!!) {
						safeKeyboard?.close()
						findViewById<ZVInputEditText>(ViewIds.edt_pin).requestFocus()
					} else
						safeKeyboard?.close()
				}
				6 -> {
					safeKeyboard?.close() ?: return
				}
			}

		}

		override fun onKeyInput(view: View?, data: String?) {
			when (view) {
				findViewById<ZVInputEditText>(ViewIds.edt_pin).edt -> pin = data
				findViewById<ZVInputEditText>(ViewIds.edt_cvv).edt -> cvv = data
			}
		}
	}
	private val focusListener = object : ClickableFocusListener{
		override fun onClickableFocusChange(v: View?, hasFocus: Boolean) {
			v?.postDelayed({findViewById<ScrollView>(ViewIds.scrollView).smoothScrollBy(0, v.bottom + 100);v.requestFocus()}, 500)
			safeKeyboard?.attach(v as EditText, keyboardCallback)
			findViewById<ZVDateInputEditText>(ViewIds.edt_date).clearFocus()
			findViewById<ZVInputEditText>(ViewIds.edt_pan).clearFocus()
		}
	}
	private val paymentObserver = Observer<PaymentInfo> { paymentInfo ->
		safeKeyboard = SafeKeyboard(supportFragmentManager, paymentInfo.secretKey.orEmpty())

		LoadingOverlay.update(findViewById<LinearLayout>(ViewIds.root_view))
		findViewById<ProgressBar>(ViewIds.progress_circular).visibility = View.GONE

		val shaparakTitle = getString(StringIds.sdk_mpg_iir)
		findViewById<TextView>(ViewIds.txt_merchant_name).text = paymentInfo.merchant?.name
		findViewById<TextView>(ViewIds.txt_transaction_id).text = paymentInfo.id
		ProviderUtils.loadImage(findViewById<ImageView>(ViewIds.img_psp), paymentInfo.psp?.logo)
		findViewById<AppCompatButton>(ViewIds.btn_pay).text = ProviderUtils.formatAmount(paymentInfo.amount, shaparakTitle, getString(StringIds.zalrodor_sdk_mpg_payment))
		findViewById<AppCompatButton>(ViewIds.btn_pay).setOnClickListener(payListener)

		viewModel?.startTimer(paymentInfo.remainingTime)
		viewModel?.getTimer()?.observe(this@ShaparakMobilePaymentActivity, timerObserver)
	}
	private val timerObserver = Observer<String?> {
		if (it == null)
			this@ShaparakMobilePaymentActivity.finish()
		else
			findViewById<TextView>(ViewIds.txt_timer).text = it
	}
	private val errorObserver = Observer<ErrorInfo> {
		LoadingOverlay.update(findViewById<LinearLayout>(ViewIds.root_view) , isLoading = false)
		findViewById<ProgressBar>(ViewIds.progress_circular).visibility = View.INVISIBLE
		Toast.makeText(applicationContext, it.message, Toast.LENGTH_LONG).show()
		findViewById<ZVInputEditText>(ViewIds.edt_pin).clearText()
		findViewById<ZVInputEditText>(ViewIds.edt_cvv).clearText()
	}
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
		window.setFlags(WindowManager.LayoutParams.FLAG_SECURE,
			WindowManager.LayoutParams.FLAG_SECURE)

		val uri = intent.data ?: return finish()


		setContentView(LayoutIds.sdk_shaparak_mpg_activity)
		FontApplier.applyTypeface(window.decorView as ViewGroup, FontLoader.getTypeface(this, 2))
		((findViewById<ZVInputEditText>(ViewIds.edt_pan)?.edt))?.typeface = FontLoader.getTypeface(this, 4)
		val viewModelLoader = ViewModelLoader.ViewModelLoaderFactory.create(this, PaymentViewModel::class.java)
		viewModelLoader.setErrorObserver(errorObserver)
		viewModel = viewModelLoader.getViewModel() as PaymentViewModel?
		viewModel?.getPaymentInfo()?.observe(this, paymentObserver)
		viewModel?.getToken()?.observe(this, tokenObserver)
		viewModel?.getResult()?.observe(this, resultObserver)

		viewModel?.loadPayment(uri)
	}

	override fun onStart() {
		super.onStart()
		findViewById<ZVInputEditText>(ViewIds.edt_pin).onClickableFocusChangeListener = focusListener
		findViewById<ZVInputEditText>(ViewIds.edt_cvv).onClickableFocusChangeListener = focusListener
		(findViewById<ZVInputEditText>(ViewIds.edt_pan).edt)?.setOnFocusChangeListener { v, hasFocus ->
			findViewById<ZVDateInputEditText>(ViewIds.edt_date).clearFocus()
			findViewById<ZVInputEditText>(ViewIds.edt_pin).edt?.clearFocus()
			findViewById<ZVInputEditText>(ViewIds.edt_cvv).edt?.clearFocus()
		}
		findViewById<ZVInputEditText>(ViewIds.edt_pan).onPanValidEventAction = { findViewById<ZVInputEditText>(ViewIds.edt_cvv).requestFocus() }
		findViewById<ZVDateInputEditText>(ViewIds.edt_date).setOnFocusAction { hasFocus ->
			findViewById<ZVInputEditText>(ViewIds.edt_pin).edt?.clearFocus()
			findViewById<ZVInputEditText>(ViewIds.edt_cvv).edt?.clearFocus()
			findViewById<ZVInputEditText>(ViewIds.edt_pan).edt?.clearFocus()
			findViewById<ScrollView>(ViewIds.scrollView).postDelayed({
				findViewById<ScrollView>(ViewIds.scrollView).smoothScrollBy(0, findViewById<AppCompatButton>(ViewIds.btn_pay).bottom)
			}, 500)
		}
		findViewById<ImageButton>(ViewIds.btn_back).setOnClickListener { finish() }
		findViewById<FrameLayout>(ViewIds.txt_cancel).setOnClickListener { finish() }
		findViewById<ButtonProgress>(ViewIds.btn_otp).setOnClickListener { otpTv ->
			if (otpTv.tag != null)
				return@setOnClickListener
			if (findViewById<ZVInputEditText>(ViewIds.edt_pan).isValid() && findViewById<ZVInputEditText>(ViewIds.edt_cvv).text.isNotBlank()) {
				(otpTv as ButtonProgress).showProgress()
				viewModel?.requestOtp(findViewById<ZVInputEditText>(ViewIds.edt_pan).text, token!!)
				// The last request's observer is still there and would answer this request too.
				viewModel?.getOtpState()?.removeObservers(this@ShaparakMobilePaymentActivity)
				viewModel?.getOtpState()?.observe(this@ShaparakMobilePaymentActivity, object : Observer<Boolean> {
					override fun onChanged(state: Boolean) {
						(otpTv as ButtonProgress).hideProgress()
						if (state.not()) {
							Toast.makeText(applicationContext, getString(StringIds.zalrodor_sdk_mpg_err_otp), Toast.LENGTH_LONG).show()
						} else {
							Toast.makeText(applicationContext, getString(StringIds.zalrodor_sdk_mpg_sent), Toast.LENGTH_LONG).show()
							otpTv.tag = true
							viewModel?.startOtpTimer()
							viewModel?.getOtpTimer()?.removeObservers(this@ShaparakMobilePaymentActivity)
							viewModel?.getOtpTimer()?.observe(this@ShaparakMobilePaymentActivity, object : Observer<String?> {
								override fun onChanged(timerText: String?) {
									if (timerText == null) {
										otpTv.tag = null
										otpTv.setText(getString(StringIds.zalrodor_sdk_mpg_otp))
									} else
										otpTv.setText(timerText)
								}
							})
						}
		
					}
				})
			} else
				Toast.makeText(applicationContext, getString(StringIds.zalrodor_sdk_mpg_err_otp_empty), Toast.LENGTH_LONG).show()
		}
	}
}
