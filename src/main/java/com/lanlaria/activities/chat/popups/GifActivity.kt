/*
 * Shows one image full screen. The activity drops its title bar and status bar, reads the image
 * URL from the launching intent's "GIF_URL" extra and loads that URL into the gifImageView through
 * AppResources.
 */
package com.lanlaria.activities.chat.popups

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import com.lanlaria.R
import com.lanlaria.ViewIds
import com.lanlaria.base.dialogs.AppResources

class GifActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The no-title feature has to be requested before setContentView, or the framework throws
        // once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_gif)

        // A missing extras bundle or a missing or non-String GIF_URL value makes this line throw.
        val url = intent.extras.get("GIF_URL") as String


        AppResources.getInstance()
            .loadImageSimple(url, findViewById<ImageView>(ViewIds.gifImageView))

    }
}
