package unnamed

/** A dialog button that only closes its dialog (kind 1: the rate-us prompt's "No"). */
class DialogButtonAction(val kind: Int, val target: Any?, val flags: Int) : Function0<Unit> {
    override fun invoke() {}
}
