/*
 * Declares the departure-address map's view commands and a hand-written view state that records
 * each one for Moxy. Most calls use a tag strategy, so a reattached view gets back the latest
 * command of each tag. The permission request and the drawer lock run once. The driver-marker
 * toggles, opening the drawer and the main menu go only to a view that is attached. The view
 * state's command names and strategy objects mirror the interface annotations, so the two must be
 * changed together.
 */
package departure

import app.osm.map.MapScreenView
import base.MapScreenViewState
import base.MvOnce
import base.MvSkip
import base.MvTag
import model.Driver
import model.MyAddress
import moxy.viewstate.strategy.AddToEndSingleTagStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import moxy.viewstate.strategy.SkipStrategy
import moxy.viewstate.strategy.StateStrategyType
import pin.PinState

/** The departure-address map: pin, address line, nearby cars, favourites, toolbar and registration banner. */
interface DepartureMapView : MapScreenView {
    /**
     * Shares its tag with showRequestArrows. For example, showRequestArrows then
     * stopArrowAnimations while detached replays only stopArrowAnimations.
     */
    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "arrows") fun stopArrowAnimations()
    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "arrows") fun showRequestArrows()
    /**
     * "locateMeShown" (visibility) and "locateMeMode" (enabled or not) are separate tags, so
     * hideLocateMe does not cancel a pending enableLocateMe, and both are replayed.
     */
    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "locateMeShown") fun hideLocateMe()
    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "locateMeShown") fun showLocateMe()
    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "locateMeMode") fun disableLocateMe()
    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "locateMeMode") fun enableLocateMe()
    /**
     * Runs once on the next attached view and is then forgotten, so a recreated view neither
     * relocks nor asks again.
     */
    @StateStrategyType(OneExecutionStateStrategy::class) fun lockDrawer()
    @StateStrategyType(OneExecutionStateStrategy::class) fun requestLocationPermission()
    /**
     * The tag is per method, so only the last value is replayed: true then false gives false.
     */
    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "setRegistrationVisible") fun setRegistrationVisible(visible: Boolean)
    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "setPinState") fun setPinState(pinState: PinState)
    /**
     * A newer list replaces the stored one, so only the latest drivers reach a reattached view.
     */
    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "updateDrivers") fun updateDrivers(driverList: List<Driver>)
    /**
     * Not stored. Marker visibility changed while no view is attached is lost, and a recreated
     * view is not told about it.
     */
    @StateStrategyType(SkipStrategy::class) fun showDriverMarkers()
    @StateStrategyType(SkipStrategy::class) fun hideDriverMarkers()
    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "addressPanel") fun showAddressPanel()
    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "addressPanel") fun hideAddressPanel()
    /**
     * Skipped unless a view is attached, so opening the drawer never fires again on reattach.
     */
    @StateStrategyType(SkipStrategy::class) fun openDrawer()
    @StateStrategyType(SkipStrategy::class) fun showMainMenu()
    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "showFavoriteAddresses") fun showFavoriteAddresses(addresses: List<MyAddress>?)
    /**
     * showFavorites and hideFooter share the "footer" tag, so the footer's last call wins.
     */
    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "footer") fun showFavorites()
    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "footer") fun hideFooter()
    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "toolbar") fun showToolbar()
    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "toolbar") fun hideToolbar()
    /**
     * "accept" pairs showing with disabling the button, so only the last of the two is replayed.
     */
    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "accept") fun showAcceptButton()
    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "accept") fun disableAcceptButton()
    /**
     * Only the latest pin coordinates are kept.
     */
    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "placePin") fun placePin(x: Int, y: Int)
    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "overMessage") fun showOverMessage(message: String)
    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "overMessage") fun hideOverMessage()
    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "setToolbarNavigation") fun setToolbarNavigation(showMenu: Boolean)
    @StateStrategyType(AddToEndSingleTagStrategy::class, tag = "showAddressName") fun showAddressName(addressName: String)
}

/** Paired show/hide commands share a tag, so only the latest of each pair is replayed. */
class DepartureMapViewState : MapScreenViewState<DepartureMapView>(), DepartureMapView {
    /**
     * For every tagged command the name given is the annotation's tag, not the method name. Paired
     * methods therefore pass the same name, for example "arrows" for both arrow calls.
     */
    override fun stopArrowAnimations() = command("arrows", MvTag) { it.stopArrowAnimations() }
    override fun showRequestArrows() = command("arrows", MvTag) { it.showRequestArrows() }
    override fun hideLocateMe() = command("locateMeShown", MvTag) { it.hideLocateMe() }
    override fun showLocateMe() = command("locateMeShown", MvTag) { it.showLocateMe() }
    override fun disableLocateMe() = command("locateMeMode", MvTag) { it.disableLocateMe() }
    override fun enableLocateMe() = command("locateMeMode", MvTag) { it.enableLocateMe() }
    /**
     * MvOnce is used where the interface declares OneExecutionStateStrategy, MvSkip for
     * SkipStrategy and MvTag for AddToEndSingleTagStrategy.
     */
    override fun lockDrawer() = command("lockDrawer", MvOnce) { it.lockDrawer() }
    override fun requestLocationPermission() = command("requestLocationPermission", MvOnce) { it.requestLocationPermission() }
    override fun setRegistrationVisible(visible: Boolean) = command("setRegistrationVisible", MvTag) { it.setRegistrationVisible(visible) }
    override fun setPinState(pinState: PinState) = command("setPinState", MvTag) { it.setPinState(pinState) }
    override fun updateDrivers(driverList: List<Driver>) = command("updateDrivers", MvTag) { it.updateDrivers(driverList) }
    /**
     * The two Skip commands keep separate names, since neither is stored to be replaced.
     */
    override fun showDriverMarkers() = command("showDriverMarkers", MvSkip) { it.showDriverMarkers() }
    override fun hideDriverMarkers() = command("hideDriverMarkers", MvSkip) { it.hideDriverMarkers() }
    override fun showAddressPanel() = command("addressPanel", MvTag) { it.showAddressPanel() }
    override fun hideAddressPanel() = command("addressPanel", MvTag) { it.hideAddressPanel() }
    override fun openDrawer() = command("openDrawer", MvSkip) { it.openDrawer() }
    override fun showMainMenu() = command("showMainMenu", MvSkip) { it.showMainMenu() }
    override fun showFavoriteAddresses(addresses: List<MyAddress>?) = command("showFavoriteAddresses", MvTag) { it.showFavoriteAddresses(addresses) }
    override fun showFavorites() = command("footer", MvTag) { it.showFavorites() }
    override fun hideFooter() = command("footer", MvTag) { it.hideFooter() }
    override fun showToolbar() = command("toolbar", MvTag) { it.showToolbar() }
    override fun hideToolbar() = command("toolbar", MvTag) { it.hideToolbar() }
    override fun showAcceptButton() = command("accept", MvTag) { it.showAcceptButton() }
    override fun disableAcceptButton() = command("accept", MvTag) { it.disableAcceptButton() }
    override fun placePin(x: Int, y: Int) = command("placePin", MvTag) { it.placePin(x, y) }
    /**
     * The message text is captured in the command, so replay shows the last text passed, unless
     * hideOverMessage came later.
     */
    override fun showOverMessage(message: String) = command("overMessage", MvTag) { it.showOverMessage(message) }
    override fun hideOverMessage() = command("overMessage", MvTag) { it.hideOverMessage() }
    override fun setToolbarNavigation(showMenu: Boolean) = command("setToolbarNavigation", MvTag) { it.setToolbarNavigation(showMenu) }
    override fun showAddressName(addressName: String) = command("showAddressName", MvTag) { it.showAddressName(addressName) }
}
