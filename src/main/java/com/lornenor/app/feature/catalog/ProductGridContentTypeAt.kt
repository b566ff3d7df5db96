/*
 * Returns the content type computed from the grid item at an index.
 */
package com.lornenor.app.feature.catalog

private class ProductGridContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
