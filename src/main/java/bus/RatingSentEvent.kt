package bus

/** Posted on RxBusCommon once a rating was sent. */
class RatingSentEvent
