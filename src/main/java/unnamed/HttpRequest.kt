package unnamed

/** A network request, known by its cache key. */
interface HttpRequest {
    fun getCacheKey(): String
    fun addMarker(marker: String)
    fun setNetworkRequestCompleteListener(listener: RequestCompleteListener)
    val url: String
    val headers: Map<String, String>
    val timeoutMs: Int
    /** 0 GET, 1 POST, 2 PUT, 3 DELETE, 4 HEAD, 5 OPTIONS, 6 TRACE, 7 PATCH, -1 POST if there is a body. */
    val method: Int
    val body: ByteArray?
    val postBody: ByteArray?
    val bodyContentType: String
}
