/*
 * Keeps one GameState as JSON in the app's private files directory and publishes whether a save
 * exists through a state flow. Save, load and clear each do their file work on the IO dispatcher.
 * Save and clear also update the flow, which starts from whether the file existed when the
 * repository was built.
 */
package com.telvovio.hokm.persistence

import android.content.Context
import com.telvovio.hokm.model.GameState
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json

class GameSaveRepository(context: Context) {
    /**
     * Unknown keys in a stored save are ignored on decode, and structured map keys let maps with
     * non-primitive keys be encoded.
     */
    private val json = Json {
        ignoreUnknownKeys = true
        encodeDefaults = true
        allowStructuredMapKeys = true
    }

    private val saveFile = File(context.filesDir, "saved_hokm_game.json")
    private val hasSaveFlow = MutableStateFlow(saveFile.exists())

    fun observeHasSavedGame(): Flow<Boolean> = hasSaveFlow.asStateFlow()

    suspend fun saveGame(state: GameState) {
        withContext(Dispatchers.IO) {
            val temp = File(saveFile.parentFile, "saved_hokm_game.tmp")
            temp.writeText(json.encodeToString(GameState.serializer(), state))
            // Fall back to copying the contents when the rename fails.
            if (!temp.renameTo(saveFile)) {
                saveFile.writeText(temp.readText())
                temp.delete()
            }
            hasSaveFlow.value = true
        }
    }

    suspend fun loadGame(): GameState? = withContext(Dispatchers.IO) {
        // A missing file and content that fails to decode both return null.
        if (!saveFile.exists()) return@withContext null
        runCatching {
            json.decodeFromString(GameState.serializer(), saveFile.readText())
        }.getOrNull()
    }

    suspend fun clearSavedGame() {
        withContext(Dispatchers.IO) {
            if (saveFile.exists()) saveFile.delete()
            hasSaveFlow.value = false
        }
    }
}
