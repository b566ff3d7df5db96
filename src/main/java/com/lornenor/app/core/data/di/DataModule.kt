package com.lornenor.app.core.data.di

import com.lornenor.app.core.data.repository.ProductRepository
import com.lornenor.app.core.data.repository.ProductRepositoryImpl
import com.lornenor.app.core.data.repository.ProtocolRepository
import com.lornenor.app.core.data.repository.ProtocolRepositoryImpl
import dagger.Binds
import dagger.Module
import dagger.multibindings.Multibinds
import com.lornenor.app.core.data.session.SessionFlushHook
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

@Module
@InstallIn(SingletonComponent::class)
interface DataModule {
    @Binds
    fun bindsProtocolRepository(impl: ProtocolRepositoryImpl): ProtocolRepository

    /** Declares the (possibly empty) set of session flush hooks AuthRepositoryImpl runs. */
    @Multibinds
    fun sessionFlushHooks(): Set<SessionFlushHook>

    @Binds
    fun bindsProductRepository(impl: ProductRepositoryImpl): ProductRepository
}
