/*
 * Callback through which GoogleSignInFragment hands activity results to GoogleSignInManager.
 */
package com.renririo.googlesignin

import android.content.Intent

interface OnActivityResultListener {
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
}
