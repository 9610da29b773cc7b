/*
 * Checks that ApiEndpoint counts as configured only with a non-empty URL and a client, that clear
 * unsets it again, and that formatTime yields HH:mm.
 */
package app.net

import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The endpoint is configured only with a URL and a client; times show as HH:mm, unparsable ones as "". */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class NetFormsTest {
    @Test
    fun endpointAndTime() {
        ApiEndpoint.configure("", OkHttpClient())
        assertFalse(ApiEndpoint.isConfigured())
        ApiEndpoint.configure("https://t", null)
        assertFalse(ApiEndpoint.isConfigured())
        ApiEndpoint.configure("https://t", OkHttpClient())
        assertTrue(ApiEndpoint.isConfigured())
        ApiEndpoint.clear()
        assertFalse(ApiEndpoint.isConfigured())
        // The expected times match the clock time written in each string, with or without seconds
        // and an offset; text that cannot be parsed gives an empty string.
        assertEquals(listOf("09:05", "23:40", ""), listOf("2024-03-01T09:05:33+06:00", "2024-03-01T23:40", "soon").map(DateFormatter::formatTime))
    }
}
