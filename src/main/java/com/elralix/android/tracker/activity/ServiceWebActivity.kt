/*
 * Shows the web page named by the URL extra in a WebView, but only while a network is connected or
 * connecting. Without a network it shows a dialog that cannot be cancelled. Retry runs loadPage
 * again, and cancel closes the activity. The two fields, pageLoaded and networkDialog, carry state
 * between these steps: the dialog is shown at most once at a time, and it is cleared once the
 * network returns.
 */
package com.elralix.android.tracker.activity

import android.app.AlertDialog
import android.content.DialogInterface
import android.net.ConnectivityManager
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.MenuItem
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import jonathanfinerty.once.Once
import butterknife.BindView
import butterknife.ButterKnife
import com.cnaitrack.cnai.tracker.R

class ServiceWebActivity : AppCompatActivity() {

    /**
     * Becomes true once loadUrl has been called in this instance. A recreated instance starts
     * again at false.
     */
    private var pageLoaded: Boolean = false

    @BindView(R.id.contentWebView)
    lateinit var webView: WebView

    /**
     * Non-null exactly while the no-network dialog is showing. showNetworkDialog uses it as a
     * guard, and loadPage uses it to detect a retry.
     */
    private var networkDialog: AlertDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)

        ButterKnife.bind(this)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        webView.setWebChromeClient(WebChromeClient())

        loadPage()
    }

    private fun loadPage() {
        if (isNetworkAvailable()) {
            if (networkDialog != null) {
                networkDialog?.dismiss()
                networkDialog = null
                // If the network comes back before any page has loaded, the activity is recreated,
                // and the new instance loads the page and marks SHOW_SERVICE_SCREEN done.
                if (!pageLoaded) {
                    recreate()
                    return
                }
            }
            // The page address is read from the launching intent each time, so a retry loads the
            // same URL.
            webView.loadUrl(intent.getStringExtra("URL")!!)
            pageLoaded = true
            // Marked done on every successful load, including each retry.
            Once.markDone("SHOW_SERVICE_SCREEN")
        } else {
            showNetworkDialog()
        }
    }

    protected fun showNetworkDialog() {
        // Repeated failed retries reuse the open dialog instead of stacking new ones.
        if (networkDialog != null) {
            return
        }
        val builder = AlertDialog.Builder(this)
        // The retry button gets its own click listener below, so the dialog stays open on retry
        builder.setMessage(getText(R.string.network_not_available)).setCancelable(false).setPositiveButton(R.string.retry_button, DialogInterface.OnClickListener { _, _ -> }).setNegativeButton(android.R.string.cancel, object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, which: Int) {
                finish()
            }
        })
        networkDialog = builder.create()
        networkDialog?.show()
        // An AlertDialog creates its buttons only when it is shown, so the button can be looked up
        // only after show().
        val positiveButton = networkDialog?.getButton(DialogInterface.BUTTON_POSITIVE)
        positiveButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                loadPage()
            }
        })
    }

    private fun isNetworkAvailable(): Boolean {
        val connectivityManager = getSystemService(CONNECTIVITY_SERVICE)
        // A null active network means no default network exists. Both connected and connecting
        // count as available.
        return (connectivityManager as ConnectivityManager).getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo()!!.isConnectedOrConnecting()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // The up arrow acts like back, and returning true marks the item as handled.
                onBackPressed()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }
}
