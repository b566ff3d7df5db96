package com.lornenor.app.core.network.di

import android.content.Context
import com.lornenor.app.R
import com.lornenor.app.core.datastore.MallPreferencesDataSource
import com.lornenor.app.core.network.api.ActivationApi
import com.lornenor.app.core.network.api.MemberAuthApi
import com.lornenor.app.core.network.api.MemberUserApi
import com.lornenor.app.core.network.api.ProductApi
import com.lornenor.app.core.network.api.DiversionApi
import com.lornenor.app.core.network.api.OrderApi
import com.lornenor.app.core.network.api.ProtocolApi
import com.lornenor.app.core.network.api.CouponApi
import com.lornenor.app.core.network.api.PayApi
import com.lornenor.app.core.network.api.BrowseHistoryApi
import com.lornenor.app.core.network.api.CartApi
import com.lornenor.app.core.network.api.ChatApi
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory
import retrofit2.create
import com.lornenor.app.core.network.api.AddressApi
import com.lornenor.app.core.network.api.AreaApi

@Module
@InstallIn(SingletonComponent::class)
object NetworkModule {
    /** 系统属性 `mall.baseUrl` 覆盖资源里的地址（启动命令与测试指向替身服务的端口）。 */
    const val BASE_URL_PROPERTY = "mall.baseUrl"

    @Provides
    @Singleton
    fun providesJson(): Json = Json {
        ignoreUnknownKeys = true
        explicitNulls = false
        coerceInputValues = true
    }

    @Provides
    @Singleton
    fun providesOkHttpClient(preferences: MallPreferencesDataSource): OkHttpClient =
        OkHttpClient.Builder()
            .addInterceptor { chain ->
                val token = preferences.getAccessTokenBlocking()
                val request = chain.request().newBuilder().apply {
                    if (!token.isNullOrBlank()) header("Authorization", "Bearer $token")
                }.build()
                chain.proceed(request)
            }
            .build()

    @Provides
    @Singleton
    fun providesRetrofit(@ApplicationContext context: Context, client: OkHttpClient, json: Json): Retrofit =
        Retrofit.Builder()
            .baseUrl(System.getProperty(BASE_URL_PROPERTY) ?: context.getString(R.string.mall_base_url))
            .client(client)
            .addConverterFactory(json.asConverterFactory("application/json".toMediaType()))
            .build()

    @Provides
    fun providesProtocolApi(retrofit: Retrofit): ProtocolApi = retrofit.create()

    @Provides
    fun providesMemberAuthApi(retrofit: Retrofit): MemberAuthApi = retrofit.create()

    @Provides
    fun providesMemberUserApi(retrofit: Retrofit): MemberUserApi = retrofit.create()

    @Provides
    fun providesActivationApi(retrofit: Retrofit): ActivationApi = retrofit.create()

    @Provides
    fun providesProductApi(retrofit: Retrofit): ProductApi = retrofit.create()

    @Provides
    fun providesDiversionApi(retrofit: Retrofit): DiversionApi = retrofit.create()

    @Provides
    fun providesOrderApi(retrofit: Retrofit): OrderApi = retrofit.create()

    @Provides
    fun providesCouponApi(retrofit: Retrofit): CouponApi = retrofit.create()

    @Provides
    fun providesPayApi(retrofit: Retrofit): PayApi = retrofit.create()

    @Provides
    fun providesBrowseHistoryApi(retrofit: Retrofit): BrowseHistoryApi = retrofit.create()

    @Provides
    fun providesChatApi(retrofit: Retrofit): ChatApi = retrofit.create()

    @Provides
    fun providesCartApi(retrofit: Retrofit): CartApi = retrofit.create()

    @Provides
    fun providesAddressApi(retrofit: Retrofit): AddressApi = retrofit.create()

    @Provides
    fun providesAreaApi(retrofit: Retrofit): AreaApi = retrofit.create()
}
