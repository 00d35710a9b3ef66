/*
 * Holds a title, drive and meta text, plus a list of tag strings.
 */
package com.obdevel.mao.ui

data class Feature(val title: String, val drive: String, val meta: String, val tags: List<String>)
