package bus

/** Posted on b5.RxBusCommon once a rating was sent. */
class RatingSentEvent
