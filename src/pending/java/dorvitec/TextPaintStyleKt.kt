/*
 * Copies a SpanStyle onto an Android text paint. It returns the attributes the paint cannot
 * express (Sp letter spacing when required, background and baseline shift) as a smaller SpanStyle
 * for span-based drawing, or null when none are left. applyTextStyle sets size, typeface, locales,
 * font features, the geometric transform, shadow, decoration, draw style, blend mode and letter
 * spacing, then passes the remainder to createSpanStyle. Em sizes and the transform multiply or
 * add to the paint's current values, so the paint must already hold a base size and scale.
 * applyTextMotion sets the subpixel and linear flags and hinting on its own.
 */
package dorvitec

import text.SpanStyle
import font.FontFamily
import font.FontStyle
import font.FontSynthesis
import font.FontWeight
import style.BaselineShift
import style.TextGeometricTransform
import unit.Density
import unit.TextUnit
import unit.TextUnitType
import android.graphics.Paint
import android.graphics.Typeface
import android.os.Build
import graphics.Color
import geometry.Offset
import intl.LocaleList
import intl.Locale
import platform.AndroidTextPaint
import style.TextMotion

fun AndroidTextPaint.applyTextStyle(
    style: SpanStyle,
    resolveTypeface: (FontFamily?, FontWeight?, FontStyle?, FontSynthesis?) -> Typeface,
    density: Density,
    requiresLetterSpacing: Boolean,
): SpanStyle? {
    // Sp replaces the size with an absolute pixel value, while Em scales the current size: 1.5em
    // on a 20px paint gives 30px. Other unit types leave the size unchanged.
    when (style.fontSize.type) {
        TextUnitType.Sp -> textSize = density.toPx(style.fontSize)
        TextUnitType.Em -> textSize *= style.fontSize.value
    }

    // The typeface is resolved again only when family, style or weight is set; a synthesis setting
    // alone does not trigger it. Missing parts default to Normal weight, Normal style and All
    // synthesis.
    if (style.hasFontAttributes()) {
        val fontFamily = style.fontFamily
        val fontWeight = style.fontWeight ?: FontWeight.Normal
        val fontStyle = FontStyle(style.fontStyle?.value ?: FontStyle.Normal.value)
        val fontSynthesis = FontSynthesis(style.fontSynthesis?.value ?: FontSynthesis.All.value)
        typeface = resolveTypeface(fontFamily, fontWeight, fontStyle, fontSynthesis)
    }

    if (style.localeList != null && style.localeList != LocaleList.Current) {
        // From API 24 the whole locale list goes to the paint.
        if (Build.VERSION.SDK_INT >= 24) {
            LocaleApi24.setTextLocales(this, style.localeList)
        } else {
            // Older paints take a single locale, so the first entry is used, or Locale.Current
            // when the list is empty.
            val locale = if (style.localeList.isEmpty()) Locale.Current else style.localeList.get(0)
            setTextLocale(toJavaLocale(locale))
        }
    }

    // An empty string is treated like null, which keeps the paint's existing feature settings.
    if (style.fontFeatureSettings != null && style.fontFeatureSettings != "") {
        fontFeatureSettings = style.fontFeatureSettings
    }

    // The scale multiplies and the skew adds to the paint's current values, so applying the same
    // style twice compounds them.
    if (style.textGeometricTransform != null && style.textGeometricTransform != TextGeometricTransform.None) {
        textScaleX *= style.textGeometricTransform.scaleX
        textSkewX += style.textGeometricTransform.skewX
    }

    background = style.color
    setShadow(style.shadow, Offset.Zero, style.shadowBlurRadius)
    textDecoration = style.textDecoration
    drawStyle = style.drawStyle
    blendMode = style.blendMode

    // The paint's letterSpacing is in em, so Sp spacing is converted to pixels and divided by the
    // effective font size: 2sp at density 2 is 4px, and 4px over 16px at scale 1.0 gives 0.25. A
    // zero font size is skipped to avoid dividing by zero.
    if (TextUnitType.Sp == style.letterSpacing.type && style.letterSpacing.value != 0.0f) {
        val fontSize = textSize * textScaleX
        val letterSpacingPx = density.toPx(style.letterSpacing)
        if (fontSize != 0.0f) {
            letterSpacing = letterSpacingPx / fontSize
        }
    } else if (TextUnitType.Em == style.letterSpacing.type) {
        // An Em value is already in the paint's units, so it is assigned directly.
        letterSpacing = style.letterSpacing.value
    }

    return createSpanStyle(style.letterSpacing, requiresLetterSpacing, style.background, style.baselineShift)
}

fun sanitizeBlurRadius(blurRadius: Float): Float = if (blurRadius == 0f) Float.MIN_VALUE else blurRadius

private fun createSpanStyle(
    letterSpacing: TextUnit,
    requiresLetterSpacing: Boolean,
    background: Color,
    baselineShift: BaselineShift?,
): SpanStyle? {
    // Sp spacing is also sent back as a span, but only when the caller requires one; zero spacing
    // never needs a span.
    val needsLetterSpacingSpan =
        requiresLetterSpacing &&
            letterSpacing.type == TextUnitType.Sp &&
            letterSpacing.value != 0f

    // Unspecified and Transparent backgrounds draw nothing, so neither one produces a span.
    val needsBackgroundSpan = background != Color.Unspecified && background != Color.Transparent
    // The check compares the raw value, so a shift equal to None's value counts as no shift.
    val needsBaselineShiftSpan = baselineShift != null && baselineShift.value != BaselineShift.None.value

    // Attributes that the paint cannot apply are returned as a span style, or null when there are none.
    if (needsLetterSpacingSpan || needsBackgroundSpan || needsBaselineShiftSpan) {
        val spanStyle =
            SpanStyle(
                letterSpacing = if (needsLetterSpacingSpan) letterSpacing else TextUnit.Unspecified,
                background =
                    if (needsBackgroundSpan) {
                        background
                    } else {
                        Color.Unspecified
                    },
                baselineShift = if (needsBaselineShiftSpan) baselineShift else null,
            )
        return spanStyle
    }
    return null
}

/**
 * The synthesis setting is not counted here, so a style that only sets synthesis keeps the paint's
 * current typeface.
 */
fun SpanStyle.hasFontAttributes(): Boolean =
    fontFamily != null ||
        fontStyle != null ||
        fontWeight != null

fun AndroidTextPaint.applyTextMotion(
    textMotion: TextMotion?,
) {
    // A null motion is treated as Static.
    val textMotionOrDefault = textMotion ?: TextMotion.Static
    flags =
        if (textMotionOrDefault.subpixelTextPositioning) {
            flags or Paint.SUBPIXEL_TEXT_FLAG
        } else {
            flags and Paint.SUBPIXEL_TEXT_FLAG.inv()
        }
    // Each linearity case sets or clears the linear flag; hinting is turned on only for
    // FontHinting. The else branch clears the flag and leaves hinting as it was.
    when (textMotionOrDefault.linearity) {
        TextMotion.Linearity.Linear -> {
            flags = flags or Paint.LINEAR_TEXT_FLAG
            hinting = Paint.HINTING_OFF
        }
        TextMotion.Linearity.FontHinting -> {
            flags = flags and Paint.LINEAR_TEXT_FLAG.inv()
            hinting = Paint.HINTING_ON
        }
        TextMotion.Linearity.Fidelity -> {
            flags = flags and Paint.LINEAR_TEXT_FLAG.inv()
            hinting = Paint.HINTING_OFF
        }
        else -> {
            flags = flags and Paint.LINEAR_TEXT_FLAG.inv()
        }
    }
}
