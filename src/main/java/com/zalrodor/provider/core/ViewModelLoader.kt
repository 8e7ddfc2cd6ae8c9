package com.zalrodor.provider.core

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.zalrodor.provider.core.model.ErrorInfo

/** Gets an activity's view model and lets the activity observe the errors it reports. */
class ViewModelLoader(private val owner: AppCompatActivity, private val viewModel: ViewModel) {

    /** A view model that reports errors. */
    interface ErrorSource {
        val error: LiveData<ErrorInfo>
    }

    fun setErrorObserver(observer: Observer<ErrorInfo>) {
        (viewModel as? ErrorSource)?.error?.observe(owner, observer)
    }

    fun getViewModel(): ViewModel = viewModel

    object ViewModelLoaderFactory {
        fun <T : ViewModel> create(owner: AppCompatActivity, type: Class<T>) =
            ViewModelLoader(owner, ViewModelProvider(owner)[type])
    }
}
