/*
 * Loads six short clips into a SoundPool on construction and plays them on demand, each at its own
 * volume, plus an optional haptic tap. Loading is asynchronous: the load-complete listener records
 * the ids that loaded successfully, and play() stays silent for an id not yet recorded, for id
 * zero, or when sounds are disabled. release() drops the pool, resets every id to zero and empties
 * the loaded set, so later play calls do nothing until initPool() builds a new pool.
 */
package com.telvovio.hokm.audio

import android.content.Context
import android.media.AudioAttributes
import android.media.SoundPool
import android.view.HapticFeedbackConstants
import android.view.View
import com.telvovio.hokm.R
import java.util.concurrent.ConcurrentHashMap

/**
 * Short in-game sound effects using [SoundPool] (SFX stream) and light haptic feedback.
 */
class SoundEffects(context: Context) {
    private val appContext = context.applicationContext
    private var soundPool: SoundPool? = null
    /**
     * Filled by the load listener and read by play(); a zero sample id is never added.
     */
    private val loadedIds: ConcurrentHashMap.KeySetView<Int, Boolean> = ConcurrentHashMap.newKeySet()

    private var cardPlayId: Int = 0
    private var trickWinId: Int = 0
    private var trumpDeclaredId: Int = 0
    private var handWinId: Int = 0
    private var uiClickId: Int = 0
    private var victoryId: Int = 0

    init {
        initPool()
    }

    /** Also called after [release] by a new activity, so sound comes back in the same process. */
    @Synchronized
    fun initPool() {
        // An existing pool makes this a no-op, so repeated calls do not reload the clips.
        if (soundPool != null) return
        runCatching {
            val attrs = AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build()

            val pool = SoundPool.Builder()
                .setMaxStreams(12)
                .setAudioAttributes(attrs)
                .build()

            pool.setOnLoadCompleteListener { _, sampleId, status ->
                if (status == 0 && sampleId != 0) {
                    loadedIds.add(sampleId)
                }
            }

            cardPlayId = pool.load(appContext, R.raw.sfx_card, 1)
            trickWinId = pool.load(appContext, R.raw.sfx_trick_win, 1)
            trumpDeclaredId = pool.load(appContext, R.raw.sfx_trump, 1)
            handWinId = pool.load(appContext, R.raw.sfx_hand_win, 1)
            uiClickId = pool.load(appContext, R.raw.sfx_ui_click, 1)
            victoryId = pool.load(appContext, R.raw.sfx_victory, 1)

            // Assigned only after all loads are queued; if building throws, runCatching leaves
            // soundPool null and every play call returns early.
            soundPool = pool
        }
    }

    fun playCard(enabled: Boolean) = play(cardPlayId, enabled, volume = 0.85f)

    fun playCardDeal(enabled: Boolean, cardIndex: Int = 0) {
        // Cycles pitch over four steps by card position: index 0 gives 0.94, 1 gives 0.98, 2 gives
        // 1.02, 3 gives 1.06, and 5 wraps back to 0.98.
        val pitch = 0.94f + (cardIndex % 4) * 0.04f
        play(cardPlayId, enabled, volume = 0.68f, rate = pitch)
    }

    fun playTrickWin(enabled: Boolean) = play(trickWinId, enabled, volume = 0.85f)

    fun playTrumpDeclared(enabled: Boolean) = play(trumpDeclaredId, enabled, volume = 0.9f)

    fun playHandWin(enabled: Boolean) = play(handWinId, enabled, volume = 0.85f)

    fun playUiClick(enabled: Boolean) = play(uiClickId, enabled, volume = 0.55f)

    fun playVictory(enabled: Boolean) = play(victoryId, enabled, volume = 0.95f)

    fun vibrateTap(view: View?, enabled: Boolean) {
        if (!enabled || view == null) return
        view.performHapticFeedback(HapticFeedbackConstants.CONTEXT_CLICK)
    }

    @Synchronized
    fun release() {
        loadedIds.clear()
        val pool = soundPool
        soundPool = null
        cardPlayId = 0
        trickWinId = 0
        trumpDeclaredId = 0
        handWinId = 0
        uiClickId = 0
        victoryId = 0
        if (pool != null) {
            runCatching { pool.release() }
        }
    }

    private fun play(soundId: Int, enabled: Boolean, volume: Float, rate: Float = 1f) {
        if (!enabled || soundId == 0) return
        val pool = soundPool ?: return
        if (!loadedIds.contains(soundId)) return
        runCatching {
            // Plays once, with loop 0, at priority 1 and the same volume on both channels.
            pool.play(soundId, volume, volume, 1, 0, rate)
        }
    }
}
