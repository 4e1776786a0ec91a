/*
 * A single process-wide AtomicInteger hands out "1", "2", "3" and so on, and concurrent callers
 * receive distinct values.
 */
package web.bridge

import java.util.concurrent.atomic.AtomicInteger

/** Suffixes that make each page event name unique in this process. */
object EventIdProvider {
    private val counter = AtomicInteger()

    @JvmStatic
    fun uniqueId(): String = counter.incrementAndGet().toString()
}
