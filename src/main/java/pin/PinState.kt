package pin

/** States of the address pin over the map. */
sealed class PinState {
    object Idle : PinState()
    object Moving : PinState()
    object Loading : PinState()
}
