// Stand-in for the AdColony mediation adapter of Google Mobile Ads, an ad service that is not
// rebuilt here: it has no extras to pass on.
package com.jirbo.adcolony

import android.os.Bundle

class AdColonyAdapter

object AdColonyBundleBuilder {
    fun build() = Bundle()
}
