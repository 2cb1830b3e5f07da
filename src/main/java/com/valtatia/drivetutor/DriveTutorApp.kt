/*
 * Initializes Prefs before loading the question bank, because TopicService.load restores saved
 * answers from Prefs.
 */
package com.valtatia.drivetutor

import android.app.Application
import com.valtatia.drivetutor.service.TopicService
import com.valtatia.drivetutor.util.Prefs

class DriveTutorApp : Application() {
    override fun onCreate() {
        super.onCreate()
        Prefs.init(this)
        TopicService.load(this)
    }
}
