@file:JvmName("Interpolators")

package com.sellerex.id.constants

import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator
import androidx.core.view.animation.PathInterpolatorCompat

/**
 * The easing curves the panel's animations share (cubic bezier control points).
 */
val linear: Interpolator = LinearInterpolator()

val bezierEaseIn: Interpolator = PathInterpolatorCompat.create(0.42f, 0f, 1f, 1f)

val bezierEaseOut: Interpolator = PathInterpolatorCompat.create(0f, 0f, 0.58f, 1f)

val bezierEaseInOut: Interpolator = PathInterpolatorCompat.create(0.42f, 0f, 0.58f, 1f)

val bezierEaseInOutStrong: Interpolator = PathInterpolatorCompat.create(0.7f, 0f, 0.3f, 1f)

val bezierEaseOutVeryStrong: Interpolator = PathInterpolatorCompat.create(0.1f, 0.9f, 0.2f, 1f)

/**
 * Overshoots past the end and settles back, for check marks popping in.
 */
val bezierOvershootCheckmark: Interpolator = PathInterpolatorCompat.create(0.34f, 1.56f, 0.64f, 1f)

@get:JvmName("BezierEaseInOut")
val BezierEaseInOut: Interpolator get() = bezierEaseInOut

@JvmName("bezierEaseInOutOf")
fun getBezierEaseInOut(): Interpolator = bezierEaseInOut

@JvmName("bezierEaseInOutStrongOf")
fun getBezierEaseInOutStrong(): Interpolator = bezierEaseInOutStrong
