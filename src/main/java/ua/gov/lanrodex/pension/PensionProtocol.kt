/*
 * Displays pension protocol HTML, received as the "protocolKey" argument, in a WebView, prefixing
 * it with a head that declares UTF-8 and a device-width viewport.
 */
package ua.gov.lanrodex.pension

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView

import androidx.fragment.app.Fragment

import ua.gov.lanrodex.R

class PensionProtocol : Fragment() {
  private val headerHtml: String =
    "<head><meta charset=\"UTF-8\" name=\"viewport\"" +
      " content=\"width=device-width, height=device-height, initial-scale=1.0\"/></head>"
  private var html: String? = null
  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    var fragmentView = inflater.inflate(R.layout.pension_protocol, container, false)
    val webView = fragmentView.findViewById<WebView>(R.id.web_view)

    // If arguments are null, the concatenation appends the text null, so html is never null here.
    html = headerHtml + arguments?.getString("protocolKey", "")
    webView?.loadDataWithBaseURL("", html, "text/HTML; charset=utf-8", "UTF-8", "")
    webView?.settings?.useWideViewPort = true
    webView?.settings?.loadWithOverviewMode = true
    webView.settings.builtInZoomControls = true
    // The page starts at 10 percent zoom, and the built-in zoom controls let the user enlarge it.
    webView.setInitialScale(10)

    if (null == html) {
      fragmentView = super.onCreateView(inflater, container, savedInstanceState)
    }
    return fragmentView
  }
}
