/*
 * Draws an icon as a background shape filled with one tint colour, with an untinted foreground on
 * top. Both setBounds overrides pass the same bounds to both layers, and draw reads the
 * background's bounds to size its offscreen layer.
 */
package com.alrofen.transit.shared.lib.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.PixelFormat
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import resources.FavoriteIconResources

class TintedLayerDrawable(context: Context) : Drawable() {
	private val foregroundDrawable = ContextCompat.getDrawable(
		context,
		FavoriteIconResources.foreground
	)!!
	private val backgroundDrawable = ContextCompat.getDrawable(
		context,
		FavoriteIconResources.background
	)!!

	private var tintColor: Int = Color.WHITE

	/**
	 * Takes effect on the next draw.
	 */
	fun setTintColor(color: Int) {
		tintColor = color
	}

	override fun draw(canvas: Canvas) {
		val layerBounds = backgroundDrawable.bounds
		// The offscreen layer makes SRC_IN below tint only the pixels the background painted,
		// keeping its shape and alpha. Restoring composites the tinted result onto the canvas
		// before the foreground is drawn.
		val saveCount = canvas.saveLayer(
			layerBounds.left.toFloat(),
			layerBounds.top.toFloat(),
			layerBounds.right.toFloat(),
			layerBounds.bottom.toFloat(),
			null
		)
		backgroundDrawable.draw(canvas)
		canvas.drawColor(tintColor, PorterDuff.Mode.SRC_IN)
		canvas.restoreToCount(saveCount)
		foregroundDrawable.draw(canvas)
	}

	override fun getPadding(padding: Rect): Boolean {
		return backgroundDrawable.getPadding(padding)
	}

	/**
	 * Alpha and colour filters are not supported, so callers get an UnsupportedOperationException.
	 */
	override fun setAlpha(alpha: Int) {
		throw UnsupportedOperationException()
	}

	override fun setBounds(left: Int, top: Int, right: Int, bottom: Int) {
		backgroundDrawable.setBounds(left, top, right, bottom)
		foregroundDrawable.setBounds(left, top, right, bottom)
	}

	override fun setColorFilter(colorFilter: ColorFilter?) {
		throw UnsupportedOperationException()
	}

	override fun getOpacity(): Int {
		return PixelFormat.TRANSLUCENT
	}

	override fun setBounds(bounds: Rect) {
		backgroundDrawable.bounds = bounds
		foregroundDrawable.bounds = bounds
	}
}
