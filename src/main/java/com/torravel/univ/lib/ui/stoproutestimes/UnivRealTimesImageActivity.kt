/*
 * Shows an encoded image that arrives as raw bytes in an intent extra. Callers launch it through
 * the companion start method, which stores the bytes under the private extra key. onCreate
 * inflates the view binding, reads the bytes back under that key, and has Glide decode them as a
 * Bitmap into the layout's image view.
 */
package com.torravel.univ.lib.ui.stoproutestimes

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.torravel.univ.databinding.ActivityRealTimeImageBinding
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder

/**
 * start writes the bytes under this key and onCreate reads them back under it, so the two must use
 * the same key.
 */
private const val REAL_TIME_IMAGE_EXTRA = "REAL_TIME_IMAGE_EXTRA"

internal class UnivRealTimesImageActivity : AppCompatActivity() {
    private lateinit var binding: ActivityRealTimeImageBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityRealTimeImageBinding.inflate(layoutInflater)
        setContentView(binding.root)


        // The extra must be present, which start ensures; the !! below throws if the activity is
        // launched without it.
        val realTimeImageBytes = intent.getByteArrayExtra(REAL_TIME_IMAGE_EXTRA)
        // Glide.with(this) ties the load to this activity's lifecycle, and into() decodes the
        // image asynchronously rather than on this call.
        val requestBuilder : RequestBuilder<Bitmap> = Glide.with(this)
            .asBitmap()
            .load(realTimeImageBytes!!)

        requestBuilder.into(binding.imageView)
    }

    companion object {
        // Opens the activity showing the given encoded image.
        fun start(context: Context, realTimeImageBytes: ByteArray) {
            val realTimesImageActivityIntent =
                Intent(context, UnivRealTimesImageActivity::class.java)
            realTimesImageActivityIntent.putExtra(
                REAL_TIME_IMAGE_EXTRA,
                realTimeImageBytes
            )
            context.startActivity(realTimesImageActivityIntent)
        }
    }
}
