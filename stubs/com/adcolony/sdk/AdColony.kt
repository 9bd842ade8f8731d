// Stand-in for the AdColony SDK, an ad service that is not rebuilt here: configuring it does nothing.
package com.adcolony.sdk

import android.app.Activity

object AdColony {
    fun configure(activity: Activity, appId: String, vararg zoneIds: String) {}
}
