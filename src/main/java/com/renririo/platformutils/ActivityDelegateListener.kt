/*
 * Activity lifecycle, new-intent, back-press and window-focus callbacks that a host activity can
 * forward one at a time to each listener.
 */
package com.renririo.platformutils

import android.content.Intent
import android.os.Bundle

interface ActivityDelegateListener {
    fun onCreate(savedInstanceState: Bundle?)

    fun onStart()

    fun onStop()

    fun onResume()

    fun onPause()

    fun onDestroy()

    fun onNewIntent(intent: Intent)

    fun onBackPressed()

    fun onWindowFocusChanged(hasFocus: Boolean)
}
