package app.claim.ui2

import androidx.fragment.app.Fragment
import app.main.core.util.AppUtils

/**
 * Routes progress and message calls to the host activity; when the host is not a BaseActivity,
 * progress calls do nothing.
 */
abstract class BaseFragment : Fragment(),ViewContract {

    open fun onReady() {}

    // Fragment lifecycle callback; sets the inherited called-flag, then notifies the subclass
    override fun onDestroyView() {
        super.onDestroyView()
        onReady()
    }

    override fun showMessage(message: String, flag: Boolean) {
        AppUtils.showMessage(activity  as? BaseActivity,message,flag)
    }

    override fun showProgress() {
        (activity  as? BaseActivity)?.showProgress2()
    }

    override fun hideProgress() {
        (activity  as? BaseActivity)?.hideProgress2()
    }

    /**
     * The presenter is not stored here, so subclasses that need one keep their own reference.
     */
    override fun setPresenter(any: Presenter<ViewContract>) {

    }

    override fun release() {

    }
}
