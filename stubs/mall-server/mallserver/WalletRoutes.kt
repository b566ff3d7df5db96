/*
 * Stand-in for the mall backend: each user's wallet. The balance is the sum of the user's records
 * (seeded from seed.json "walletRecords"); [walletStore]'s `add` appends a record and refuses one
 * that would take the balance below zero, so paying with the wallet can go through it.
 */
package mallserver

import java.util.Collections
import java.util.WeakHashMap
import java.util.concurrent.atomic.AtomicLong
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long
import kotlinx.serialization.json.longOrNull

/** One change of a wallet; [price] in fen, negative for spending. */
class WalletRecord(val id: Long, val userId: Long, val title: String, val price: Long, val balance: Long, val createTime: Long) {
    fun toMap() = mapOf("id" to id, "title" to title, "price" to price, "balance" to balance, "createTime" to createTime)
}

class WalletStore(seed: JsonObject) {
    private val records = mutableListOf<WalletRecord>()
    private val nextId = AtomicLong(1)

    init {
        seed["walletRecords"]?.jsonArray?.map { it.jsonObject }?.forEach { r ->
            add(r["userId"]!!.jsonPrimitive.long, r["title"]!!.jsonPrimitive.content, r["price"]!!.jsonPrimitive.long,
                r["createTime"]?.jsonPrimitive?.longOrNull ?: System.currentTimeMillis())
        }
    }

    @Synchronized
    fun balance(userId: Long): Long = records.filter { it.userId == userId }.sumOf { it.price }

    /** Adds [price] fen (negative to spend) to [userId]'s wallet; fails when the balance is short. */
    @Synchronized
    fun add(userId: Long, title: String, price: Long, time: Long = System.currentTimeMillis()): WalletRecord {
        val after = balance(userId) + price
        if (after < 0) throw Fail(1010, "钱包余额不足")
        return WalletRecord(nextId.getAndIncrement(), userId, title, price, after, time).also { records += it }
    }

    @Synchronized
    fun records(userId: Long): List<WalletRecord> = records.filter { it.userId == userId }.sortedByDescending { it.id }
}

private val walletStores: MutableMap<MallServer, WalletStore> = Collections.synchronizedMap(WeakHashMap())

/** This server's wallets. */
val MallServer.walletStore: WalletStore get() = walletStores.getOrPut(this) { WalletStore(seed) }

fun MallServer.registerWalletRoutes() {
    val store = walletStore
    route("GET", "/pay/wallet/get") { mapOf("balance" to store.balance(userId)) }
    route("GET", "/pay/wallet-transaction/page") {
        val pageNo = (query["pageNo"]?.toIntOrNull() ?: 1).coerceAtLeast(1)
        val pageSize = (query["pageSize"]?.toIntOrNull() ?: 20).coerceIn(1, 50)
        store.records(userId).drop((pageNo - 1) * pageSize).take(pageSize).map { it.toMap() }
    }
}
