// Stand-in for the Chartboost mediation adapter of Google Mobile Ads, an ad service that is not
// rebuilt here: no ad request reads its extras, so they carry nothing.
package com.google.ads.mediation.chartboost

import android.os.Bundle
import com.chartboost.sdk.Chartboost

class ChartboostAdapter {
    class ChartboostExtrasBundleBuilder {
        fun setFramework(framework: Chartboost.CBFramework, version: String) = this

        fun build() = Bundle()
    }
}
