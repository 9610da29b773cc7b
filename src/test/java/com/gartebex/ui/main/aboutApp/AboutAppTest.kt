/*
 * Opens About from the sliding menu and checks the version line and the two link texts with their
 * URL spans. It then hides both links and returns to the departure map on back.
 */
package com.gartebex.ui.main.aboutApp

import android.text.Spanned
import android.text.style.URLSpan
import android.view.View
import android.widget.TextView
import com.gartebex.client.millenium.R
import com.gartebex.ui.main.departureAddressMapScreen.DepartureMapFragment
import injection.AppGraph
import org.junit.Assert.assertEquals
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import support.Service
import support.awaitScreen
import support.find
import support.launchMain

@RunWith(RobolectricTestRunner::class)
class AboutAppTest {
    companion object { @ClassRule @JvmField val service = Service() }

    @Test
    fun aboutShowsVersionAndLinksAndGoesBack() {
        val activity = launchMain()
        activity.awaitScreen<DepartureMapFragment>()
        activity.findViewById<View>(R.id.slidingMenuAboutAppView).performClick()
        val about = activity.awaitScreen<AboutAppFragment>()
        // The expected line is the version string, one space, then the version from
        // appInfoProvider.
        assertEquals(activity.getString(R.string.version) + " " + AppGraph.appInfoProvider.getAppVersion(), about.find<TextView>(R.id.aboutAppVersionTextView).text.toString())
        val agreement = about.find<TextView>(R.id.aboutAppUserAgreementTextView)
        val policy = about.find<TextView>(R.id.aboutAppPrivacyPolicyTextView)
        assertEquals(activity.getString(R.string.user_agreement) to activity.getString(R.string.privacy_policy), agreement.text.toString() to policy.text.toString())
        assertEquals(View.VISIBLE to View.VISIBLE, agreement.visibility to policy.visibility)
        // single() fails unless each text carries exactly one URLSpan; both must point to the same
        // page.
        val urls = listOf(agreement, policy).map { (it.text as Spanned).getSpans(0, it.text.length, URLSpan::class.java).single().url }
        assertEquals(listOf("http://company.example/about.html", "http://company.example/about.html"), urls)
        // With both arguments null, both links turn GONE.
        about.showMessage(null, null)
        assertEquals(View.GONE to View.GONE, agreement.visibility to policy.visibility)
        activity.onBackPressed()
        activity.awaitScreen<DepartureMapFragment>()
    }
}
