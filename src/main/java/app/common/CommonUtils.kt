package app.common

import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

/** The callers' extension form of [CommonUtils.setViewVisibility]: true hides the view. */
fun View.setViewVisibility(hide: Boolean) = CommonUtils.setViewVisibility(this, hide)

abstract class CommonUtils {
  companion object {

    @JvmStatic
    fun setViewVisibility(view: View, hide: Boolean) {
      view.visibility = if (hide) View.GONE else View.VISIBLE
    }

    /**
     * Replaces whatever is in container resId with fragment, tagged by its simple class name; a
     * zero resId throws before anything is committed.
     */
    @JvmStatic
    fun addFragmentToContainer(fragmentManager: FragmentManager, resId: Int, fragment: Fragment, addStack: Boolean) {
      val transaction = fragmentManager.beginTransaction()
      var name: String? = fragment.javaClass.simpleName
      if (resId == 0) {
        throw IllegalArgumentException("Must use non-zero containerViewId")
      }
      transaction.replace(resId, fragment, name)
      try {
        // With addStack the back-stack entry is named by fragment.toString(); otherwise the newest
        // back-stack entry is popped.
        if (addStack) {
          name = fragment.toString()
          if (!transaction.isAddToBackStackAllowed) {
            throw IllegalStateException("This FragmentTransaction is not allowed to be added to the back stack.")
          }
          transaction.addToBackStack(name)
        } else {
          fragmentManager.popBackStack()
        }
      } catch (e: Exception) {
        // Errors from the back-stack step are only printed, so the replace is still committed.
        e.printStackTrace()
      }
      // Commits even after the host state is saved, so the change may be lost on restore.
      transaction.commitAllowingStateLoss()
    }

    @JvmStatic
    fun checkMainThread() {
      check(isOnMainThread()) { "Not in application's main thread" }
    }

    @JvmStatic
    fun isOnMainThread(): Boolean {
      return Looper.getMainLooper().thread === Thread.currentThread()
    }

    @JvmStatic
    fun runOnMainThread(runnable: Runnable) {
      if (isOnMainThread()) {
        // On the main thread the runnable runs synchronously, before this method returns.
        runnable.run()
      } else {
        val success = Handler(Looper.getMainLooper()).post(runnable)
        // Handler.post returns false when the main looper is quitting, and check then throws
        // IllegalStateException.
        check(success) { "Unable to post to main thread" }
      }
    }
  }
}
