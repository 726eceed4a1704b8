package pkg.com.master.ae.safevpn.clash.store

import org.robolectric.RuntimeEnvironment
import com.github.kr328.clash.core.model.ProxySort
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import android.app.Application
import org.junit.Test
import org.robolectric.annotation.Config
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class StoreTest {
    private val context get() = RuntimeEnvironment.getApplication()

    @Test
    fun valuesWrittenByOneStoreAreReadByTheNext() {
        assertEquals(-1, AppStore(context).currentVersion)
        assertFalse(AppStore(context).isAgreePrivacy)
        AppStore(context).apply {
            currentVersion = 7
            isAgreePrivacy = true
            currentBaseUrl = "http://127.0.0.1:1/"
        }
        val again = AppStore(context)
        assertEquals(7, again.currentVersion)
        assertTrue(again.isAgreePrivacy)
        assertEquals("http://127.0.0.1:1/", again.currentBaseUrl)
    }

    @Test
    fun enumFallsBackToDefaultAndKeepsWhatIsSet() {
        assertEquals(ProxySort.Default, UiStore(context).proxySort)
        UiStore(context).proxySort = ProxySort.Delay
        assertEquals(ProxySort.Delay, UiStore(context).proxySort)
    }
}
