// Stand-in for the Chartboost SDK, an ad service that is not rebuilt here. It never shows a view of
// its own, so it never has one to close on Back.
package com.chartboost.sdk

object Chartboost {
    enum class CBFramework { CBFrameworkOther }

    fun onBackPressed(): Boolean = false
}
