/*
 * Each call rolls a fresh Random; true with chance 1/numb.
 */
package app.random

import java.util.Random

object OneInChance {

    fun oneIn(numb:Int): Boolean {
        val random = Random().nextInt(numb)
        return random == 0
    }
}
