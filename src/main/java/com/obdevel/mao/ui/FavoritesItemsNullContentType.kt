package com.obdevel.mao.ui

// Default content type: no item has one.
object FavoritesItemsNullContentType : (Any?) -> Any? {
    /**
     * Ignores its argument, so every item, even null, yields null.
     */
    override fun invoke(item: Any?): Nothing? = null
}
