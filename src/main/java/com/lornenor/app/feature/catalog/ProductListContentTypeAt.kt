/*
 * Returns the content type computed from the list item at an index.
 */
package com.lornenor.app.feature.catalog

private class ProductListContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
