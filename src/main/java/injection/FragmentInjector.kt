package injection

import dagger.android.DispatchingAndroidInjector_Factory
import ui.bonuspayment.BonusPaymentFragment
import ui.bonuspayment.BonusPaymentPresenter

/** Sets the members of fragments that are not Moxy-bound, from [AppGraph]. */
object FragmentInjector {
    fun inject(fragment: BonusPaymentFragment) {
        fragment.presenter = BonusPaymentPresenter(AppGraph.loyaltyRepository, AppGraph.activeOrderStore, AppGraph.rxBus)
        // No child fragment has injection bindings: an empty injector.
        fragment.childFragmentInjector = DispatchingAndroidInjector_Factory.newInstance(emptyMap(), emptyMap())
    }
}
