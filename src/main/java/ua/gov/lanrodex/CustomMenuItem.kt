/*
 * A custom LinearLayout menu row that inflates its own layout. It reads text, icon and destination
 * from XML attributes, fills in the label and icon, and keeps a reference to a badge TextView.
 * When a destination is given, a click logs a Firebase event with the label and then navigates
 * through the Navigation component. All attribute reading happens once, during construction.
 */
package ua.gov.lanrodex

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.main.StyleableAttrs
import androidx.core.content.ContextCompat
import androidx.navigation.Navigation

class CustomMenuItem(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {

    /**
     * Kept so the click listener can put the resolved label into the analytics event.
     */
    private var labelText: String? = null
    private var badgeView: TextView? = null
    private var textResId: Int = -1
    private var iconResId: Int = -1
    /**
     * -1 marks an unset resource; for destinationId it means no click handling is attached.
     */
    private var destinationId: Int = -1

    /**
     * This replaces the badge view found during construction. It does not change any displayed
     * count.
     */
    fun setBadgeCount(count: TextView?) {
        badgeView = count
    }

    fun getBadgeCount(): TextView? {
        return badgeView
    }

    init {
        // Must come before setupAttributes, because that step looks up the inflated child views by
        // id.
        inflate(getContext(), R.layout.custom_menu_item, this)
        setupAttributes(attrs)
    }

    @SuppressLint("ResourceType", "InflateParams")
    private fun setupAttributes(attrs: AttributeSet?) {
        val typedArray = context.theme.obtainStyledAttributes(
            attrs,
            StyleableAttrs.CustomMenuItem,
            0, 0
        )
        try {
            // indices into the CustomMenuItem attribute array: text, image, destination
            textResId = typedArray.getResourceId(2, R.string.empty_string)
            iconResId = typedArray.getResourceId(1, R.mipmap.ic_cross)
            destinationId = typedArray.getResourceId(0, -1)

            val textView: TextView = findViewById(R.id.text)
            val iv = findViewById<ImageView>(R.id.image)
            badgeView = findViewById(R.id.tv_badge_count)
            // The label and icon are resolved through the application context rather than this
            // view's context.
            labelText = App.getAppContext().getString(textResId)
            textView.text = labelText
            iv.setImageDrawable(ContextCompat.getDrawable(App.getAppContext(), iconResId))

            if (destinationId != -1) {
                setOnClickListener { v ->
                    val argsBundle = Bundle()
                    argsBundle.putString("main_menu_navigate", labelText)
                    App.firebaseAnalytics.logEvent("main_menu_navigate", argsBundle)
                    // destinationId selects the view whose NavController is looked up. The id
                    // passed to navigate is this item's own view id.
                    Navigation.findNavController(context as Activity, destinationId)
                        .navigate(id, null)

                }
            }
        } finally {
            // Recycled in finally so the TypedArray is released even if a lookup above throws.
            typedArray.recycle()
        }
    }
}
