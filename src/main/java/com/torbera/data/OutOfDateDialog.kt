/*
 * Activity that prompts an update using a url and a force flag read from its launching intent.
 * Forced mode shows the shutdown notice and hides cancel; otherwise the notice is hidden and
 * cancel just finishes. Update opens the url via ACTION_VIEW.
 */
package com.torbera.data

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.activity.addCallback
import androidx.appcompat.app.AppCompatActivity

class OutOfDateDialog : AppCompatActivity() {
    @JvmField
    var forceUpdate: Boolean = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_out_of_date_dialog)

        // A missing url extra falls back to the Play Store page for this app's own package name.
        val url = intent.getStringExtra("url") ?: ("https://play.google.com/store/apps/details?id=" + packageName)
        forceUpdate = intent.getBooleanExtra("force", false)

        val updateButton = findViewById<Button>(R.id.btn_update)
        val cancelButton = findViewById<Button>(R.id.btn_cancel)
        val shutdownText = findViewById<TextView>(R.id.txt_shutdown)

        if (forceUpdate) {
            shutdownText.visibility = View.VISIBLE
        } else {
            shutdownText.visibility = View.GONE
        }

        if (!forceUpdate) {
            cancelButton.visibility = View.VISIBLE
            cancelButton.setOnClickListener { finish() }
        } else {
            cancelButton.visibility = View.GONE
        }

        updateButton.setOnClickListener {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        }

        // Back finishes the activity in both forced and optional modes.
        onBackPressedDispatcher.addCallback { finish() }
    }
}
