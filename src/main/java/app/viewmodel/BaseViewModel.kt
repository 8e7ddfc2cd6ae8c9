package app.viewmodel

import androidx.lifecycle.ViewModel

/** The app's view models are androidx view models. */
abstract class BaseViewModel : ViewModel()
