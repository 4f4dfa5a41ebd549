/*
 * Application class that only extends MadaRtcCallApplication, adding no behaviour.
 */
package com.tc.travel.mada

import com.tc.flutter.mada.rtc.call.MadaRtcCallApplication

class AppApplication : MadaRtcCallApplication() {
    override fun onCreate() {
        super.onCreate()
    }
}
