package app.common

import android.os.Handler
import android.os.Looper
import android.view.View
import checks.StateChecks
import fragment.PopBackStackOp
import fragment.ScreenManager
import fragment.ScreenTransaction
import payment.screen.ProgressFragment

abstract class CommonUtils {
  companion object {

    @JvmStatic
    fun setViewVisibility(view: View, boolean: Boolean) {
      // A true flag hides the view (GONE) and false shows it, so the meaning is the reverse of a
      // plain visibility switch.
      view.visibility = if (boolean) View.GONE else View.VISIBLE
    }

    @JvmStatic
    fun addFragmentToContainer(fragmentManager: ScreenManager, resId: Int, fragment: ProgressFragment, addStack: Boolean) {
      val tr = ScreenTransaction(fragmentManager)
      var str: String? = fragment.javaClass.simpleName
      // A zero container id is rejected after the transaction is built but before anything is
      // added to it.
      if (resId == 0) {
        throw IllegalArgumentException("Must use non-zero containerViewId")
      }
      tr.add(resId, fragment, str, 2)
      try {
        // Any failure while setting up the back stack or enqueuing the pop is printed and
        // swallowed, so the commit below still runs.
        if (addStack) {
          str = fragment.toString()
          if (!tr.allowAddToBackStack) {
            throw IllegalStateException("This FragmentTransaction is not allowed to be added to the back stack.")
          }
          tr.addToBackStack = true
          tr.backStackName = str
        } else {
          // Without a back stack, a pop with id -1 and flags 0 is queued first, ahead of this
          // commit.
          fragmentManager.enqueue(PopBackStackOp(fragmentManager, -1, 0), false)
        }
      } catch (e: Exception) {
        e.printStackTrace()
      }
      tr.commit(true)
    }

    @JvmStatic
    fun checkMainThread() {
      StateChecks.checkState("Not in application's main thread", isOnMainThread())
    }

    @JvmStatic
    fun isOnMainThread(): Boolean {
      // Compares thread identity with the main looper's thread, so the result is correct even
      // before this thread has a Looper.
      return Looper.getMainLooper().thread === Thread.currentThread()
    }

    @JvmStatic
    fun runOnMainThread(runnable: Runnable) {
      if (isOnMainThread()) {
        runnable.run()
      } else {
        // Handler.post returns false when the main looper is quitting; that case fails the state
        // check and is not dropped silently.
        val success = Handler(Looper.getMainLooper()).post(runnable)
        StateChecks.checkState("Unable to post to main thread", success)
      }
    }
  }
}
