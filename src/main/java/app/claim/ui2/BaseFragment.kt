/*
 * Base fragment that implements ViewContract by forwarding messages and progress calls to the host
 * activity when it is a BaseActivity; for any other host the as? cast gives null and the progress
 * calls do nothing.
 */
package app.claim.ui2

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import app.main.core.util.AppUtils

abstract class BaseFragment : Fragment(),ViewContract {

    /**
     * Empty by default; it runs only after super.onViewCreated has returned.
     */
    open fun onReady() {}

    // Fragment lifecycle callback; once the view has been created, notifies the subclass
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        onReady()
    }

    override fun showMessage(message: String, flag: Boolean) {
        AppUtils.showMessage(activity  as? BaseActivity,message,flag)
    }

    override fun hideProgress() {
        (activity  as? BaseActivity)?.hideProgress2()
    }

    override fun showProgress() {
        (activity  as? BaseActivity)?.showProgress2()
    }

    override fun setPresenter(any: Presenter<ViewContract>) {

    }

    override fun release() {

    }
}
