/*
 * Robolectric tests that drive MainActivity through its lifecycle, buttons, Back handling and ad
 * listeners, then check the image shown, the MediaPlayer and any activity started. setUp registers
 * the clip's length before any player exists and collects every created MediaPlayer, so a test
 * reads the activity's current player as players.last(). Work posted to the main looper, such as
 * ad answers and the delayed image reset, runs only when a test idles the looper, which tap() does
 * after each click.
 */
package meme.Dame.tu.Cosita.button

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.media.MediaPlayer
import android.net.ConnectivityManager
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import com.google.android.gms.ads.AdView
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

/** Robolectric's MediaPlayer plays only a clip whose length is registered, as a device would decode song.ogg. */
fun registerClip() {
    // The key is the android.resource URI of R.raw.song; MediaInfo gives a 2000 ms duration, which
    // the tests check, and no preparation delay.
    val song = DataSource.toDataSource("android.resource://meme.Dame.tu.Cosita.button/${R.raw.song}")
    ShadowMediaPlayer.addMediaInfo(song, ShadowMediaPlayer.MediaInfo(2000, 0))
}

/**
 * With no active network the ad stubs answer every load with a network error, and MainActivity's
 * online check fails, as the banner test relies on.
 */
fun dropNetwork() {
    val connectivity = RuntimeEnvironment.getApplication()
            .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    shadowOf(connectivity).setActiveNetworkInfo(null)
}

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * Every MediaPlayer created during a test, in order; a player replaced by the activity shows
     * up as a new last entry.
     */
    private val players = ArrayList<MediaPlayer>()
    private val looper get() = shadowOf(Looper.getMainLooper())

    @Before
    fun setUp() {
        registerClip()
        // Installed before start() builds the activity, so the activity's own first player is
        // captured too.
        ShadowMediaPlayer.setCreateListener { player, _ -> players.add(player) }
    }

    private fun start(): ActivityController<MainActivity> {
        // SplashScreen sends the soyYo extra with this value, so MainActivity stays open instead
        // of sending the user to the splash, as the first test checks.
        val intent = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java).putExtra("soyYo", "creampie")
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup()
    }

    /**
     * The resource id the displayed drawable was loaded from, compared with R.drawable ids to tell
     * which image shows.
     */
    private fun MainActivity.shown() = shadowOf(findViewById<ImageView>(R.id.gif).drawable).createdFromResId

    private fun MainActivity.tap() {
        findViewById<View>(R.id.play).performClick()
        // Runs the tasks already due, such as ad answers and show callbacks, but leaves delayed
        // ones like the image reset pending.
        looper.idle()
    }

    @Test
    fun startLoadsImageClipAndBannerAndOpensSplashOnlyWithoutExtras() {
        val main = start().get()
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.requestedOrientation)
        assertEquals(R.drawable.mar, main.shown())
        assertEquals(2000, players.last().duration)
        assertTrue(main.findViewById<AdView>(R.id.ad_view).adListener != null)
        assertNull(shadowOf(main).nextStartedActivity)

        // Built without the extra, the activity starts SplashScreen at once.
        val bare = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals(SplashScreen::class.java.name, shadowOf(bare).nextStartedActivity.component!!.className)
    }

    @Test
    fun tapPlaysClipFromItsStartAndShowsMarcianitoUntilTheLastTapsClipPlus300Ms() {
        val main = start().get()
        main.tap()
        assertTrue(players.last().isPlaying)
        assertEquals(R.drawable.marcianito, main.shown())
        // At 1000 ms the first clip is still playing; a 1 ms seek delay keeps the next seek
        // pending so its target can be read, showing the second tap rewinds to 0.
        looper.idleFor(Duration.ofMillis(1000))
        shadowOf(players.last()).seekDelay = 1
        main.tap()
        assertEquals(0, shadowOf(players.last()).pendingSeek)
        // The reset now comes at 1000 + 2000 + 300 = 3300 ms, not at the first tap's 2300, so each
        // tap replaces the pending reset: at 3299 marcianito still shows.
        looper.idleFor(Duration.ofMillis(2299))
        assertEquals(R.drawable.marcianito, main.shown())
        looper.idleFor(Duration.ofMillis(1))
        assertEquals(R.drawable.mar, main.shown())
    }

    @Test
    fun interstitialShowsOnTheTapThatReaches15PlusTheDrawnNumberThenCountStartsOver() {
        val main = start().get()
        val playing = players.last()
        main.tap()
        // num is read by reflection; with drawn = 2, the first tap plus the 15 taps in the loop
        // make 16, and tap 17 (15 + drawn) shows the interstitial.
        val drawn = MainActivity::class.java.getDeclaredField("num").apply { isAccessible = true }.get(main) as Int
        assertTrue(drawn in 0..5)
        repeat(13 + drawn) {
            main.tap()
            assertEquals(R.drawable.marcianito, main.shown())
        }
        main.tap()
        assertEquals(R.drawable.mar, main.shown())
        // By the end of that tap the old player is no longer started and a new one exists.
        assertFalse(shadowOf(playing).state == ShadowMediaPlayer.State.STARTED)
        assertNotSame(playing, players.last())

        // 14 taps stay below the smallest possible threshold, 15, whatever number is drawn next,
        // so none may show the ad.
        repeat(14) {
            main.tap()
            assertEquals(R.drawable.marcianito, main.shown())
        }
    }

    @Test
    fun noInterstitialWithoutALoadedAd() {
        dropNetwork()
        val main = start().get()
        val created = players.size
        // 20 taps reach even the highest threshold, 15 + 5, yet without a loaded ad the image
        // never resets and no new player is made.
        repeat(20) { main.tap() }
        assertEquals(R.drawable.marcianito, main.shown())
        assertEquals(created, players.size)
    }

    @Test
    fun bannerRetriesFailedLoadsWhileOnlineAtMost31TimesInARow() {
        val main = start().get()
        val listener = main.findViewById<AdView>(R.id.ad_view).adListener!!
        // A pending task after each failure is the queued retry; idle() runs it before the next
        // failure, so these are 31 failures in a row.
        repeat(31) {
            listener.onAdFailedToLoad(2)
            assertFalse(looper.isIdle)
            looper.idle()
        }
        // The 32nd failure in a row queues nothing.
        listener.onAdFailedToLoad(2)
        assertTrue(looper.isIdle)
        // An opened ad starts the count over, so the next failure retries again; once offline, a
        // failure is not retried.
        listener.onAdOpened()
        listener.onAdFailedToLoad(2)
        assertFalse(looper.isIdle)
        looper.idle()
        dropNetwork()
        listener.onAdFailedToLoad(2)
        assertTrue(looper.isIdle)
    }

    @Test
    fun shareOpensChooserWithTheText() {
        val main = start().get()
        main.findViewById<View>(R.id.share).performClick()
        val chooser = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals("Share with", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE))
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("text/plain", send.type)
        assertEquals(main.getString(R.string.compartirUapo), send.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun backKeyMovesTaskToBackAndBackPressFinishes() {
        val main = start().get()
        // Back as a key event returns true and sends the task to the back without finishing, while
        // onBackPressed finishes the activity.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)))
        assertTrue(shadowOf(main).isTaskMovedToBack)
        assertFalse(main.isFinishing)
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    @Test
    fun returnFromBackgroundGoesThroughSplashOnlyAfterStop() {
        val controller = start()
        val main = controller.get()
        // A pause and resume without a stop opens nothing.
        controller.pause().resume()
        assertNull(shadowOf(main).nextStartedActivity)

        // A tap starts the clip, so the stop can be seen to halt it.
        main.tap()
        controller.pause().stop()
        // On stop the activity marks its own intent with mePauso = a, and the restart that follows
        // sends it through SplashScreen and finishes it.
        assertEquals("a", main.intent.getStringExtra("mePauso"))
        assertFalse(players.last().isPlaying)
        controller.restart().start().resume()
        assertEquals(SplashScreen::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        assertTrue(main.isFinishing)
        // A further pause and resume opens nothing, so the splash follows a stop only once.
        controller.pause().resume()
        assertNull(shadowOf(main).nextStartedActivity)
    }
}
