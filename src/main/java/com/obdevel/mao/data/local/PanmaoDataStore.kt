/*
 * Declares one preferences DataStore per process, bound to Context under the name
 * "panmao_preferences", for PanmaoStore.
 */
package com.obdevel.mao.data.local

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

internal val Context.panmaoDataStore: DataStore<Preferences> by preferencesDataStore(name = "panmao_preferences")
