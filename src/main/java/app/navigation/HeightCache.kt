/*
 * Mutable per-key heights and flags, plus one current height, shared by the listeners that animate
 * and measure views.
 */
package app.navigation

import android.util.SparseBooleanArray
import android.util.SparseIntArray

class HeightCache {
    var heights: SparseIntArray = SparseIntArray()
    var measuredHeights: SparseIntArray = SparseIntArray()
    var animating: SparseBooleanArray = SparseBooleanArray()
    var expanded: SparseBooleanArray =
        SparseBooleanArray()
    var currentHeight = 0
}
