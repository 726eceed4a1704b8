/*
 * Robolectric tests of the core helpers. They cover FobUrl's rotation through the configured
 * server URLs after repeated failures, and the shared executor logging a task's exception. They
 * also cover UEH installing a crash handler that marks the crash and passes it on to the handler
 * installed before it.
 */
package com.tordevio.core

import android.app.Application
import com.tordevio.core.crash.CrashProxy
import com.tordevio.core.crash.UEH
import com.tordevio.core.net.FobUrl
import com.tordevio.core.net.UrlChangeListener
import com.tordevio.core.util.excutor.ExecutorCenter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CoreTest {
    private val context get() = RuntimeEnvironment.getApplication()

    @Test
    fun threeFailuresMoveToTheNextUrlAndTellTheListener() {
        // Server URLs come from the product_url string array, and index 0 is expected first.
        val urls = context.resources.getStringArray(R.array.product_url)
        val fobUrl = FobUrl()
        var refreshed = 0
        var current = ""
        // false selects product_url; the true used below selects test_url.
        fobUrl.init(context, false)
        // a host asks for the URL again when told to refresh
        fobUrl.setUrlChangeListener(UrlChangeListener { refreshed++; current = fobUrl.getServerUrl() })
        assertEquals(urls[0], fobUrl.getServerUrl())

        // Two failures, a success, then one failure: the success resets the count, so four
        // failures in total move nothing.
        fobUrl.fail("a"); fobUrl.fail("b"); fobUrl.success(); fobUrl.fail("c")
        assertEquals("a success resets the count", 0, refreshed)
        // With "c", this makes three failures in a row, so the listener fires once and the second
        // URL becomes current.
        fobUrl.fail("d"); fobUrl.fail("e")
        assertEquals(1, refreshed)
        assertEquals(urls[1], current)

        // Three failures per remaining URL walk past the last one and wrap around to the first.
        repeat(3 * (urls.size - 1)) { fobUrl.fail("x") }
        assertEquals("all failed: start over", urls[0], current)

        val test = FobUrl().apply { init(context, true) }
        // Three failures would move a product instance to its second URL, yet the test instance
        // still reports test_url's first entry.
        repeat(3) { test.fail("x") }
        assertEquals(context.resources.getStringArray(R.array.test_url)[0], test.getServerUrl())
    }

    @Test
    fun aTaskThatThrowsOnTheSharedExecutorIsLogged() {
        ExecutorCenter.getInstance().post(Runnable { throw IllegalStateException("task failed") })
        val end = System.currentTimeMillis() + 5_000
        // Polls the Robolectric log for up to 5 s, since the task runs on an executor thread; the
        // assertion inside fails once the deadline passes.
        while (ShadowLog.getLogs().none { "Executor Throwable = >java.lang.IllegalStateException: task failed" in it.msg }) {
            assertTrue("not logged", System.currentTimeMillis() < end)
            Thread.sleep(20)
        }
    }

    @Test
    fun crashHandlerMarksTheCrashAndChainsToThePreviousHandler() {
        FobApp.context = context
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        var seen: Pair<Thread, Throwable>? = null
        // A recording handler is installed first, so UEH.init finds it as the previous handler to
        // chain to.
        Thread.setDefaultUncaughtExceptionHandler { t, e -> seen = t to e }
        try {
            UEH.init()
            val error = IllegalStateException("boom")
            // Calls the handler UEH installed directly instead of throwing, so the test thread
            // survives.
            Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), error)
            assertSame(error, seen!!.second)
            assertSame(Thread.currentThread(), seen!!.first)
            assertTrue(CrashProxy.isLastCrash())
        } finally {
            // Restores the JVM-wide handler, so later tests are unaffected.
            Thread.setDefaultUncaughtExceptionHandler(previous)
        }
    }
}
