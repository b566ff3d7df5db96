/*
 * Application entry point that turns on Hilt dependency injection for the app.
 */
package com.lornenor.app

import android.app.Application
import dagger.hilt.android.HiltAndroidApp

@HiltAndroidApp(Application::class)
class MallApplication : Hilt_MallApplication() {
    override fun onCreate() {
        super.onCreate()
    }
}
