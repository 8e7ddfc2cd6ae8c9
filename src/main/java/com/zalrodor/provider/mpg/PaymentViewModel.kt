package com.zalrodor.provider.mpg

import android.net.Uri
import android.os.CountDownTimer
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.json.fromJson
import app.json.toJson
import app.network.ApiClient
import com.google.gson.JsonObject
import com.zalrodor.provider.core.ViewModelLoader
import com.zalrodor.provider.core.model.ErrorInfo
import com.zalrodor.provider.core.network.methods.Post
import com.zalrodor.provider.mpg.model.PaymentInfo
import com.zalrodor.provider.mpg.model.PaymentRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import livedata.LiveEvent
import com.zalrodor.provider.core.network.BaseRequest

/** The card entry screen's state: the payment's info, its countdown, the OTP request and pay. */
class PaymentViewModel : ViewModel(), ViewModelLoader.ErrorSource {

    private val paymentInfo = LiveEvent<PaymentInfo>()
    private val token = LiveEvent<String>()
    private val result = LiveEvent<Uri>()
    private val timer = LiveEvent<String?>()
    private val otpState = LiveEvent<Boolean>()
    private val otpTimer = LiveEvent<String?>()
    override val error = LiveEvent<ErrorInfo>()
    private var currentToken: String? = null
    private var countdown: CountDownTimer? = null
    private var otpCountdown: CountDownTimer? = null

    fun getPaymentInfo(): LiveData<PaymentInfo> = paymentInfo
    fun getToken(): LiveData<String> = token
    fun setToken(value: String) {
        currentToken = value
    }
    fun getResult(): LiveData<Uri> = result
    fun getTimer(): LiveData<String?> = timer
    fun getOtpState(): LiveData<Boolean> = otpState
    fun getOtpTimer(): LiveData<String?> = otpTimer

    /** Asks the server for the payment behind the payment [uri]. */
    fun loadPayment(uri: Uri) = send(BaseRequest("${ApiClient.baseUrl}/mpg/v1/payment?uri=${Uri.encode(uri.toString())}")) {
        val info = it.fromJson(PaymentInfo::class.java)
        paymentInfo.postValue(info)
        token.postValue(info.token)
    }

    fun pay(request: PaymentRequest) = send(Post("${ApiClient.baseUrl}/mpg/v1/pay", request.toJson())) {
        result.postValue(Uri.parse(it.fromJson(JsonObject::class.java)["result"].asString))
    }

    /** Asks for a one-time password for the card; the state tells whether it was sent. */
    fun requestOtp(pan: String, token: String) =
        send(Post("${ApiClient.baseUrl}/mpg/v1/otp", mapOf("pan" to pan, "token" to token).toJson()),
            { otpState.postValue(false) }) { otpState.postValue(true) }

    /** Counts the payment's [expiration] seconds down as "mm:ss"; null when the time is up. */
    fun startTimer(expiration: Int) {
        countdown?.cancel()
        countdown = countDown(expiration, timer)
    }

    /** Counts two minutes down before another OTP may be asked for; null at the end. */
    fun startOtpTimer() {
        otpCountdown?.cancel()
        otpCountdown = countDown(120, otpTimer)
    }

    override fun onCleared() {
        countdown?.cancel()
        otpCountdown?.cancel()
    }

    private fun countDown(seconds: Int, target: LiveEvent<String?>) = object : CountDownTimer(seconds * 1000L, 1000L) {
        override fun onTick(left: Long) {
            target.value = "%02d:%02d".format(left / 60000, left / 1000 % 60)
        }

        override fun onFinish() {
            target.value = null
        }
    }.start()

    /** Sends [request] through the app's client: a 2xx body goes to [onAnswer], anything else is an error. */
    private fun send(request: BaseRequest, onError: (ErrorInfo) -> Unit = { error.postValue(it) }, onAnswer: (String) -> Unit) {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val response = ApiClient(16).execute(request)
                val body = response.body()?.string().orEmpty()
                if (response.isSuccessful) onAnswer(body)
                else onError(body.fromJson(ErrorInfo::class.java) as ErrorInfo? ?: ErrorInfo(response.message()))
            } catch (e: Exception) {
                onError(ErrorInfo(e.message))
            }
        }
    }
}
