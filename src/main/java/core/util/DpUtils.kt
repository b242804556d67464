/*
 * Scales dp by screen density, adding 0.5 before truncating. For example, 10 dp at density 2.75
 * gives 27.5 + 0.5 = 28. A null context falls back to density 1.
 */
package core.util

import android.content.Context

object DpUtils {

    fun dpToPx(context: Context?, dp: Float): Int {
        val density = context?.resources?.displayMetrics?.density ?: 1f
        return (dp * density + 0.5f).toInt()
    }
}
