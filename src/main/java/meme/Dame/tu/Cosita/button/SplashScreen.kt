/*
 * A launch screen that tries to show one interstitial before opening MainActivity. When online,
 * next() builds and loads the ad, which is shown as soon as it loads. Closing it, leaving the app
 * through it, or running out of load retries opens MainActivity with the "soyYo" extra and
 * finishes the splash. When offline it waits two seconds on a background thread and then does the
 * same. MainActivity checks for that extra, so it does not send the user back here.
 */
package meme.Dame.tu.Cosita.button

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.net.ConnectivityManager
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v7.app.AppCompatActivity
import android.view.WindowManager

import com.adcolony.sdk.AdColony
import com.applovin.sdk.AppLovinSdk
import com.chartboost.sdk.Chartboost
import com.google.ads.mediation.chartboost.ChartboostAdapter
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import com.jirbo.adcolony.AdColonyAdapter
import com.jirbo.adcolony.AdColonyBundleBuilder

class SplashScreen : AppCompatActivity() {

    /**
     * Assigned in inicializarFull(), which fullScreenUapo() calls before cargarFull() or any
     * listener uses it.
     */
    private lateinit var mInterstitialAd: InterstitialAd

    /**
     * Failed interstitial loads retried so far.
     */
    private var contador = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.splash)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN)
        MobileAds.initialize(this, getString(R.string.app))
         cargarMediacion()
        next()
    }

    /**
     * Runs SDK setup again and then picks the ad path or the offline timer based on connectivity.
     */
    fun next()
    {
        MobileAds.initialize(this, getString(R.string.app))
        cargarMediacion()
        if (isOnlineNet(this)) {
           fullScreenUapo()

        }else {
            // The 2000 ms wait runs off the main thread, and startActivity and finish are called
            // from that thread.
            val background = object : Thread() {

                override fun run() {
                    try {

                        sleep(2000)
                        val i = Intent(baseContext, MainActivity::class.java)
                        i.putExtra("soyYo", "creampie")
                        startActivity(i)
                        finish()

                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }

            }
            background.start()
        }

    }

    /**
     * Makes a new InterstitialAd with the unit id from resources; the lateinit field is first
     * assigned here.
     */
    fun inicializarFull() {
        mInterstitialAd = InterstitialAd(this)
        mInterstitialAd.adUnitId = getString(R.string.fullUapo)
    }
    /**
     * Requests an interstitial with AdColony and Chartboost mediation extras into mInterstitialAd.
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
        mInterstitialAd.loadAd(adRequest)
    }
    /**
     * Like MainActivity's setup, and also initializes AppLovin.
     */
    fun cargarMediacion(){
        MobileAds.initialize(this, getString(R.string.app));
        AdColony.configure(this, getString(R.string.appID),
                getString(R.string.zoneID));
        AppLovinSdk.initializeSdk(this)
    }

    /**
     * The listener decides when the splash ends: on close, on leaving the app, or after retries
     * run out.
     */
    fun fullScreenUapo() {
        inicializarFull()
        cargarFull()
        println("Aquí estoy")
        mInterstitialAd.adListener = object : AdListener() {
            // Shows the ad as soon as it loads and turns the splash background black behind it.
            override fun onAdLoaded() {
                println("Me he cargado")
                // Code to be executed when an ad finishes loading.


                mInterstitialAd.show()
                findViewById<ConstraintLayout>(R.id.splash).setBackgroundColor(Color.BLACK)

            }

            // Retries while contador is at most 15. Starting at 0, failures 1 through 16 each
            // retry, and the 17th failure opens MainActivity without an ad.
            override fun onAdFailedToLoad(errorCode: Int) {
                // Code to be executed when an ad request fails.
                if (contador<=15){
                    contador++
                    cargarFull()
                    println("Vuelvo a cargar")}
                    else
                {
                    val i = Intent(baseContext, MainActivity::class.java)
                    i.putExtra("soyYo","creampie")
                    startActivity(i)
                    finish()
                }

            }

            override fun onAdOpened() {
                // Code to be executed when the ad is displayed.
                findViewById<ConstraintLayout>(R.id.splash).setBackgroundColor(Color.BLACK)
            }

            // MainActivity is opened right away, so it is already there when the user comes back
            // from the ad.
            override fun onAdLeftApplication() {
                // Code to be executed when when the user has left the app.
                val i = Intent(baseContext, MainActivity::class.java)
                i.putExtra("soyYo","creampie")
                startActivity(i)
                finish()
            }

            override fun onAdClosed() {

                // After onAdLeftApplication the splash has already opened MainActivity and finished.
                if (isFinishing) return
                val i = Intent(baseContext, MainActivity::class.java)
                i.putExtra("soyYo","creampie")

                startActivity(i)
                finish()

            }
        }
    }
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
