// Stand-in for the Chartboost mediation adapter of Google Mobile Ads, an ad service that is not
// rebuilt here: its extras name the framework the app reports.
package com.google.ads.mediation.chartboost

import android.os.Bundle
import com.chartboost.sdk.Chartboost

class ChartboostAdapter {
    class ChartboostExtrasBundleBuilder {
        private val extras = Bundle()

        fun setFramework(framework: Chartboost.CBFramework, version: String) = apply {
            extras.putString("framework", framework.name)
            extras.putString("frameworkVersion", version)
        }

        fun build() = Bundle(extras)
    }
}
