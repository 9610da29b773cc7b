package di

import dagger.android.DispatchingAndroidInjector

/** A fragment that hands an injector to its child fragments. */
interface ChildInjectorProvider {
    var childFragmentInjector: DispatchingAndroidInjector<Any>
}
