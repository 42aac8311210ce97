package com.renririo.platformutils

import android.app.Application
import android.content.res.Configuration

interface ApplicationDelegateListener {
    fun onCreate(application: Application)

    fun onTerminate(application: Application)

    fun onConfigurationChanged(application: Application, newConfig: Configuration)
}
