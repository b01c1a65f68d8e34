/*
 * Hosts a WebView browser screen with a search bar, a progress bar and pull-to-refresh. onCreate
 * inflates the layout, sets up the WebView, and hands page, download, back-press, search and
 * refresh events to helper objects that each receive this activity. It then loads either the url
 * field or a bundled offline page, depending on a one-time connectivity check. A network callback
 * registered at the end of onCreate reports later connectivity changes and is unregistered in
 * onDestroy. setUrl keeps the url field and the search bar's text in step.
 */
package com.torbera.commons

import android.content.Context
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Bundle
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.R
import androidx.appcompat.widget.SearchView
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.divider.MaterialDivider
import unnamed.ActionDispatcher
import unnamed.BackPressedCallback
import unnamed.BrowserChromeClient
import unnamed.BrowserNetworkCallback
import unnamed.BrowserWebViewClient
import unnamed.CallbackDispatcher
import unnamed.DownloadHandler
import unnamed.FocusDispatcher
import unnamed.IdResources
import unnamed.LayoutResources
import unnamed.QueryListener
import unnamed.RefreshListener
import unnamed.showToastOnMainThread

class BrowserActivity : MyActivity() {
    lateinit var webView: WebView
    lateinit var searchView: SearchView
    lateinit var progressBar: ProgressBar
    lateinit var divider: MaterialDivider
    lateinit var swipeRefreshLayout: SwipeRefreshLayout
    /**
     * Start page loaded when a network is available; setUrl overwrites it, and the search bar then
     * shows the new value.
     */
    private var url = "https://www.google.com"

    companion object {
        /**
         * Passed as the second argument to BackPressedCallback, BrowserWebViewClient and
         * BrowserNetworkCallback.
         */
        const val defaultIndex = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        // If inflation throws, a toast is shown and onCreate returns before any lateinit view or
        // networkCallback is assigned; setUrl and onDestroy check initialization so they still run
        // after that early return.
        try {
            setContentView(LayoutResources.activity_browser)
        } catch (e: Exception) {
            showToastOnMainThread("Error loading layout, please try again later.")
            return
        }

        val mainLayout = findViewById<View>(IdResources.main_layout)
        // Turning off the light status-bar appearance makes the status-bar icons draw light; the
        // !! throws if no insets controller is returned.
        WindowCompat.getInsetsController(
            window,
            window.decorView
        )!!.isAppearanceLightStatusBars = false
        ViewCompat.setOnApplyWindowInsetsListener(mainLayout, CallbackDispatcher(9,mainLayout, this))

        // Passing this activity as lifecycle owner makes the dispatcher drop the callback when the
        // activity is destroyed.
        onBackPressedDispatcher.addCallback(this,
            BackPressedCallback(this, defaultIndex)
        )

        webView = findViewById(IdResources.activity_main_webview)
        searchView = findViewById(IdResources.search_bar)
        progressBar = findViewById(IdResources.progressBar)
        divider = findViewById(IdResources.divider)
        swipeRefreshLayout = findViewById(IdResources.swipeToRefresh)

        // Uses the 0 to 100 scale that WebView page progress is reported in, starting at 1.
        progressBar.max = 100
        progressBar.progress = 1

        val webSettings: WebSettings = webView.settings
        // JavaScript, DOM storage and pinch zoom are enabled, and on-screen zoom buttons are
        // hidden; wide viewport with overview mode fits pages to the screen width.
        webSettings.javaScriptEnabled = true
        webSettings.domStorageEnabled = true
        webSettings.cacheMode = WebSettings.LOAD_DEFAULT
        webSettings.databaseEnabled = true
        webSettings.setSupportZoom(true)
        webSettings.builtInZoomControls = true
        webSettings.javaScriptCanOpenWindowsAutomatically = true
        webSettings.builtInZoomControls = true
        webSettings.displayZoomControls = false
        webSettings.allowContentAccess = true
        webSettings.allowFileAccess = true
        webSettings.loadWithOverviewMode = true
        webSettings.useWideViewPort = true
        webView.setDrawingCacheBackgroundColor(Color.WHITE)
        webView.isFocusableInTouchMode = true
        webView.isFocusable = true
        webView.isDrawingCacheEnabled = false
        webView.setWillNotCacheDrawing(true)
        webView.setBackgroundColor(Color.WHITE)
        webView.isScrollbarFadingEnabled = true
        webView.isSaveEnabled = true
        webView.setNetworkAvailable(true)
        webView.isLongClickable = true
        // Long presses on the WebView open this activity's context menu.
        registerForContextMenu(webView)

        webView.webChromeClient = BrowserChromeClient(this)

        webView.webViewClient = BrowserWebViewClient(this, defaultIndex)
        webView.setDownloadListener(DownloadHandler(this))

        // Online here means an active network that has capabilities and uses Wi-Fi, cellular,
        // Ethernet or VPN transport. A network with only another transport, such as Bluetooth,
        // counts as offline. This checks the transport type, not whether a server can be reached.
        val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork = connectivityManager.activeNetwork
        val capabilities = activeNetwork?.let { connectivityManager.getNetworkCapabilities(it) }
        val hasInternet = activeNetwork != null && capabilities != null && (
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) ||
                        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
                )

        if (hasInternet) {
            // setUrl copies the address into the search bar without submitting it as a query.
            webView.loadUrl(url)
            setUrl(url)
        } else {
            // With no matching network, a bundled asset page is shown, and url and the search text
            // stay unchanged.
            webView.loadUrl("file:///android_asset/offline.html")
        }

        // Listens for the same four transports as the check above, so later connectivity changes
        // reach BrowserNetworkCallback.
        networkCallback = BrowserNetworkCallback(this, defaultIndex)

        val connectivityManagerActivity = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkRequest = NetworkRequest.Builder().apply {
            addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
            addTransportType(NetworkCapabilities.TRANSPORT_ETHERNET)
            addTransportType(NetworkCapabilities.TRANSPORT_VPN)
        }.build()
        connectivityManagerActivity.registerNetworkCallback(networkRequest, networkCallback)

        // The close button and the text field are inner views of the appcompat SearchView, found
        // through appcompat's own ids.
        val btnClose = searchView.findViewById<ImageView>(R.id.search_close_btn)
        btnClose.setOnClickListener(ActionDispatcher(this, 0))
        // Expands the search field and then clears focus, so it starts open but unfocused.
        searchView.isIconified = false
        searchView.setIconifiedByDefault(true)
        searchView.requestFocusFromTouch()
        searchView.clearFocus()

        searchView.setBackgroundColor(Color.WHITE)
        val textView = searchView.findViewById<TextView>(androidx.appcompat.R.id.search_src_text)
        // Light grey hint and black text, to match the white background set just above.
        textView.setHintTextColor(Color.LTGRAY)
        textView.setTextColor(Color.BLACK)

        searchView.setOnQueryTextFocusChangeListener(FocusDispatcher(this,0))

        searchView.setOnSearchClickListener(ActionDispatcher(this,1))
        searchView.setOnQueryTextListener(QueryListener(this))

        swipeRefreshLayout.setOnRefreshListener(RefreshListener(this, 21))
    }

    /**
     * Assigned only in onCreate after the layout loads, so it stays uninitialized when inflation
     * failed.
     */
    lateinit var networkCallback: BrowserNetworkCallback

    override fun onDestroy() {
        super.onDestroy()
        // Skips unregistering when onCreate returned early, because reading the uninitialized
        // field would throw.
        if (::networkCallback.isInitialized) {
            val connectivityManagerActivity = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            connectivityManagerActivity.unregisterNetworkCallback(networkCallback)
        }
    }

    /**
     * May run before searchView is assigned, in which case only the url field changes.
     */
    fun setUrl(url: String) {
        this.url = url
        if (::searchView.isInitialized) searchView.setQuery(url, false)
    }
}
