package app.data.repository

import io.reactivex.rxjava3.core.x_2
import model.BonusBalance
import model.LoyaltyProgram

interface LoyaltyRepository {

    /** The client's loyalty program (also refreshes the stored profile: name, phone, currency). */
    fun getLoyaltyProgram(): x_2<LoyaltyProgram>

    /** Bonus balance and how much of the draft's price bonuses may pay. */
    fun getLoyaltyStatus(): x_2<BonusBalance>
}
