package com.lornenor.app.core.data.di

import com.lornenor.app.core.data.repository.AddressRepository
import com.lornenor.app.core.data.repository.AddressRepositoryImpl
import com.lornenor.app.core.data.repository.AreaRepository
import com.lornenor.app.core.data.repository.AreaRepositoryImpl
import com.lornenor.app.core.data.repository.CityRepository
import com.lornenor.app.core.data.repository.CityRepositoryImpl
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
    fun bindsAddressRepository(impl: AddressRepositoryImpl): AddressRepository

    @Binds
    fun bindsAreaRepository(impl: AreaRepositoryImpl): AreaRepository

    @Binds
    fun bindsCityRepository(impl: CityRepositoryImpl): CityRepository
}
