/*
 * Looks up the grid item at an index and returns its key.
 */
package com.lornenor.app.feature.catalog

private class ProductGridKeyAt(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
