/*
 * Displays one image full screen, either loaded from the "imgURL" extra or, when that is absent,
 * decoded from the "imgData" byte extra. Tapping anywhere on the layout closes it with the
 * shared-element exit transition.
 */
package com.lanlaria.activities.main

import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v7.app.AppCompatActivity
import android.widget.ImageView
import com.lanlaria.R
import com.lanlaria.ViewIds
import com.lanlaria.base.dialogs.AppResources
import com.lanlaria.base.util.ImageUtils

class ImagePreviewActivity : AppCompatActivity() {

    companion object {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        window.setSharedElementsUseOverlay(false)

        setContentView(R.layout.activity_image_preview)

        val imgURL     = intent.extras.getString("imgURL")
        val imgByteArr = intent.extras.getByteArray("imgData")

        // The URL wins if both extras are set; with neither, the image view keeps its layout
        // default.
        if(imgURL != null)
            AppResources.getInstance().loadImage(imgURL,findViewById(ViewIds.profileImg))
        else if(imgByteArr != null)
            findViewById<ImageView>(ViewIds.profileImg).setImageBitmap(ImageUtils.toBitmap(imgByteArr))


        findViewById<ConstraintLayout>(ViewIds.imgPreviewLayout).setOnClickListener { finishAfterTransition() }
    }

}
