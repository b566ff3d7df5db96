/*
 * Buffers ad request, lifecycle and error events in memory and uploads them in batches, each
 * tagged with the user id read when the event was queued. Track calls feed a bounded queue, and
 * send() drains it. send() runs on a periodic ticker, whenever the queue reaches batch size, on
 * stopAndFlush, and before a session change. A mutex allows one send at a time, while queueLock
 * guards the queue and the pending batch. A batch that fails with an I/O error, 429 or 5xx, or whose
 * send is cancelled, stays pending and is resent, with the same request id, by the next send; any
 * other outcome clears it.
 */
package com.lornenor.app.pangle

import android.util.Log
import com.lornenor.app.core.data.session.SessionFlushHook
import com.lornenor.app.core.network.api.AdEventApi
import com.lornenor.app.core.network.model.AdEventDto
import com.lornenor.app.core.network.model.AdEventReportRequest
import com.lornenor.app.core.network.model.ApiException
import com.lornenor.app.core.network.model.dataOrThrow
import com.lornenor.app.core.network.model.statusCodeOrNull
import java.io.IOException
import java.util.UUID
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

@Singleton
class AdEventReporter(
    private val api: AdEventApi,
    private val telemetry: AdTelemetryProvider,
) : SessionFlushHook {

    /**
     * Keeps the user id from enqueue time, so batching groups events by the user in effect when
     * they were tracked.
     */
    private data class QueuedAdEvent(
        val event: AdEventDto,
        val userId: Long?,
    )

    /**
     * A batch taken off the queue but not yet settled; its id goes out as batchId and is reused on
     * every resend.
     */
    private data class PendingBatch(
        val id: String,
        val userId: Long?,
        val events: List<AdEventDto>,
    )

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val queueLock = Any()
    /**
     * Guarded by queueLock; together with pendingBatch it never holds more than MAX_QUEUE events
     * after enqueue trims it.
     */
    private val queue = ArrayDeque<QueuedAdEvent>()
    /**
     * Serializes send() so concurrent callers never take or resend the same batch twice.
     */
    private val sending = Mutex()
    private var pendingBatch: PendingBatch? = null
    private var ticker: Job? = null

    /**
     * Injection supplies the Android provider and widens it to the interface the primary
     * constructor takes.
     */
    @Inject
    constructor(
        api: AdEventApi,
        telemetry: AndroidAdTelemetryProvider,
    ) : this(api, telemetry as AdTelemetryProvider)

    internal fun trackRequest(type: AdEventType, codeId: String) {
        enqueue(
            AdEventDto(
                adType = type.name,
                codeId = codeId,
                event = "REQUEST",
                occurredAt = System.currentTimeMillis(),
            ),
        )
    }

    internal fun track(
        type: AdEventType,
        codeId: String,
        event: String,
        adn: String? = null,
        ecpm: String? = null,
    ) {
        enqueue(
            AdEventDto(
                adType = type.name,
                codeId = codeId,
                event = event,
                occurredAt = System.currentTimeMillis(),
                adn = adn?.takeIf { it.isNotBlank() },
                ecpm = ecpm?.takeIf { it.isNotBlank() },
            ),
        )
    }

    internal fun trackError(
        type: AdEventType,
        codeId: String,
        event: String,
        errorCode: String? = null,
        errorMsg: String? = null,
        adn: String? = null,
    ) {
        // Error fields are trimmed, blanks become null, and the code is cut to 32 and the message
        // to 256 characters.
        val dto = AdEventDto(
            adType = type.name,
            codeId = codeId,
            event = event,
            occurredAt = System.currentTimeMillis(),
            adn = adn?.takeIf { it.isNotBlank() },
            errorCode = errorCode?.trim()?.takeIf { it.isNotEmpty() }?.take(32),
            errorMsg = errorMsg?.trim()?.takeIf { it.isNotEmpty() }?.take(256),
        )
        // A logging failure is swallowed so the event is still queued.
        runCatching {
            Log.w("PangleAds", "errorQueued type=${type.name} codeId=$codeId event=$event code=${dto.errorCode ?: "-"}")
        }
        enqueue(dto)
    }

    private fun enqueue(dto: AdEventDto) {
        val userId = telemetry.currentUserId()
        val queueSize: Int
        synchronized(queueLock) {
            queue.addLast(QueuedAdEvent(dto, userId))
            // The cap counts the pending batch too and drops the oldest queued events first; with
            // 20 pending and the queue reaching 181, one event is removed, leaving 180.
            while (queue.size + (pendingBatch?.events?.size ?: 0) > MAX_QUEUE) {
                queue.removeFirst()
            }
            queueSize = queue.size
        }
        // Only queued events count toward the threshold; flush starts the send asynchronously.
        if (queueSize >= BATCH_SIZE) flush()
    }

    private fun takeBatchLocked(): PendingBatch? {
        val first = queue.firstOrNull() ?: return null
        val events = ArrayList<AdEventDto>(minOf(BATCH_SIZE, queue.size))
        // Stops at the first event with a different user id, so queue [A, A, B, A] yields a batch
        // of the two leading A events.
        while (events.size < BATCH_SIZE && queue.isNotEmpty() && queue.first().userId == first.userId) {
            events.add(queue.removeFirst().event)
        }
        return PendingBatch(
            id = UUID.randomUUID().toString(),
            userId = first.userId,
            events = events,
        )
    }

    fun start() {
        // Calling start again while the ticker runs does nothing.
        if (ticker?.isActive == true) return
        ticker = scope.launch {
            while (isActive) {
                delay(FLUSH_INTERVAL_MS)
                send()
            }
        }
    }

    fun stopAndFlush() {
        ticker?.cancel()
        ticker = null
        // The final flush runs on scope, which cancelling the ticker leaves running.
        flush()
    }

    override suspend fun onBeforeSessionChange() {
        // Waits at most 1.5 s; on timeout the send is cancelled and unsent events stay queued or
        // pending.
        withTimeoutOrNull(SESSION_CHANGE_FLUSH_TIMEOUT_MS) {
            send()
        }
    }

    private fun flush() {
        scope.launch { send() }
    }

    internal suspend fun send() {
        sending.withLock {
            val hasQueuedEvents = synchronized(queueLock) {
                pendingBatch != null || queue.isNotEmpty()
            }
            if (!hasQueuedEvents) return
            // Identifiers are read once per send and shared by every batch in the loop; a read
            // failure or a blank value becomes null.
            val deviceId = runCatching { telemetry.deviceId() }
                .getOrNull()
                ?.takeIf { it.isNotBlank() }
            val oaid = runCatching { telemetry.oaidIfAllowed() }
                .getOrNull()
                ?.takeIf { it.isNotBlank() }
            while (true) {
                val batch = synchronized(queueLock) {
                    // A pending batch is always resent before new events are taken.
                    if (pendingBatch == null) pendingBatch = takeBatchLocked()
                    pendingBatch
                } ?: break
                val result = runCatching {
                    api.report(
                        AdEventReportRequest(
                            events = batch.events,
                            batchId = batch.id,
                            expectedUserId = batch.userId,
                            oaid = oaid,
                            deviceId = deviceId,
                        ),
                    ).dataOrThrow()
                }
                val error = result.exceptionOrNull()
                // A cancelled send (timeout or stopAndFlush) ends here with the batch still pending.
                if (error is CancellationException) throw error

                // Diagnostics: non-lifecycle events in this batch are treated as "error-like".
                val errorLikeCount = batch.events.count {
                    it.event != "IMPRESSION" && it.event != "CLICK" && it.event != "REQUEST"
                }
                if (errorLikeCount > 0) {
                    runCatching {
                        Log.i(
                            "PangleAds",
                            "errorBatchSent count=$errorLikeCount total=${batch.events.size} error=${error?.javaClass?.simpleName ?: "none"}",
                        )
                    }
                }

                val code = error?.statusCodeOrNull()
                // A break ends this send with the batch still pending for the next run; other
                // failures, such as a 400, fall through and discard the batch.
                val retryable = (error is IOException && error !is ApiException) || code == 429 || (code != null && code >= 500)
                if (error != null && retryable) break
                synchronized(queueLock) { pendingBatch = null }
            }
        }
    }

    private companion object {
        /**
         * The ticker sends every 30 seconds.
         */
        const val FLUSH_INTERVAL_MS = 30_000L
        const val BATCH_SIZE = 20
        const val MAX_QUEUE = 200
        const val SESSION_CHANGE_FLUSH_TIMEOUT_MS = 1_500L
    }

}
