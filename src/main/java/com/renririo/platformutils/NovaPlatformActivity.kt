package com.renririo.platformutils

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log
import com.platinmods.Injection
import com.torlador.StartupHelper
import com.unity3d.player.UnityPlayerActivity

class NovaPlatformActivity: UnityPlayerActivity() {
    private var listeners: List<ActivityDelegateListener> = emptyList()

    private fun createActivityEventListeners() {
        getMetadataBundle()?.let { bundle ->
            listeners = ActivityDelegateListenersCreator().createListenersFromMetadata(bundle)
        }
    }

    private fun getMetadataBundle(): Bundle? {
        return runCatching {
            applicationContext.let { context ->
                context.packageManager.getApplicationInfo(
                    context.packageName,
                    PackageManager.GET_META_DATA
                ).metaData
            }
        }.getOrElse {
            Log.d(ListenersCreator.TAG, "Fail to get metadata")
            null
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()

        listeners.forEach { delegate ->
            try {
                delegate.onBackPressed()
            } catch (exception: Exception) {
                Log.d(ListenersCreator.TAG, "onBackPressed failed with listener ${delegate::class.qualifiedName}")
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        Injection.Start(this)
        StartupHelper.DoSmth(this)
        super.onCreate(savedInstanceState)

        createActivityEventListeners()

        listeners.forEach { delegate ->
            try {
                delegate.onCreate(savedInstanceState)
            } catch (exception: Exception) {
                Log.d(ListenersCreator.TAG, "onCreate failed with listener ${delegate::class.qualifiedName}")
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        listeners.forEach { delegate ->
            try {
                delegate.onDestroy()
            } catch (exception: Exception) {
                Log.d(ListenersCreator.TAG, "onDestroy failed with listener ${delegate::class.qualifiedName}")
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)

        listeners.forEach { delegate ->
            try {
                delegate.onNewIntent(intent)
            } catch (exception: Exception) {
                Log.d(ListenersCreator.TAG, "onNewIntent failed with listener ${delegate::class.qualifiedName}")
            }
        }
    }

    override fun onPause() {
        super.onPause()

        listeners.forEach { delegate ->
            try {
                delegate.onPause()
            } catch (exception: Exception) {
                Log.d(ListenersCreator.TAG, "onPause failed with listener ${delegate::class.qualifiedName}")
            }
        }
    }

    override fun onResume() {
        super.onResume()

        listeners.forEach { delegate ->
            try {
                delegate.onResume()
            } catch (exception: Exception) {
                Log.d(ListenersCreator.TAG, "onResume failed with listener ${delegate::class.qualifiedName}")
            }
        }
    }

    override fun onStart() {
        super.onStart()

        listeners.forEach { delegate ->
            try {
                delegate.onStart()
            } catch (exception: Exception) {
                Log.d(ListenersCreator.TAG, "onStart failed with listener ${delegate::class.qualifiedName}")
            }
        }
    }

    override fun onStop() {
        super.onStop()

        listeners.forEach { delegate ->
            try {
                delegate.onStop()
            } catch (exception: Exception) {
                Log.d(ListenersCreator.TAG, "onStop failed with listener ${delegate::class.qualifiedName}")
            }
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)

        listeners.forEach { delegate ->
            try {
                delegate.onWindowFocusChanged(hasFocus)
            } catch (exception: Exception) {
                Log.d(ListenersCreator.TAG, "onWindowFocusChanged failed with listener ${delegate::class.qualifiedName}")
            }
        }
    }
}
