/*
 * Key function that ignores its item and always returns null.
 */
package com.lornenor.app.feature.catalog

private class ProductListDefaultKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
