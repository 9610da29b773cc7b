package app.data.repository

import io.reactivex.rxjava3.core.b_2
import io.reactivex.rxjava3.core.x_2
import dto.Reward
import dto.Bonus
import model.BonusBalance
import model.LoyaltyProgram

interface LoyaltyRepository {

    fun getLoyaltyProgram(): x_2<LoyaltyProgram>

    /**
     * Returns a mutable ArrayList rather than a read-only List.
     */
    fun getRewards(): x_2<ArrayList<Reward>>

    /**
     * The period may be null.
     */
    fun getBonuses(period: Long?): x_2<ArrayList<Bonus>>

    fun getLoyaltyStatus(): x_2<BonusBalance>

    fun activatePromo(code: String): b_2
}
