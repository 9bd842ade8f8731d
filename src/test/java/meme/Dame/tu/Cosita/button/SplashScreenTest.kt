/*
 * Robolectric tests of SplashScreen's exits, each ending in assertOpensMain: MainActivity started
 * with soyYo = creampie and the splash finishing. Online, MainActivity is already started when
 * setup() returns; offline, it is started later, off the main looper; when loads fail, the splash
 * retries before giving up. registerClip and dropNetwork are top-level helpers in
 * MainActivityTest's file.
 */
package meme.Dame.tu.Cosita.button

import android.content.pm.ActivityInfo
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.ImageView
import com.google.android.gms.ads.InterstitialAd
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SplashScreenTest {

    private fun assertOpensMain(splash: SplashScreen) {
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        assertEquals("creampie", next.getStringExtra("soyYo"))
        assertTrue(splash.isFinishing)
    }

    /** The app's start, as the launcher does it: the splash, its interstitial, then MainActivity. */
    @Test
    fun onlineShowsInterstitialThenOpensMain() {
        // Needed because this test goes on to build MainActivity, whose player reads the clip's
        // registered length.
        registerClip()
        val splash = Robolectric.buildActivity(SplashScreen::class.java).setup().get()
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, splash.requestedOrientation)
        assertEquals(Color.BLACK, (splash.findViewById<View>(R.id.splash).background as ColorDrawable).color)
        // Peeking keeps the intent that assertOpensMain then consumes, so MainActivity is started
        // with exactly what the splash sent and does not bounce back to the splash.
        val next = shadowOf(splash).peekNextStartedActivity()
        assertOpensMain(splash)

        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        assertNull(shadowOf(main).nextStartedActivity)
        assertEquals(R.drawable.mar, shadowOf(main.findViewById<ImageView>(R.id.gif).drawable).createdFromResId)
    }

    @Test
    fun offlineOpensMainAfterTwoSeconds() {
        dropNetwork()
        val splash = Robolectric.buildActivity(SplashScreen::class.java).setup().get()
        assertNull(shadowOf(splash).peekNextStartedActivity())
        // The wait is in real time, polling every 50 ms for up to 5000 ms; the main looper is
        // never idled here.
        val deadline = System.currentTimeMillis() + 5000
        while (shadowOf(splash).peekNextStartedActivity() == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(50)
        }
        assertOpensMain(splash)
    }

    @Test
    fun failedLoadsAreRetriedUntilTheSeventeenthFails() {
        // Only create() runs and the looper is never idled, so answers to retried loads stay
        // queued and only the direct failures count: 16 leave the splash waiting, the 17th opens
        // MainActivity.
        val controller = Robolectric.buildActivity(SplashScreen::class.java).create()
        dropNetwork()
        val field = SplashScreen::class.java.getDeclaredField("mInterstitialAd").apply { isAccessible = true }
        val listener = (field.get(controller.get()) as InterstitialAd).adListener!!
        repeat(16) { listener.onAdFailedToLoad(2) }
        assertNull(shadowOf(controller.get()).peekNextStartedActivity())
        listener.onAdFailedToLoad(2)
        assertOpensMain(controller.get())
    }
}
