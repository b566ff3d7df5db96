package com.lornenor.app

import com.lornenor.app.core.network.di.NetworkModule
import mallserver.MallServer
import org.junit.rules.ExternalResource

/** Starts the in-process mall-server stand-in and points the app's base url at it. */
class MallServerRule : ExternalResource() {
    lateinit var server: MallServer
        private set

    override fun before() {
        server = MallServer().start()
        System.setProperty(NetworkModule.BASE_URL_PROPERTY, server.baseUrl)
    }

    override fun after() {
        System.clearProperty(NetworkModule.BASE_URL_PROPERTY)
        server.close()
    }
}
