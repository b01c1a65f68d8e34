package unnamed

/** A worker thread that can be told to stop. */
open class CancellableThread : Thread() {
    @Volatile @JvmField var cancelled = false
}
