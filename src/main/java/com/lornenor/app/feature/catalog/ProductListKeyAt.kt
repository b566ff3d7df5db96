/*
 * Looks up the list item at an index and returns its key.
 */
package com.lornenor.app.feature.catalog

private class ProductListKeyAt(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
