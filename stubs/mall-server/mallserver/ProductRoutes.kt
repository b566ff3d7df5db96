/*
 * Stand-in for the mall backend: product categories (root and child) and products from seed.json,
 * a paged product list with category filter (a root covers its children), keyword search and sort
 * by salesCount or price, and solid-colour PNG pictures drawn here for every picUrl it hands out.
 */
package mallserver

import java.io.ByteArrayOutputStream
import java.util.zip.CRC32
import java.util.zip.DeflaterOutputStream
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.int
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.booleanOrNull

fun MallServer.registerProductRoutes() {
    val categories = seed["productCategories"]!!.jsonArray.map { it.jsonObject }
    val products = seed["products"]!!.jsonArray.map { it.jsonObject }
    fun JsonObject.str(key: String) = this[key]?.jsonPrimitive?.contentOrNull
    fun JsonObject.id(key: String = "id") = this[key]!!.jsonPrimitive.long

    route("GET", "/app/product/category/list") {
        categories.map { c ->
            mapOf("id" to c.id(), "parentId" to c.id("parentId"), "name" to c.str("name"), "picUrl" to picUrl(c.str("color")))
        }
    }

    route("GET", "/app/product/spu/page") {
        val pageNo = query["pageNo"]?.toIntOrNull()?.coerceAtLeast(1) ?: 1
        val pageSize = query["pageSize"]?.toIntOrNull()?.coerceIn(1, 100) ?: 10
        // A category covers itself and all its descendants.
        val categoryIds = query["categoryId"]?.toLongOrNull()?.let { root ->
            val ids = mutableSetOf(root)
            var grew = true
            while (grew) grew = ids.addAll(categories.filter { it.id("parentId") in ids }.map { it.id() })
            ids
        }
        val keyword = query["keyword"]?.trim().orEmpty()
        val asc = query["sortAsc"]?.toBooleanStrictOrNull() ?: false
        val matched = products
            .filter { it["onShelf"]?.jsonPrimitive?.booleanOrNull != false }
            .filter { categoryIds == null || it.id("categoryId") in categoryIds }
            .filter { p -> keyword.isEmpty() || listOf("name", "introduction").any { p.str(it)?.contains(keyword, ignoreCase = true) == true } }
        val sorted = when (query["sortField"]) {
            "salesCount" -> matched.sortedBy { it["salesCount"]!!.jsonPrimitive.int }
            "price" -> matched.sortedBy { it["price"]!!.jsonPrimitive.int }
            null, "" -> matched
            else -> throw Fail(400, "不支持的排序字段")
        }.let { if (query["sortField"].isNullOrEmpty() || asc) it else it.reversed() }
        val page = sorted.drop((pageNo - 1) * pageSize).take(pageSize).map { p ->
            val pic = picUrl(p.str("color"))
            mapOf(
                "id" to p.id(), "name" to p.str("name"), "introduction" to p.str("introduction"),
                "categoryId" to p.id("categoryId"), "picUrl" to pic, "sliderPicUrls" to listOfNotNull(pic),
                "price" to p["price"]!!.jsonPrimitive.int, "marketPrice" to p["marketPrice"]?.jsonPrimitive?.intOrNull,
                "stock" to p["stock"]!!.jsonPrimitive.int, "salesCount" to p["salesCount"]!!.jsonPrimitive.int,
            )
        }
        mapOf("list" to page, "total" to matched.size)
    }

    route("GET", "/app/pic/{color}.png") {
        val rgb = param("color").takeIf { it.matches(Regex("[0-9a-fA-F]{6}")) }?.toInt(16)
            ?: throw Fail(404, "图片不存在")
        solidPng(rgb)
    }
}

/** The URL of the picture drawn here for a seed colour (RRGGBB); null without one. */
fun MallServer.picUrl(color: String?): String? = color?.let { "${baseUrl}app/pic/$it.png" }

/** A 160×160 PNG of one colour (0xRRGGBB). */
private fun solidPng(rgb: Int, size: Int = 160): ByteArray {
    val row = ByteArray(1 + size * 3).also { r ->
        for (x in 0 until size) {
            r[1 + x * 3] = (rgb shr 16).toByte(); r[2 + x * 3] = (rgb shr 8).toByte(); r[3 + x * 3] = rgb.toByte()
        }
    }
    val pixels = ByteArrayOutputStream().also { out -> DeflaterOutputStream(out).use { z -> repeat(size) { z.write(row) } } }
    val out = ByteArrayOutputStream()
    fun chunk(type: String, data: ByteArray) {
        val typed = type.toByteArray() + data
        out.write(int32(data.size)); out.write(typed)
        out.write(int32(CRC32().apply { update(typed) }.value.toInt()))
    }
    out.write(byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte(), 13, 10, 26, 10))
    chunk("IHDR", int32(size) + int32(size) + byteArrayOf(8, 2, 0, 0, 0))
    chunk("IDAT", pixels.toByteArray())
    chunk("IEND", ByteArray(0))
    return out.toByteArray()
}

private fun int32(v: Int) = byteArrayOf((v shr 24).toByte(), (v shr 16).toByte(), (v shr 8).toByte(), v.toByte())
