package unnamed

/** Where the consent steps leave their answer (whether ads may go on) for whoever waits on it. */
class AdCallbackHolder : ConsentActivityHolder() {
    override suspend fun await(): Boolean = super.await() as Boolean
}
