/*
 * Adapts an ErrorCallback to AwaitableTask by forwarding scope, cancellation and result queries to
 * it; awaitAndRun also runs a suspend block after the callback has been awaited.
 */
package unnamed

class DelegatingDeferred(

    val deferred: ErrorCallback,

    val block: DispatchSuspendLambda

) : AwaitableTask {


    override val scope: TaskScope

        get() = this.deferred.scope


    override fun cancel(e: Throwable?) {

        // передаем ошибку отмены дальше

        this.deferred.cancel(e)

    }


    override fun getCancellationCause(): Throwable? {

        return this.deferred.getCancellationCause()

    }


    override suspend fun awaitResult(): Any? {

        return this.deferred.awaitResult()

    }


    /**
     * If await throws, the block is never run.
     */
    override suspend fun awaitAndRun() {

        this.deferred.await()

        // затем запускаем блок

        this.block()

    }

}
