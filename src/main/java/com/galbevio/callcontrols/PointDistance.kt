/*
 * Euclidean distance between two points, used for the ripple radius.
 */
package com.galbevio.callcontrols

import android.graphics.PointF
import kotlin.math.sqrt

fun PointF.distance(p: PointF) = sqrt(((x - p.x) * (x - p.x) + (y - p.y) * (y - p.y))).toFloat()
