/*
 * Shows an about screen with the app version and two links, user agreement and privacy policy,
 * filled in by AboutAppPresenter through the MessageView callbacks. onViewCreated wires the
 * toolbar back action to the presenter and makes both link views clickable. The presenter then
 * calls showError with the version text and showMessage with the two URLs. Each URL becomes an
 * HTML anchor in its view, or the view is hidden when the URL is null.
 */
package com.gartebex.ui.main.aboutApp

import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import app.ui.mvp.MessageView
import com.gartebex.client.millenium.R
import extensions.setVisible
import moxy.presenter.InjectPresenter
import base.BaseFragment

class AboutAppFragment : BaseFragment(), MessageView {

    companion object {
        const val NO_ID = 0
    }

    @InjectPresenter
    lateinit var presenter: AboutAppPresenter

    override val layoutId: Int = R.layout.fragment_about_app

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val toolbar = requireView().findViewById<Toolbar>(R.id.toolbar)
        initToolbar(toolbar) {
            presenter.goBack()
        }

        // LinkMovementMethod lets taps on the anchors that showMessage sets later open their URLs;
        // without it the spans would only render as styled text.
        requireView().findViewById<TextView>(R.id.aboutAppUserAgreementTextView).movementMethod = LinkMovementMethod.getInstance()
        requireView().findViewById<TextView>(R.id.aboutAppPrivacyPolicyTextView).movementMethod = LinkMovementMethod.getInstance()
    }

    override fun showError(version: String) {
        // Joins the localized version label and the given version with a single space.
        val textVersion = getString(R.string.version) + " " + version
        requireView().findViewById<TextView>(R.id.aboutAppVersionTextView).text = textVersion
    }

    override fun showMessage(userAgreementUrl: String?, privacyPolicyUrl: String?) {
        if (userAgreementUrl != null) {
            val userAgreementUrlSpanned = Html.fromHtml(
                 "<a href=" + userAgreementUrl + " >" +
                          getString(R.string.user_agreement)
                          + "</a>")
            requireView().findViewById<TextView>(R.id.aboutAppUserAgreementTextView).text = userAgreementUrlSpanned
        } else {
            requireView().findViewById<TextView>(R.id.aboutAppUserAgreementTextView).setVisible(false)
        }

        if (privacyPolicyUrl != null) {
            val privacyPolicyUrlSpanned = Html.fromHtml(
                "<a href=" + privacyPolicyUrl + " >"  +
                getString(R.string.privacy_policy)
                        + "</a>")
            requireView().findViewById<TextView>(R.id.aboutAppPrivacyPolicyTextView).text = privacyPolicyUrlSpanned
        } else {
            requireView().findViewById<TextView>(R.id.aboutAppPrivacyPolicyTextView).setVisible(false)
        }
    }
}
