/*
 * Tests AdEventReporter's batching and resend rules against an in-memory AdEventApi that records
 * every request and can fail with a set exception or hang until cancelled. The telemetry provider
 * answers a changeable user id and a fixed device id, so tests can switch users between tracked
 * events. Each test tracks events, drives sending through send or onBeforeSessionChange, and
 * inspects the recorded requests.
 */
package com.lornenor.app.pangle

import com.lornenor.app.core.network.api.AdEventApi
import com.lornenor.app.core.network.model.AdEventReportRequest
import com.lornenor.app.core.network.model.ApiException
import com.lornenor.app.core.network.model.ApiResponse
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.runBlocking
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.HttpException
import retrofit2.Response

// In the sandbox: a cancelled coroutine's stack-trace recovery loads android.os.Build, which
// outside it fails and breaks every later sandboxed test in the same JVM.
@RunWith(RobolectricTestRunner::class)
class AdEventReporterTest {
    /**
     * Holds every request, failed ones included, so a resend shows up as a repeated entry.
     */
    private val sent = mutableListOf<AdEventReportRequest>()
    private var failWith: Throwable? = null
    private var hang = false
    private var userId: Long? = 7L
    private val api = object : AdEventApi {
        override suspend fun report(request: AdEventReportRequest): ApiResponse<Boolean> {
            sent += request
            if (hang) awaitCancellation()
            failWith?.let { throw it }
            return ApiResponse(data = true)
        }
    }
    private val reporter = AdEventReporter(api, object : AdTelemetryProvider {
        override fun currentUserId() = userId
        override suspend fun deviceId() = "device"
        override suspend fun oaidIfAllowed(): String? = null
    })

    /**
     * Adds count FEED events under whatever userId is current.
     */
    private fun track(count: Int) = repeat(count) { reporter.trackRequest(AdEventType.FEED, "f") }

    @Test
    fun batchesHoldAtMostTwentyEventsOfOneUserAndAllGoOutBeforeSessionChange() = runBlocking {
        // The 25 events of user 7 must split, with 20 in the first batch; the 2 events of user 8
        // go in a batch of their own.
        track(25)
        userId = 8L
        track(2)
        reporter.onBeforeSessionChange()
        assertEquals(20, sent.first().events.size)
        assertTrue(sent.all { it.events.size <= 20 && it.deviceId == "device" })
        assertEquals(listOf(7L, 8L), sent.map { it.expectedUserId }.distinct())
        assertEquals(25, sent.filter { it.expectedUserId == 7L }.sumOf { it.events.size })
        assertEquals(2, sent.filter { it.expectedUserId == 8L }.sumOf { it.events.size })
    }

    @Test
    fun aServerErrorKeepsTheBatchForResendUnderTheSameIdAndABusinessErrorDropsIt() = runBlocking {
        track(3)
        // A 503 keeps the 3 events, and the next send resends them under the same batchId before
        // the new single event, giving sizes 3, 3, 1.
        failWith = HttpException(Response.error<Any>(503, "".toResponseBody()))
        reporter.send()
        failWith = null
        track(1)
        reporter.send()
        assertEquals(listOf(3, 3, 1), sent.map { it.events.size })
        assertEquals(sent[0].batchId, sent[1].batchId)

        // A business error drops its 2 events, so the following send has nothing to send and the
        // count stays at 4.
        failWith = ApiException(code = 400, message = "bad")
        track(2)
        reporter.send()
        failWith = null
        reporter.send()
        assertEquals(4, sent.size)
    }

    @Test
    fun aSendCutOffByTheSessionChangeTimeoutKeepsTheBatchForTheNextSend() = runBlocking {
        track(2)
        hang = true
        // The hanging call is cut off by the session-change timeout; the 2 kept events go out
        // again under the same batchId.
        reporter.onBeforeSessionChange()
        hang = false
        reporter.send()
        assertEquals(listOf(2, 2), sent.map { it.events.size })
        assertEquals(sent[0].batchId, sent[1].batchId)
    }
}
