package unnamed

/** Told when a network request finished, so requests waiting on the same cache key can go on. */
interface RequestCompleteListener {
    fun finishRequest(request: HttpRequest)
}
