/*
 * Runs the gateway's start check: with a network, it posts the uri's token and any stored access
 * key to the server and turns the answer into an action state for the screen. A "need_login"
 * answer's access key is held in memory until saveAccessKey writes it to private preferences, and
 * the next run sends it.
 */
package payment

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import app.network.ApiClient
import app.json.fromJson
import app.json.toJson
import com.google.gson.JsonObject
import com.zalrodor.provider.core.network.methods.Post
import com.zalrodor.provider.mpg.ActionDataModel
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import livedata.LiveEvent

/**
 * The gateway pipeline: checks the network, then asks the payment server what the uri's token
 * needs on this device (first activation, a login with a new access key, or nothing more).
 */
class PaymentViewModel(application: Application) : AndroidViewModel(application) {

    private val preferences = application.getSharedPreferences("mpg", Context.MODE_PRIVATE)

    /** The access key of the server's last "need_login" answer. */
    private var accessKey: String? = null

    suspend fun startPipeline(data: Uri?, actionState: LiveEvent<ActionDataModel>) {
        actionState.postValue(ActionDataModel.Loading)
        val connectivity = getApplication<Application>().getSystemService(ConnectivityManager::class.java)
        // With no connected network the pipeline stops at the Internet state and makes no request.
        if (connectivity.activeNetworkInfo?.isConnected != true) return actionState.postValue(ActionDataModel.Internet)
        // No uri, or a uri without a token query parameter, ends with NoAction.
        val token = data?.getQueryParameter("token") ?: return actionState.postValue(ActionDataModel.NoAction)
        val body = mapOf("token" to token, "access_key" to preferences.getString(ACCESS_KEY, null)).toJson()
        val answer = try {
            ApiClient(16).execute(Post("${ApiClient.baseUrl}/mpg/pipeline", body)).use { it.body()?.string() }
        } catch (e: IOException) {
            // Only I/O failures map to Domain; other exceptions reach the caller.
            return actionState.postValue(ActionDataModel.Domain)
        }
        // An unreadable body gives null here and so NoAction, the same as an unknown state.
        val json = runCatching { answer?.fromJson(JsonObject::class.java) }.getOrNull()
        val state = when (json?.get("state")?.asString) {
            "token" -> ActionDataModel.Token
            "need_login" -> ActionDataModel.NeedLogin.also { accessKey = json.get("access_key").asString }
            "first_activation" -> ActionDataModel.NeedFirstActivation
            else -> ActionDataModel.NoAction
        }
        actionState.postValue(state)
    }

    suspend fun saveAccessKey() {
        // commit writes synchronously, hence the IO dispatcher; a null key removes the stored one.
        withContext(Dispatchers.IO) { preferences.edit().putString(ACCESS_KEY, accessKey).commit() }
    }

    companion object {
        const val ACCESS_KEY = "access_key"
    }
}
