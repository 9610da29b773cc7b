/*
 * Checks one promo code, returning a PromoCheckResult through an Rx Single.
 */
package app.data.repository

import io.reactivex.rxjava3.core.Single
import model.PromoCheckResult

interface PromoRepository {

    fun checkPromo(code: String): Single<PromoCheckResult>
}
