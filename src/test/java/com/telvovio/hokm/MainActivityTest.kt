package com.telvovio.hokm

import android.app.LocaleManager
import android.media.MediaPlayer
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.Lifecycle
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowMediaPlayer

/** The app as it starts: splash, home, the language switch and the background music. */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@OptIn(ExperimentalTestApi::class)
class MainActivityTest {
    private val players = mutableListOf<MediaPlayer>()
    // Effects resume on the test thread after IO work, as they resume on the main thread on a device.
    private val composeRule = createAndroidComposeRule<MainActivity>(StandardTestDispatcher())

    /** Before the activity starts: a fresh process (splash not yet shown) and a playable theme. */
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        override fun before() {
            hasShownStudioSplash = false
            ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(60_000, 0) }
            ShadowMediaPlayer.setCreateListener { player, _ -> players += player }
        }
    }).around(composeRule)

    private fun musicPlaying() = players.any { it.isPlaying }

    @Test
    fun splashGivesWayToHomeWithItsCards() {
        composeRule.mainClock.autoAdvance = false
        composeRule.onNodeWithText("Bazi Studio").assertExists()
        composeRule.onNodeWithText("Single player").assertDoesNotExist()
        composeRule.mainClock.advanceTimeBy(4_000)
        composeRule.mainClock.autoAdvance = true
        composeRule.onNodeWithText("Bazi Studio").assertDoesNotExist()
        for (card in listOf("Single player", "Online tables", "Tutorial", "Rules", "Settings")) {
            composeRule.onNodeWithText(card).assertExists()
        }
        // No save yet, so no Resume card.
        composeRule.onNodeWithText("Resume game").assertDoesNotExist()
        // Once per process: a recreated activity opens on home.
        composeRule.activityRule.scenario.recreate()
        composeRule.onNodeWithText("Bazi Studio").assertDoesNotExist()
        composeRule.mainClock.advanceTimeBy(1_000)
        composeRule.onNodeWithText("Single player").assertExists()
    }

    @Test
    fun languageChipSwitchesToPersianAndBack() {
        composeRule.mainClock.advanceTimeBy(4_000)
        composeRule.onNodeWithText("فارسی").performClick()
        showStoredAppLocale("fa")
        composeRule.onNodeWithText("تک‌نفره").assertExists()
        composeRule.onNodeWithText("English").performClick()
        showStoredAppLocale("en")
        composeRule.onNodeWithText("Single player").assertExists()
    }

    /**
     * Plays the system's part: the per-app locale the app stored is applied as the configuration
     * and the activity is recreated, as Android does after setApplicationLocales.
     */
    private fun showStoredAppLocale(expected: String) {
        val stored = composeRule.activity.getSystemService(LocaleManager::class.java).applicationLocales
        assertEquals(expected, stored.toLanguageTags())
        RuntimeEnvironment.setQualifiers("+$expected")
        composeRule.activityRule.scenario.recreate()
        // Home's cards enter after a short delay.
        composeRule.mainClock.advanceTimeBy(1_000)
    }

    @Test
    fun musicFollowsTheSettingAndVisibility() {
        composeRule.mainClock.advanceTimeBy(4_000)
        assertTrue("music plays at start", musicPlaying())
        val settings = composeRule.activity.container.settingsRepository
        runBlocking { settings.setMusicEnabled(false) }
        composeRule.mainClock.advanceTimeBy(100)
        assertFalse("music off stops it", musicPlaying())
        runBlocking { settings.setMusicEnabled(true) }
        composeRule.mainClock.advanceTimeBy(100)
        assertTrue("music on resumes it", musicPlaying())
        composeRule.activityRule.scenario.moveToState(Lifecycle.State.CREATED)
        assertFalse("hidden app is silent", musicPlaying())
        composeRule.activityRule.scenario.moveToState(Lifecycle.State.RESUMED)
        assertTrue("visible again, music resumes", musicPlaying())
    }
}
