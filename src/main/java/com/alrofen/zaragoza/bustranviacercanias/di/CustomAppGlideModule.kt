/*
 * Configures Glide for the whole app with a 5,242,880-byte disk cache in internal storage and a
 * default request signature.
 */
package com.alrofen.zaragoza.bustranviacercanias.di

import com.bumptech.glide.module.AppGlideModule
import com.bumptech.glide.request.RequestOptions
import android.content.Context
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory
import com.bumptech.glide.signature.ObjectKey

class CustomAppGlideModule : AppGlideModule() {
    override fun applyOptions(context: Context, builder: GlideBuilder) {
        // The signature holds the time when options are applied, so cache keys differ on each app
        // start.
        builder.setDiskCache(InternalCacheDiskCacheFactory(context, "glideCache", 5 * 1024 * 1024.toLong()))
            .setDefaultRequestOptions(RequestOptions().signature(ObjectKey(System.currentTimeMillis())))

    }

}
