/*
 * Keeps one looping MediaPlayer for the theme track, playing only while both the enabled flag and
 * the foreground flag are true. Each public method is synchronized, updates a flag, then calls
 * syncPlayback, which lazily creates the player through ensurePlayer and starts it, or pauses it
 * when either flag is false. Pausing keeps the player, so resuming continues from the same spot;
 * release() stops and frees it, and a later sync builds a fresh one. Exceptions from MediaPlayer
 * are swallowed, so a failure leaves music silent instead of crashing.
 */
package com.telvovio.hokm.audio

import android.content.Context
import android.media.MediaPlayer
import com.telvovio.hokm.R

/**
 * Loops [R.raw.bgm_hokm_theme] only while the app is in the foreground
 * and background music is enabled.
 */
class BackgroundMusicManager(context: Context) {
    private val appContext = context.applicationContext

    private var mediaPlayer: MediaPlayer? = null
    private var enabled: Boolean = false
    private var isForeground: Boolean = false

    @Synchronized
    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
        syncPlayback()
    }

    /** Call when the app moves to foreground. */
    @Synchronized
    fun onAppForeground() {
        isForeground = true
        syncPlayback()
    }

    /** Call when the app moves to background. */
    @Synchronized
    fun onAppBackground() {
        isForeground = false
        syncPlayback()
    }

    @Synchronized
    fun release() {
        // Clearing the foreground flag means a later setEnabled(true) will not restart music until
        // onAppForeground is called.
        isForeground = false
        val player = mediaPlayer
        mediaPlayer = null
        if (player != null) {
            runCatching {
                if (player.isPlaying) {
                    player.stop()
                }
            }
            runCatching { player.release() }
        }
    }

    private fun ensurePlayer(): MediaPlayer? {
        mediaPlayer?.let { return it }

        val player = runCatching {
            MediaPlayer.create(appContext, R.raw.bgm_hokm_theme)?.apply {
                isLooping = true
                setVolume(BGM_VOLUME, BGM_VOLUME)
                // On a playback error the player is freed, and the field is cleared only if it
                // still points at this player, so the next sync creates a new one.
                setOnErrorListener { mp, _, _ ->
                    runCatching { mp.release() }
                    if (mediaPlayer === mp) {
                        mediaPlayer = null
                    }
                    true
                }
            }
        }.getOrNull() ?: return null

        mediaPlayer = player
        return player
    }

    private fun syncPlayback() {
        if (enabled && isForeground) {
            val player = ensurePlayer() ?: return
            runCatching {
                player.setVolume(BGM_VOLUME, BGM_VOLUME)
                if (!player.isPlaying) {
                    player.start()
                }
            }
        } else {
            val player = mediaPlayer ?: return
            runCatching {
                if (player.isPlaying) {
                    player.pause()
                }
            }
        }
    }

    private companion object {
        const val BGM_VOLUME = 0.36f
    }
}
