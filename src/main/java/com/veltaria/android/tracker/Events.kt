/*
 * Holds the analytics event names and parameter keys as string constants, grouped by app area in
 * nested objects. Event names are written with spaces, and FirebaseTracker turns the spaces into
 * underscores before logging. The Params objects hold keys for Param ids, next to the values some
 * of those keys take. breathedMinToday is the only member that builds a name at runtime, by
 * filling a private template.
 */
package com.veltaria.android.tracker

object Events {
    object App {
        const val launchFirstTime = "App launch first time"
        const val sessionStart = "App session start"
    }

    object Guide {
        /**
         * paramSource is the key, and sourceOnboarding and sourceInfo are the two values it can
         * carry.
         */
        object Params {
            const val paramSource = "source"
            const val sourceOnboarding = "Onboarding"
            const val sourceInfo = "Info"
        }

        object WelcomeScreen {
            const val showScreen = "Welcome screen"
            const val pressedNextButton = "Welcome screen next button pressed"
        }

        object MenuScreen {
            const val showScreen = "Guide Menu Screen"
        }

        object SetTimerScreen {
            const val showScreen = "Guide set timer screen"
            const val setTimer = "Guide set timer value"
        }

        object SetRatioScreen {
            const val showScreen = "Guide set ratio screen"
            const val setRatio = "Guide set ratio value"
        }

        object BreathingBallScreen {
            const val showScreen = "Guide try breathing ball screen"
            const val pressNextButton = "Guide try breathing ball next button pressed"
        }

        object BreathSoundScreen {
            const val showScreen = "Guide try the breath sound screen"
        }
    }

    object Main {
        const val showScreen = "Main screen"
        const val showBallScreen = "Ball screen"
        const val showSoundScreen = "Sound screen"
    }

    object BreathingPractice {
        const val start = "Start"
        const val pause = "Pause"
        const val resume = "Resume"
        const val reset = "Reset"
        const val completed = "Completed"

        // Minutes are rounded down to a multiple of 5; anything below 5 is reported as 1
        fun breathedMinToday(
            minutes: Int
        ) = breathedMinToday
            .replace(
                "%",
                if (minutes < 5) 1.toString() else (minutes / 5 * 5).toString()
            )

        /**
         * This is a compile-time constant, so the function above can use it even though it is
         * declared later.
         */
        private const val breathedMinToday = "Breathed %min today"

        /**
         * paramAppInBackground is also used as the UserProperties.backgroundCurrent property name.
         */
        object Params {
            const val paramTime = "time"
            const val paramRatio = "ratio"
            const val paramBall = "ball"
            const val paramSound = "sound"
            const val paramAppInBackground = "app_in_background"
            const val paramFinishTimeHour = "finish_time_hour"
        }
    }

    object Settings {
        const val showMainMenu = "Main menu"
        const val showTimerMenu = "Timer menu"
        const val setTimerValue = "Ser timer value"
        /**
         * paramTimer and paramRatio have the same key strings as paramTime and paramRatio in
         * BreathingPractice.Params.
         */
        const val paramTimer = "time"
        const val showRatioMenu = "Ratio menu"
        const val setRatioValue = "Set ratio value"
        const val paramRatio = "ratio"
        const val turnSoundOn = "Turn on sound"
        const val turnSoundOff = "Turn off sound"
    }

    object Info {
        const val showScreen = "Info screen"
        const val showAboutResonanceScreen = "About Resonance Breathing screen"
        const val showHowToUseAppScreen = "How to use the app screen"
        const val showCreatorsScreen = "About creators screen"
        const val clickSetUpGuide = "Set up guide clicked"
        const val clickWebsite = "TBA website clicked"
        const val clickQuickStartVideo = "Quick start video clicked"
        const val clickSubscribeToEmailList = "Subscribe to email list clicked"
    }
}
