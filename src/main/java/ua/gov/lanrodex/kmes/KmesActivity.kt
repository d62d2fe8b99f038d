/*
 * Hosts the navigation graph for the KMES screens and keeps the toolbar title in step with the
 * current destination. On start it builds a welcome title from the user name in the stored cookies
 * and keeps it in the companion's sharedTitle. The destination listener shows that title on the
 * KMES title destination. Progress shows a loading indicator while the window ignores touches.
 */
package ua.gov.lanrodex.kmes

import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.appcompat.widget.Toolbar
import androidx.navigation.Navigation
import app.main.ViewIds
import app.claim.state.SharedPrefUtils
import app.claim.ui2.BaseActivity
import java.net.URLDecoder
import ua.gov.lanrodex.R

class KmesActivity : BaseActivity() {

    /**
     * Lazy without locking; it is first read in onStart, after setContentView has placed the nav
     * host that findNavController looks up.
     */
    private val navKmesController by lazy(LazyThreadSafetyMode.NONE) {
        Navigation.findNavController(this, R.id.nav_kmes_fragment)
    }

    private var rootView: View? = null

    companion object{
        var sharedTitle : String? = null
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.kmes_activity)
        setView(findViewById(ViewIds.root_view))
    }

    override fun onStart() {
        super.onStart()

        setSupportActionBar(findViewById(ViewIds.toolbar))
        navKmesController.addOnDestinationChangedListener { controller, destination, arguments ->
            val toolbar: Toolbar = findViewById(ViewIds.toolbar)
            toolbar.title = navKmesController.currentDestination?.label
        }

        // The user name is taken from the "UserName" entry of the stored cookies
        val decodedCookies = URLDecoder.decode(SharedPrefUtils.prefs.getString("FULL_COOKIES", ""),"UTF-8")
        val cookiesTest =(decodedCookies.trim())
        var userName = cookiesTest.toString()
        // Takes the first comma-separated part containing UserName, then strips double quotes and
        // the UserName: prefix, so a part "UserName":"X" becomes X.
        var cookie =  userName.split(',').find {  it.contains("UserName") }?.replace("\"","")?.replace("UserName:","")
        // A plain "UserName=<name>" cookie (as Set-Cookie gives it) yields just the name.
        cookie = cookie?.let { Regex("UserName=([^;]*)").find(it)?.groupValues?.get(1)?.trim() ?: it }

        // getTitle() is the activity's own title; only when it is non-empty does the welcome text
        // with the cookie name replace the plain KMES title.
        val name = getTitle()
        sharedTitle = if(name != null && name.length > 0){
            "${getString(R.string.welcome)} $cookie"
        }else{
            getString(R.string.kmes_title)
        }
        supportActionBar?.title = sharedTitle

        // This listener also sets the title on each destination change: the destination labelled
        // with the KMES title shows sharedTitle, any other shows its own label.
        navKmesController.addOnDestinationChangedListener { controller, destination, arguments ->
            if (navKmesController.currentDestination?.label == getString(R.string.kmes_title)) {
                findViewById<Toolbar>(ViewIds.toolbar)?.title = sharedTitle
            }else{
                findViewById<Toolbar>(ViewIds.toolbar)?.title = navKmesController.currentDestination?.label
            }
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        navKmesController.navigateUp()
        return super.onSupportNavigateUp()
    }

    override fun setView(view: View?) {
        rootView = view
    }

    override fun getRootView() = rootView

    override fun hideProgress2() {
        // This hides the indicator and re-enables touches.
        findViewById<View?>(ViewIds.loading_indicator)?.visibility = View.GONE
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
    }

    override fun showProgress2() {
        findViewById<View?>(ViewIds.loading_indicator)?.visibility = View.VISIBLE
        // FLAG_NOT_TOUCHABLE makes the window ignore touches until hideProgress2 clears it.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
        )
    }
}
