/*
 * Builds the help screen, which has a toolbar that navigates up in the auth graph, an app version
 * line and one card per help title. Titles and contents are parallel lists paired by index, with
 * the third content read from a raw resource. Each title's click listener receives its index, its
 * own content and both full lists.
 */
package ua.gov.lanrodex.auth

import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.navigation.Navigation
import app.auth.ecp.HelpItemClickListener
import app.shared.core.common.AppUtils
import ua.gov.lanrodex.App
import ua.gov.lanrodex.R

class HelpFragment : Fragment() {

    /**
     * Container for the cards. It is emptied before filling, so each onCreateView rebuilds the
     * list from scratch.
     */
    private var listHolder: LinearLayout? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val fragmentView = inflater.inflate(R.layout.help_fragment, container, false)

        val toolbar = fragmentView.findViewById<Toolbar>(R.id.toolbar)
        (activity as AppCompatActivity).setSupportActionBar(toolbar)

        toolbar.setNavigationOnClickListener {
            (activity as AuthActivity).let {
                // The cast requires the host to be an AuthActivity; any other activity makes it
                // throw ClassCastException when the button is pressed.
                Navigation.findNavController(it, R.id.auth_nav_host_fragment).navigateUp()
            }
        }


        //region Инициализируем список данных
        val rawHelpTitles = listOf(
            getString(R.string.help_login_title),
            getString(R.string.help_ecp_title),
            getString(R.string.help_ecp_how_to_get_title)
        )

        // Must keep the order and length of the titles, since entries are matched by index. The
        // third entry is the whole raw help_ecp text, read and closed at once.
        val rawHelpContents = listOf(
            getString(R.string.help_login_description),
            getString(R.string.help_ecp_description),
            App.getAppContext().resources.openRawResource(R.raw.help_ecp).bufferedReader().use { it.readText() }
        )
        //endregion

        listHolder = fragmentView.findViewById(R.id.ll_help_item_holder)

        // A missing activity or package info leaves only the prefix in the version line.
        val pInfo: PackageInfo? = activity?.packageManager?.getPackageInfo(activity?.packageName, PackageManager.GET_ACTIVITIES)
        fragmentView.findViewById<TextView>(R.id.tv_app_version).text = getString(R.string.app_version_prefix) + (pInfo?.versionName ?: "")

        listHolder?.removeAllViews()

        rawHelpTitles.forEachIndexed { i, help_title ->

            val cardView: CardView? = activity?.let {
                // A CardView needs a context, so it is built from the activity with the library's
                // default card style.
                CardView(it,null,androidx.cardview.R.attr.cardViewStyle)
            }
            val title: TextView = TextView(activity)
            title.text = help_title
            title.setPadding(
                AppUtils.helper.dpToPx(8f),
                AppUtils.helper.dpToPx(8f),
                AppUtils.helper.dpToPx(8f),
                AppUtils.helper.dpToPx(8f)
            )

            val outValue = TypedValue()
            // Resolves the theme's selectable background for touch feedback. If resolution fails,
            // resourceId stays 0, which setBackgroundResource treats as no background.
            context?.theme?.resolveAttribute(android.R.attr.selectableItemBackground, outValue, true)
            title.setBackgroundResource(outValue.resourceId)

            // getOrElse gives an empty string if titles outnumber contents, so a fourth title
            // would open with no content.
            title.setOnClickListener(HelpItemClickListener(i, rawHelpContents.getOrElse(i){""},this, rawHelpContents, rawHelpTitles))
            // The card gets 4dp margins at start and end and 8dp at top and bottom, converted to
            // pixels for the screen density.
            val leftRightMarginInDp = AppUtils.helper.dpToPx(4f)
            val topBottomMarginInDp = AppUtils.helper.dpToPx(8f)

            val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            layoutParams.topMargin = topBottomMarginInDp
            layoutParams.bottomMargin = topBottomMarginInDp
            layoutParams.setMarginStart(leftRightMarginInDp)
            layoutParams.setMarginEnd(leftRightMarginInDp)

            cardView?.layoutParams = layoutParams
            // Elevation is set only on API 21 and higher, where View.elevation exists.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                cardView?.elevation = 10.0F
            }

            cardView?.addView(title)
            listHolder?.addView(cardView)
        }
        return fragmentView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
