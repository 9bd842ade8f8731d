// Stand-in for the AppLovin SDK, an ad service that is not rebuilt here: initializing it does nothing.
package com.applovin.sdk

import android.content.Context

object AppLovinSdk {
    fun initializeSdk(context: Context) {}
}
