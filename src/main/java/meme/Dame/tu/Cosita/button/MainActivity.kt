/*
 * A one-screen sound button: each tap plays one clip and swaps an animated image until the clip
 * ends, with a banner and a counted interstitial ad around it. onCreate and onResume both set up
 * ads, banner and media player. playUapo counts taps, shows the interstitial once the count
 * reaches tope plus a random offset and an ad has loaded, then plays the sound through
 * reproducirSonido. chutarGif and the interstitial listener share one Handler, which holds the
 * pending image reset. Stopping marks the intent so the next resume goes through SplashScreen.
 */
package meme.Dame.tu.Cosita.button

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.media.MediaPlayer
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Handler
import android.support.v7.app.AppCompatActivity
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager

import com.adcolony.sdk.AdColony
import com.chartboost.sdk.Chartboost
import com.google.ads.mediation.chartboost.ChartboostAdapter
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import com.jirbo.adcolony.AdColonyAdapter
import com.jirbo.adcolony.AdColonyBundleBuilder

import java.util.Random

import pl.droidsonroids.gif.GifImageView

class MainActivity : AppCompatActivity() {

    private var mInterstitialAd: InterstitialAd? = null
    private  var gif: GifImageView? = null
    private  var mp: MediaPlayer? = null
    private var positionAudio: Int =0
    /**
     * Base tap count before an interstitial; playUapo adds a random 0 to 5, so the threshold is 15
     * to 20.
     */
    private var tope: Int= 15
    /**
     * Banner reload attempts after failed loads; comprobarPubli retries while it is at most 30 and
     * resets it when a banner ad opens.
     */
    private var contadorBanner: Int=0
    /**
     * Taps since the last interstitial was shown or since the last onResume.
     */
    private var contador = 0
    /**
     * True from the current interstitial's onAdLoaded until onAdClosed; playUapo shows the ad only
     * while it is true.
     */
    private var cargado = false
    private var mAdView: AdView? = null
    private var r: Random? = null
    /**
     * Random offset added to tope, drawn on the first tap after a reset and cleared once the ad is
     * shown.
     */
    private var num: Int? = null
    private var currentActivity: Context? = null
    /**
     * Clearing all of its callbacks cancels whatever image reset chutarGif has posted.
     */
    private var handler: Handler? = null

    companion object {
        /**
         * Clip length in milliseconds plus 300, set in cargar() and used as the delay before the
         * image goes back to idle.
         */
        private var duracion  = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN)
        val bundle = intent.extras
        // With no extras, this activity was not started by SplashScreen, which always adds
        // "soyYo", so the splash is shown first and opens a fresh instance in place of this one.
        if (bundle == null)
        {
            val i = Intent(baseContext, SplashScreen::class.java)

            startActivity(i)
            finish()
        }
        cargarMediacion()
        fullScreenUapo()
        cargar()
        banner()


    }
   /**
    * Initializes the Mobile Ads SDK and configures AdColony from string resources; onCreate and
    * onResume both call it.
    */
   fun cargarMediacion(){
       MobileAds.initialize(this, getString(R.string.app));
       AdColony.configure(this, getString(R.string.appID),
               getString(R.string.zoneID));

   }
    /**
     * Shows the idle image and replaces the player with a new one for R.raw.song, then derives
     * duracion from it.
     */
    fun cargar()
    {
          r = Random()
         handler = Handler()
        gif = findViewById<GifImageView>(R.id.gif)
         gif!!.setImageResource(R.drawable.mar)
        try {
            // On the first call mp is null and the safe call skips release; later calls free the
            // old player before it is replaced.
            mp?.release()

        }catch (e: NullPointerException) {

        }finally
        {
            mp = null
            mp = MediaPlayer.create(this,R.raw.song)


        }
         // A 2000 ms clip gives duracion 2300, so the image returns to idle 300 ms after the sound
         // ends.
         duracion = mp!!.duration+300
    }

   /**
    * Shows the playing image and posts a return to the idle image after milisegundos. Removing
    * pending callbacks first means a new tap restarts the timer instead of leaving an older reset
    * that would cut the image back early.
    */
   fun chutarGif(milisegundos: Int)
    {
        gif!!.setImageResource(R.drawable.marcianito)
        println("Me llaman")
        handler!!.removeCallbacksAndMessages(null);
        handler!!.postDelayed(object : Runnable {
            override fun run() {
                println("Me ejecuto")
                gif!!.setImageResource(R.drawable.mar)
            }}
                ,milisegundos.toLong()
        )
    }

    override fun onStop() {
        super.onStop()
        // Marks this activity's intent so that onResume sends the user through the splash again,
        // once, after the app returns from the background.
        intent.putExtra("mePauso","a")
        // A stopped MediaPlayer cannot start again until prepared, which is why onResume calls
        // cargar() to build a new one.
        mp!!.stop()

    }

    override fun onResume() {
        super.onResume()

        val bundle = intent.extras
        if (bundle!=null && bundle.getString("mePauso") != null)
        {
            val i = Intent(baseContext, SplashScreen::class.java)

            intent.removeExtra("mePauso")
            startActivity(i)
            finish()
        }
        cargarMediacion()
        banner()
        fullScreenUapo()

        cargar()
        // The ad countdown starts over each time the screen comes back to the foreground, and the
        // interstitial that fullScreenUapo() has just made is not loaded yet.
        contador = 0
        cargado = false
        num = null
         r = Random()
    }
    /**
     * The player is released here so its native resources are not held after the screen is gone.
     */
    override fun onDestroy() {
        super.onDestroy()

        mp!!.stop()
        mp!!.release()
    }

    /**
     * Opens a chooser to share the text of R.string.compartirUapo as plain text.
     */
    fun compartir(v: View)
    {
        val sendIntent = Intent().apply {
            action = Intent.ACTION_SEND
            type = "text/plain"
            putExtra(Intent.EXTRA_TEXT,resources.getString(R.string.compartirUapo))}
        startActivity(Intent.createChooser(sendIntent, "Share with"))
    }
    /**
     * Times the image swap to duracion and starts the clip; with no player it only logs.
     */
    fun reproducirSonido()
    {
       if (mp != null)
       {
           chutarGif(duracion)
           println("La duracion es: ${duracion}")
           if (mp!!.isPlaying)
           {
              // Seeking to 0 on a playing clip restarts it, so quick repeated taps replay the
              // sound from the start.
              mp!!.seekTo(0)
               mp!!.start()
           }else
           {
               println("Me reproduzco")
               mp!!.start()
           }
       }else
       {
           println("NO me reproduzco")
       }
    }

    /**
     * Counts one tap, shows an interstitial when due, then plays the sound. Example: num drawn as
     * 3 gives a threshold of 18; on the 18th tap with cargado true the ad shows and both counter
     * and num reset. If cargado is still false, counting goes on and the ad shows on the first tap
     * after it loads.
     */
    fun playUapo(v: View)
{

    if (num == null)
    {

        println("Se que num es null")
        // nextInt(6) returns 0 to 5.
        num = r!!.nextInt(6)
        println("Se que num vale = ${num}")
    }

        contador++
        if (contador >= tope+num!! && cargado) {
            mInterstitialAd!!.show()
            println("Vuelvo a num = null ")
            num = null
            contador = 0
        }

    reproducirSonido()
   println(contador)
}

    /**
     * Builds a new interstitial, starts loading it and attaches its listener. Because onAdClosed
     * calls this again, every closed ad is followed by a fresh request.
     */
    fun fullScreenUapo() {
           inicializarFull()
           cargarFull()
           println("Aquí estoy")
           mInterstitialAd!!.adListener = object : AdListener() {
               override fun onAdLoaded() {

                   println("Me he cargado")
                   // Code to be executed when an ad finishes loading.
                   println("Me cargué")
                   cargado = true

               }

               // Retries only while a network is connected, with no limit on attempts.
               override fun onAdFailedToLoad(errorCode: Int) {
                   // Code to be executed when an ad request fails.
                   if (isOnlineNet(baseContext)) {
                       cargarFull()
                       println("Vuelvo a cargar")
                   }
               }

               // While the ad covers the screen the sound is stopped, the pending reset cancelled
               // and the idle image shown; the stopped player is rebuilt by cargar() in
               // onAdClosed.
               override fun onAdOpened() {
                   mp!!.seekTo(0)
                   mp!!.stop()
                   handler!!.removeCallbacksAndMessages(null);
                   gif!!.setImageResource(R.drawable.mar)
               }

               override fun onAdLeftApplication() {
                   // Code to be executed when when the user has left the app.
               }

               override fun onAdClosed() {
                   // Code to be executed when when the interstitial ad is closed.
                   cargar()
                   fullScreenUapo()
                   // Cleared after the new request starts; that ad's onAdLoaded arrives later as a
                   // callback and sets it true again.
                   cargado = false
               }
           }

}

    /**
     * Each call makes a new InterstitialAd, dropping the previous one and its listener.
     */
    fun inicializarFull() {
        mInterstitialAd = InterstitialAd(this)
        mInterstitialAd!!.adUnitId = getString(R.string.fullUapo)
    }

    /**
     * Requests an interstitial with AdColony and Chartboost mediation extras into the current
     * mInterstitialAd.
     */
    private fun cargarFull() {
        var builder = ChartboostAdapter.ChartboostExtrasBundleBuilder();
        var extras = builder.setFramework(Chartboost.CBFramework.CBFrameworkOther, "1.2.3").build();
        var adRequest = AdRequest.Builder()
                // Remove TestDevice in live
                .addTestDevice("0BAAFAF8318DDEE3FE66FC1E3D879C8D")
                .addTestDevice("2C168CFCD42B6E7745D9F0BA2AE21ECA")
                .addTestDevice("0C10C00130EB671F285E0110B3F92793")
                .addTestDevice("439C71BFFA4A0487F62D0EEABED78144")
                .addTestDevice("439C71BFFA4A0487F62D0EEABED78144")
                .addTestDevice("0C839C020D47F59B7007DE53B76E1CBB")
                .addTestDevice("3BE584F352556DFD3B93C04EE716E9B9")
                .addTestDevice("3927AB3323A8FB04294CB5896A09CE4B")
                .addTestDevice("1F50B4A95146B675BD54A9AD89D4A938")
                .addTestDevice("094F39325946E5E9CC42C859AA924466")
                .addTestDevice("AE6D8B83F81F263AF03FDBDD22C9B7B0")
                .addTestDevice("0C839C020D47F59B7007DE53B76E1CBB")
                .addTestDevice("439C71BFFA4A0487F62D0EEABED78144")
                .addTestDevice("3BE584F352556DFD3B93C04EE716E9B9")
                .addNetworkExtrasBundle(AdColonyAdapter::class.java, AdColonyBundleBuilder.build())
                .addNetworkExtrasBundle(ChartboostAdapter::class.java, extras)
                .build()
        mInterstitialAd!!.loadAd(adRequest)
    }

    /**
     * Retries failed banner loads while online. Starting from 0, retries happen at counts 0
     * through 30, so at most 31 in a row until a banner ad is opened and the count returns to 0.
     */
    fun comprobarPubli()
{
    mAdView!!.adListener = object : AdListener() {
        override fun onAdLoaded() {
            // Code to be executed when an ad finishes loading.
        }

        override fun onAdFailedToLoad(errorCode: Int) {
            // Code to be executed when an ad request fails.
            if (isOnlineNet(baseContext) && contadorBanner<=30) {
                contadorBanner++
                cargarPubli()
                println("Vuelvo a cargar")
            }
        }

        override fun onAdOpened() {
            // Code to be executed when an ad opens an overlay that
            // covers the screen.
            contadorBanner = 0

        }

        override fun onAdLeftApplication() {
            // Code to be executed when the user has left the app.
        }

        override fun onAdClosed() {
            // Code to be executed when when the user is about to return
            // to the app after tapping on an ad.
        }
    }
}
/**
 * Sets mAdView, which comprobarPubli needs, so it has to run first; banner() keeps that order.
 */
fun cargarPubli(){
    currentActivity = this
    MobileAds.initialize(this, getString(R.string.app))

     mAdView = findViewById<AdView>(R.id.ad_view)

        var adRequest = AdRequest.Builder()
                // Remove TestDevice in live
                .addTestDevice("0BAAFAF8318DDEE3FE66FC1E3D879C8D")
                .addTestDevice("2C168CFCD42B6E7745D9F0BA2AE21ECA")
                .addTestDevice("0C10C00130EB671F285E0110B3F92793")
                .addTestDevice("439C71BFFA4A0487F62D0EEABED78144")
                .addTestDevice("439C71BFFA4A0487F62D0EEABED78144")
                .addTestDevice("0C839C020D47F59B7007DE53B76E1CBB")
                .addTestDevice("3BE584F352556DFD3B93C04EE716E9B9")
                .addTestDevice("3927AB3323A8FB04294CB5896A09CE4B")
                .addTestDevice("1F50B4A95146B675BD54A9AD89D4A938")
                .addTestDevice("094F39325946E5E9CC42C859AA924466")
                .addTestDevice("AE6D8B83F81F263AF03FDBDD22C9B7B0")
                .addTestDevice("0C839C020D47F59B7007DE53B76E1CBB")
                .addTestDevice("439C71BFFA4A0487F62D0EEABED78144")
                .addTestDevice("3BE584F352556DFD3B93C04EE716E9B9")
                .build()
        mAdView!!.loadAd(adRequest)
    }

    fun banner() {
        cargarPubli()
        comprobarPubli()
    }

    /**
     * Back moves the whole task to the background instead of finishing it; onStop then marks the
     * intent, so returning goes through the splash.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            moveTaskToBack(true)
            true
        } else super.onKeyDown(keyCode, event)

    }

     /**
      * Chartboost gets the back press first; the default handling runs only if it reports not
      * handling it.
      */
     override fun onBackPressed()
    {
        if(!Chartboost.onBackPressed())
        {
            super.onBackPressed()
        }
    }
    /**
     * True only when there is an active network that is both available and connected; no active
     * network gives false.
     */
    fun isOnlineNet(context: Context): Boolean {

        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = connectivityManager.activeNetworkInfo

        if (networkInfo != null) {
            if (networkInfo.isAvailable && networkInfo.isConnected)
                return true
        }
        return false
    }

}
