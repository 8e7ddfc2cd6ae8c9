/*
 * Runs the payment screen: it hides the action bar, keeps the window out of screenshots, applies a
 * typeface to the view tree, then hands the launching intent's data to the view model's pipeline
 * on an IO coroutine. The pipeline posts its states to a LiveEvent that the activity observes on
 * the main thread. Each state either toggles the connection-error caption, swaps the whole layout
 * for a PanFragment on first activation, calls loginApp, or saves an access key. Nothing else
 * links the pipeline and the UI besides that event.
 */
package com.zalrodor.provider.mpg

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.google.android.material.textfield.TextInputEditText
import com.zalrodor.provider.fragment.PanFragment
import livedata.LiveEvent
import fonts.FontLoader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import payment.PaymentViewModel
import views.FontApplier

class MobilePaymentGatewayActivity : AppCompatActivity() {

    private val viewModel: PaymentViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.hide()
        // FLAG_SECURE keeps the window's content out of screenshots and off non-secure displays.
        window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
        setContentView(R.layout.activity_main_payment)
        val decorView = window.decorView
        val typeface = FontLoader.getTypeface(decorView.context, 1)
        (decorView as? ViewGroup)?.let { FontApplier.applyTypeface(it, typeface) }
        // This may be null when the activity is started without a data URI; it is passed on
        // unchanged.
        val data = intent.data

        // The pipeline runs off the main thread and reports its state through this event
        val actionState = LiveEvent<ActionDataModel>()
        // The pipeline runs on IO in the lifecycle scope, so it is cancelled when the activity is
        // destroyed.
        lifecycleScope.launch(Dispatchers.IO) { viewModel.startPipeline(data, actionState) }

        // The observer is bound to this activity's lifecycle, so states arrive on the main thread
        // only while it is started and views can be touched directly.
        actionState.observe(this) {
            when(it){
                ActionDataModel.Loading -> {
                    // Safe calls are used because this caption may no longer exist after the
                    // layout has been replaced.
                    findViewById<View>(R.id.txtCaptionInternetError)?.visibility = View.GONE
                }

                ActionDataModel.NeedFirstActivation -> {
                    findViewById<ViewGroup>(android.R.id.content).removeAllViewsInLayout()
                    // Forces left-to-right layout for the screen that replaces the current one.
                    window.decorView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR)

                    setContentView(R.layout.fragment_rrn_activated)
                    supportFragmentManager.beginTransaction()
                        .add(
                            R.id.container,PanFragment.getInstance(),
                            "com.zalrodor.provider.fragment.PanFragment"
                        )
                        .commitAllowingStateLoss()

                }

                ActionDataModel.Domain -> {
                    findViewById<View>(R.id.txtCaptionInternetError)?.visibility = View.VISIBLE
                }

                // Domain and Internet failures show the same caption; only Loading hides it again.
                ActionDataModel.Internet -> {
                    findViewById<View>(R.id.txtCaptionInternetError)?.visibility = View.VISIBLE
                }

                ActionDataModel.Token -> {
                   loginApp(this)
                }

                // lifecycleScope runs on the main dispatcher by default, not IO like the pipeline.
                ActionDataModel.NeedLogin -> lifecycleScope.launch { viewModel.saveAccessKey() }

                ActionDataModel.NoAction -> Unit
            }
        }

    }

    override fun onResume() {
        super.onResume()
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
    }

    override fun onStart() {
        super.onStart()

        // Layouts without the security code field end here.
        val editText = findViewById<TextInputEditText>(R.id.input_security_code) ?: return

        editText.typeface = FontLoader.getTypeface(this, 4)
    }

    companion object {
        const val NO_ACTION = 0
    }
}
