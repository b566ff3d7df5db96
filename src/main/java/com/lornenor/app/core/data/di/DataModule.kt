package com.lornenor.app.core.data.di

import com.lornenor.app.core.data.repository.AuthRepository
import com.lornenor.app.core.data.repository.AuthRepositoryImpl
import com.lornenor.app.core.data.repository.ProductRepository
import com.lornenor.app.core.data.repository.ProductRepositoryImpl
import com.lornenor.app.core.data.repository.DiversionRepository
import com.lornenor.app.core.data.repository.DiversionRepositoryImpl
import com.lornenor.app.core.data.repository.OrderRepository
import com.lornenor.app.core.data.repository.OrderRepositoryImpl
import com.lornenor.app.core.data.repository.ProtocolRepository
import com.lornenor.app.core.data.repository.ProtocolRepositoryImpl
import com.lornenor.app.core.data.repository.CouponRepository
import com.lornenor.app.core.data.repository.CouponRepositoryImpl
import com.lornenor.app.core.data.repository.PayRepository
import com.lornenor.app.core.data.repository.PayRepositoryImpl
import com.lornenor.app.core.data.repository.BrowseHistoryRepository
import com.lornenor.app.core.data.repository.BrowseHistoryRepositoryImpl
import com.lornenor.app.core.data.repository.PrivacySettingsRepository
import com.lornenor.app.core.data.repository.PrivacySettingsRepositoryImpl
import com.lornenor.app.core.data.repository.SignInRepository
import com.lornenor.app.core.data.repository.SignInRepositoryImpl
import com.lornenor.app.core.data.repository.MemberRepository
import com.lornenor.app.core.data.repository.MemberRepositoryImpl
import com.lornenor.app.core.data.repository.ChatRepository
import com.lornenor.app.core.data.repository.ChatRepositoryImpl
import com.lornenor.app.core.data.repository.CartRepository
import com.lornenor.app.core.data.repository.CartRepositoryImpl
import dagger.Binds
import dagger.Module
import dagger.multibindings.Multibinds
import com.lornenor.app.core.data.session.SessionFlushHook
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import com.lornenor.app.core.data.repository.AddressRepository
import com.lornenor.app.core.data.repository.AddressRepositoryImpl
import com.lornenor.app.core.data.repository.AreaRepository
import com.lornenor.app.core.data.repository.AreaRepositoryImpl
import com.lornenor.app.core.data.repository.CityRepository
import com.lornenor.app.core.data.repository.CityRepositoryImpl

@Module
@InstallIn(SingletonComponent::class)
interface DataModule {
    @Binds
    fun bindsProtocolRepository(impl: ProtocolRepositoryImpl): ProtocolRepository

    /** Declares the (possibly empty) set of session flush hooks AuthRepositoryImpl runs. */
    @Multibinds
    fun sessionFlushHooks(): Set<SessionFlushHook>

    @Binds
    fun bindsAuthRepository(impl: AuthRepositoryImpl): AuthRepository

    @Binds
    fun bindsProductRepository(impl: ProductRepositoryImpl): ProductRepository

    @Binds
    fun bindsDiversionRepository(impl: DiversionRepositoryImpl): DiversionRepository

    @Binds
    fun bindsOrderRepository(impl: OrderRepositoryImpl): OrderRepository

    @Binds
    fun bindsCouponRepository(impl: CouponRepositoryImpl): CouponRepository

    @Binds
    fun bindsPayRepository(impl: PayRepositoryImpl): PayRepository

    @Binds
    fun bindsBrowseHistoryRepository(impl: BrowseHistoryRepositoryImpl): BrowseHistoryRepository

    @Binds
    fun bindsPrivacySettingsRepository(impl: PrivacySettingsRepositoryImpl): PrivacySettingsRepository

    @Binds
    fun bindsSignInRepository(impl: SignInRepositoryImpl): SignInRepository

    @Binds
    fun bindsMemberRepository(impl: MemberRepositoryImpl): MemberRepository

    @Binds
    fun bindsChatRepository(impl: ChatRepositoryImpl): ChatRepository

    @Binds
    fun bindsCartRepository(impl: CartRepositoryImpl): CartRepository

    @Binds
    fun bindsAddressRepository(impl: AddressRepositoryImpl): AddressRepository

    @Binds
    fun bindsAreaRepository(impl: AreaRepositoryImpl): AreaRepository

    @Binds
    fun bindsCityRepository(impl: CityRepositoryImpl): CityRepository
}
