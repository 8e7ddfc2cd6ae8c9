/*
 * Gives the calling thread's own generator, so each thread draws from a separate Random.
 */
package app.random

import app.random.base.RandomProvider
import java.util.Random
import java.util.concurrent.ThreadLocalRandom

class ThreadLocalRandomProvider : RandomProvider() {

    override fun random(): Random {
        return ThreadLocalRandom.current()
    }
}
