/*
 * Image span for the next-arrow drawable that overrides ImageSpan's drawing, placing the icon
 * against the line bottom and raising it by half the font descent.
 */
package com.gartebex.ui.main.orderCreation

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.text.style.ImageSpan
import com.gartebex.client.millenium.R

/**
 * Span responsible for drawing next arrow icon.
 */
class NextArrowSpan(context: Context) :
    ImageSpan(context, R.drawable.ic_next_arrow_client, ALIGN_BOTTOM) {

    override fun draw(
        canvas: Canvas,
        text: CharSequence,
        start: Int,
        end: Int,
        x: Float,
        top: Int,
        y: Int,
        bottom: Int,
        paint: Paint
    ) {
        // The save and restore pair keeps the translation from affecting later drawing on the same
        // canvas.
        canvas.save()
        val drawableBounds = drawable.bounds
        val correction = paint.fontMetricsInt.descent / 2
        // Example: bottom 100, drawable bounds bottom 40 and descent 8 give 100 - 40 - 4 = 56.
        val translationY = bottom - drawableBounds.bottom - correction
        canvas.translate(x, translationY.toFloat())
        drawable.draw(canvas)
        canvas.restore()
    }
}
