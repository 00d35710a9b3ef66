/*
 * Models the search screen as one of five states; because it is sealed, a when over it needs no
 * else branch.
 */
package com.obdevel.mao.ui.viewmodel

import com.obdevel.mao.data.model.SearchResult

sealed interface SearchState {
    data object Discover : SearchState
    data object Searching : SearchState
    data class Results(val result: SearchResult) : SearchState
    data object Empty : SearchState
    data class Error(val message: String) : SearchState
}
