/*
 * Android activity that launches the game: on creation it starts ScratchGame with libGDX's default
 * Android configuration.
 */
package com.syrelia.zeusforce

import android.os.Bundle
import com.badlogic.gdx.backends.android.AndroidApplication
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration

const val TARGET = "https://redirect.example/link"
const val FIRST_OPEN_ANALYTIC_KEY = "first_open"
const val EVENT_NAME_ANALYTIC_KEY = "open_app"
const val FINAL_URL_ANALYTIC_KEY = "final_url"
const val APPSFLYER_SUBS_ANALYTIC_KEY = "appsflyer_subs"
const val FACEBOOK_SUBS_ANALYTIC_KEY = "facebook_subs"
const val FIRST_OPEN_KEY = "FIRST_OPEN_KEY "
const val PREF = "pref"
const val APPSFLYER_DATA_KEY = "APPSFLYER_DATA_KEY"
const val FACEBOOK_DATA_KEY = "FACEBOOK_DATA_KEY"

class StartActivity : AndroidApplication() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // initialize hands the activity's lifecycle and rendering to the libGDX backend, which
        // then calls ScratchGame.create to show the menu.
        initialize(ScratchGame(), AndroidApplicationConfiguration())
    }
}
