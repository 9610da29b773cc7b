package testmapview

import base.CommandViewState
import moxy.MvpView
import moxy.viewstate.strategy.SkipStrategy
import moxy.viewstate.strategy.StateStrategyType

interface TestMapView : MvpView {
    /** One tick of the test map's timer; a tick with no view is dropped. */
    @StateStrategyType(SkipStrategy::class)
    fun onTick()
}

class TestMapViewState : CommandViewState<TestMapView>(), TestMapView {
    override fun onTick() = command("onTick", SkipStrategy::class) { it.onTick() }
}
