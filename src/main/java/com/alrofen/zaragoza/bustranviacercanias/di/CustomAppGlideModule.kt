package com.alrofen.zaragoza.bustranviacercanias.di

import D4.a_2
import F4.g_2
import android.content.Context
import com.bumptech.glide.d_2
import s4.f_2

class CustomAppGlideModule : a_2() {
    override fun b(context: Context, builder: d_2) {
        // The cache is named "glideCache" and sized 5 * 1024 * 1024 = 5,242,880. The current time
        // is read once, when this method runs.
        builder.d(f_2(context, "glideCache", 5 * 1024 * 1024.toLong()))
            .b(g_2().j0(I4.d_2(System.currentTimeMillis())))

    }

}
