package app.data.repository

import io.reactivex.rxjava3.core.Single
import model.BonusBalance
import model.LoyaltyProgram

interface LoyaltyRepository {

    /** The client's loyalty program (also refreshes the stored profile: name, phone, currency). */
    fun getLoyaltyProgram(): Single<LoyaltyProgram>

    /** Bonus balance and how much of the draft's price bonuses may pay. */
    fun getLoyaltyStatus(): Single<BonusBalance>
}
