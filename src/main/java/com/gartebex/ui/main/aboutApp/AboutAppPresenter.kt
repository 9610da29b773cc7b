/*
 * Presenter for the about screen: on the first view attach it sends the version from
 * AppInfoProvider to showError and two fixed URLs to showMessage, and goBack leaves the screen
 * through the Cicerone router.
 */
package com.gartebex.ui.main.aboutApp

import app.ui.mvp.MessageView
import com.gartebex.ui.common.base.BasePresenter
import domain.AppInfoProvider
import moxy.InjectViewState
import ru.terrakok.cicerone.Router

@InjectViewState
class AboutAppPresenter(
        private val appInfo: AppInfoProvider,
        private val router: Router
) : BasePresenter<MessageView>() {

    fun goBack() {
        router.exit()
    }

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        viewState.showError(appInfo.getAppVersion())
        viewState.showMessage(
            "http://company.example/about.html",
            "http://company.example/about.html")
    }
}
