/*
 * A fragment with no UI that passes activity results on to one registered listener.
 * GoogleSignInManager adds it to the Unity activity and starts the One Tap intent through it.
 * Results that arrive before a listener is set are dropped.
 */
package com.renririo.googlesignin

import android.app.Fragment
import android.content.Intent

class GoogleSignInFragment : Fragment() {

    private var onActivityResultListener: OnActivityResultListener? = null

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        onActivityResultListener?.onActivityResult(requestCode, resultCode, data)
    }

    fun setOnActivityResultListener(onActivityResultListener: OnActivityResultListener) {
        this.onActivityResultListener = onActivityResultListener
    }

}
