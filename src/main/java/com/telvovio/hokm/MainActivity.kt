package com.telvovio.hokm

import android.graphics.Color
import android.os.Bundle
import androidx.activity.SystemBarStyle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import com.telvovio.hokm.tutorial.TutorialGuideState
import com.telvovio.hokm.tutorial.TutorialStep
import com.telvovio.hokm.ui.theme.HokmTheme

/**
 * Top-level, so it survives activity recreation but resets when the process restarts.
 */
internal var hasShownStudioSplash = false

class MainActivity : AppCompatActivity() {

    /**
     * Deferred with lazy because `application` is not yet attached when the activity is
     * constructed; first use happens in onStart or onCreate.
     */
    internal val container by lazy {
        (application as HokmApplication).container
    }

    override fun onStart() {
        super.onStart()
        // Music follows visibility: resumed when the activity starts and paused when it stops.
        container.backgroundMusic.onAppForeground()
    }

    override fun onStop() {
        super.onStop()
        container.backgroundMusic.onAppBackground()
    }

    override fun onDestroy() {
        // Audio is released only when the activity is really going away, not on configuration changes.
        if (isFinishing) {
            container.backgroundMusic.release()
            container.soundEffects.release()
        }
        super.onDestroy()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The container outlives a finished activity, so a relaunch in the same process rebuilds
        // the sound pool released in onDestroy (a pool that is still built is kept).
        container.soundEffects.initPool()
        // Dark styles keep the system bar icons light over the transparent status bar and the dark
        // navigation bar.
        enableEdgeToEdge(
            statusBarStyle = SystemBarStyle.dark(Color.TRANSPARENT),
            navigationBarStyle = SystemBarStyle.dark(Color.parseColor("#261810"))
        )
        val content = MainActivityContent(this)
        setContent {
            HokmTheme {
                content()
            }
        }
    }

    /**
     * Called by the tutorial route once per step change; records completion as soon as the
     * guide reaches COMPLETE.
     */
    internal suspend fun onTutorialStepChanged(tutorialGuide: TutorialGuideState) {
        if (tutorialGuide.currentStep == TutorialStep.COMPLETE) {
            container.settingsRepository.setTutorialCompleted(true)
        }
    }
}
