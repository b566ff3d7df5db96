/*
 * Application entry point that turns on Hilt dependency injection for the app.
 */
package com.lornenor.app

import android.app.Application
import dagger.hilt.android.HiltAndroidApp

@HiltAndroidApp
class MallApplication : Application() {
    override fun onCreate() {
        super.onCreate()
    }
}
