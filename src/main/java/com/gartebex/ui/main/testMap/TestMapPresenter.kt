/*
 * Drives the test map screen with a repeating timer. On the first view attach it starts a timer
 * whose finish action ticks the view and then starts the same timer again, so onTick keeps
 * arriving while the chain runs.
 */
package com.gartebex.ui.main.testMap

import testmapview.TestMapView

import com.gartebex.ui.common.base.BasePresenter

import timer.TaskTimer

import moxy.InjectViewState

@InjectViewState
class TestMapPresenter : BasePresenter<TestMapView>(){

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        runInitialTask(this@TestMapPresenter)
    }

    companion object {
        // The started timer runs TestMapStartAction, which calls this again
        fun runInitialTask(presenter: TestMapPresenter) {
            TaskTimer.Builder(1).cancel()
            val builder = TaskTimer.Builder(1)
            builder.onFinish(TestMapStartAction(presenter))
            builder.start()
        }
    }
}
