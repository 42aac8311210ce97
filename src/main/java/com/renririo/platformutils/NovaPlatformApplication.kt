package com.renririo.platformutils

import android.app.Application
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Bundle
import android.util.Log

class NovaPlatformApplication: Application() {
    private var listeners: List<ApplicationDelegateListener> = emptyList()

    private fun createApplicationEventListeners() {
        getMetadataBundle()?.let { bundle ->
            listeners = ApplicationDelegateListenersCreator().createListenersFromMetadata(bundle)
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

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        listeners.forEach { delegate ->
            try {
                delegate.onConfigurationChanged(this, newConfig)
            } catch (exception: Exception) {
                Log.d(ListenersCreator.TAG, "onConfigurationChanged failed with listener ${delegate::class.qualifiedName}")
            }
        }
    }

    override fun onCreate() {
        super.onCreate()

        createApplicationEventListeners()

        listeners.forEach { delegate ->
            try {
                delegate.onCreate(this)
            } catch (exception: Exception) {
                Log.d(ListenersCreator.TAG, "onCreate failed with listener ${delegate::class.qualifiedName}")
            }
        }
    }

    override fun onTerminate() {
        super.onTerminate()

        listeners.forEach { delegate ->
            try {
                delegate.onTerminate(this)
            } catch (exception: Exception) {
                Log.d(ListenersCreator.TAG, "onTerminate failed with listener ${delegate::class.qualifiedName}")
            }
        }
    }
}
