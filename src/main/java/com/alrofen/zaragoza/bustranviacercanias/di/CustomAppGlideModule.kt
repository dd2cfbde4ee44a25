package com.alrofen.zaragoza.bustranviacercanias.di

import com.bumptech.glide.module.AppGlideModule as a_2
import com.bumptech.glide.request.RequestOptions as g_2
import android.content.Context
import com.bumptech.glide.GlideBuilder as d_2
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory as f_2
import com.bumptech.glide.signature.ObjectKey

class CustomAppGlideModule : a_2() {
    override fun applyOptions(context: Context, builder: d_2) {
        // The cache is named "glideCache" and sized 5 * 1024 * 1024 = 5,242,880. The current time
        // is read once, when this method runs.
        builder.setDiskCache(f_2(context, "glideCache", 5 * 1024 * 1024.toLong()))
            .setDefaultRequestOptions(g_2().signature(ObjectKey(System.currentTimeMillis())))

    }

}
