package com.lornenor.app.core.data.repository

import com.lornenor.app.core.common.di.Dispatcher
import com.lornenor.app.core.common.di.MallDispatcher
import com.lornenor.app.core.model.Coupon
import com.lornenor.app.core.network.api.CouponApi
import com.lornenor.app.core.network.model.CouponTakeRequest
import com.lornenor.app.core.network.model.dataOrThrow
import javax.inject.Inject
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

class CouponRepositoryImpl @Inject constructor(
    private val couponApi: CouponApi,
    @Dispatcher(MallDispatcher.IO) private val ioDispatcher: CoroutineDispatcher,
) : CouponRepository {
    override suspend fun getCoupons(status: Int): Result<List<Coupon>> = withContext(ioDispatcher) {
        runCatching { couponApi.getCouponList(status).dataOrThrow().orEmpty() }
    }

    override suspend fun getUnusedCount(): Result<Int> = withContext(ioDispatcher) {
        runCatching { couponApi.getUnusedCouponCount().dataOrThrow() ?: 0 }
    }

    override suspend fun takeCoupon(templateId: Long): Result<Unit> = withContext(ioDispatcher) {
        runCatching { couponApi.takeCoupon(CouponTakeRequest(templateId)).dataOrThrow(); Unit }
    }
}
