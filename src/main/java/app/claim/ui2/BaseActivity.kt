package app.claim.ui2

import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import app.claim.state.SharedPrefUtils

/**
 * Subclasses supply the root view and their own progress indicator, which fragments reach through
 * hideProgress2 and showProgress2.
 */
abstract class BaseActivity: AppCompatActivity() {

    abstract fun setView(view: View?)

    abstract fun getRootView(): View?

    abstract fun hideProgress2()

    abstract fun showProgress2()

    /**
     * The night mode is process-wide in AppCompat, so it is re-applied from the stored preference
     * on every activity creation.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // On API 28 and above, an unset preference follows the system theme; older versions
        // default to light.
        val mode =
            SharedPrefUtils.getInstance().getInt("UI_MODE", if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) 2 else 0)
        // Stored mode: 0 light, 1 dark, 2 follow system; anything else falls back to light
        when(mode){
            0->AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
            1->AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
            2->AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
            else->AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
        }
    }

}
