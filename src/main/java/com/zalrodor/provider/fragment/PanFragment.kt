/*
 * Activates a payment token with a card number. The button posts the token from the launching
 * intent's uri, together with the typed number, to the activation endpoint. On a 2xx answer it
 * relaunches the same intent and finishes, so the gateway runs again with the token now activated.
 */
package com.zalrodor.provider.fragment

import android.os.Bundle
import android.view.View
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import app.network.ApiClient
import app.json.toJson
import com.zalrodor.provider.R
import com.zalrodor.provider.core.network.methods.Post
import java.io.IOException
import kotlinx.coroutines.launch

/**
 * The gateway's first-activation screen: the card number activates the uri's token on the server,
 * then the gateway starts again with the same uri.
 */
class PanFragment : Fragment(R.layout.fragment_pan) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val pan = view.findViewById<EditText>(R.id.input_pan)
        view.findViewById<View>(R.id.btn_activate).setOnClickListener {
            val activity = requireActivity()
            val token = activity.intent.data?.getQueryParameter("token")
            val body = mapOf("token" to token, "pan" to pan.text.toString()).toJson()
            lifecycleScope.launch {
                val activated = try {
                    // use closes the response after its status is read. Any non-2xx answer counts
                    // as a failure, just like a network error.
                    ApiClient(16).execute(Post("${ApiClient.baseUrl}/mpg/activate", body)).use { it.isSuccessful }
                } catch (e: IOException) {
                    false
                }
                if (!activated) return@launch pan.setError(getString(R.string.gateway_activation_failed))
                activity.startActivity(activity.intent)
                activity.finish()
            }
        }
    }

    companion object {
        fun getInstance() = PanFragment()
    }
}
