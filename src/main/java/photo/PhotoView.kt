/*
 * Moxy view contract for the photo screen. Display commands keep their latest call for replay to a
 * reattached view. requestPermission, openCamera, openGallery and close use SkipStrategy, so each
 * fires once and is not repeated after reattachment.
 */
package photo

import android.net.Uri
import moxy.MvpView
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.SkipStrategy
import moxy.viewstate.strategy.StateStrategyType

@StateStrategyType(AddToEndSingleStrategy::class)
interface PhotoView : MvpView {
    fun showLoading()

    fun hideLoading()

    fun showError(message: String)

    @StateStrategyType(SkipStrategy::class)
    fun requestPermission()

    fun showToast(message: String)

    fun showPhoto(photoUri: Uri)

    @StateStrategyType(SkipStrategy::class)
    fun openCamera()

    @StateStrategyType(SkipStrategy::class)
    fun openGallery()

    @StateStrategyType(SkipStrategy::class)
    fun close()
}
