/*
 * Supplies coroutine dispatchers and an app-wide scope through Hilt. An injection site picks a
 * dispatcher with the Dispatcher qualifier and a MallDispatcher value: IO maps to Dispatchers.IO
 * and Default maps to Dispatchers.Default.
 */
package com.lornenor.app.core.common.di

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Qualifier
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/** 协程调度器限定符：`@Dispatcher(MallDispatcher.IO)`。 */
@Qualifier
@Retention(AnnotationRetention.RUNTIME)
annotation class Dispatcher(val mallDispatcher: MallDispatcher)

enum class MallDispatcher { Default, IO }

/** 应用级协程作用域限定符。 */
@Qualifier
@Retention(AnnotationRetention.RUNTIME)
annotation class ApplicationScope

@Module
@InstallIn(SingletonComponent::class)
object DispatchersModule {
    @Provides
    @Dispatcher(MallDispatcher.IO)
    fun providesIODispatcher(): CoroutineDispatcher = Dispatchers.IO

    @Provides
    @Dispatcher(MallDispatcher.Default)
    fun providesDefaultDispatcher(): CoroutineDispatcher = Dispatchers.Default

    /**
     * One scope for the whole process: SupervisorJob keeps a failing child from cancelling the
     * scope or its other children, and work runs on the Default dispatcher.
     */
    @Provides
    @Singleton
    @ApplicationScope
    fun providesApplicationScope(
        @Dispatcher(MallDispatcher.Default) dispatcher: CoroutineDispatcher,
    ): CoroutineScope = CoroutineScope(SupervisorJob() + dispatcher)
}
