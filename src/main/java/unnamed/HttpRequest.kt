package unnamed

/** A network request, known by its cache key. */
interface HttpRequest {
    fun getCacheKey(): String
    fun addMarker(marker: String)
    fun setNetworkRequestCompleteListener(listener: RequestCompleteListener)
}
