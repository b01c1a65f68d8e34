/*
 * Bundles nine suspending bodies behind one two-argument invoke, picked by caseId, with captured
 * supplying each body's extra input such as a block, validator list, client, plugin scope or
 * transformer. Each body casts its arguments, so a mismatched caseId or argument fails at the
 * cast. Interceptor bodies pass a replaced subject on through proceedWith, and flow bodies map
 * values through a block and emit the result.
 */
package unnamed

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.FlowCollector
import kotlin.Unit

// Suspending two-argument function; caseId picks which body runs, captured holds what that body needs.
class CoroutineLambda(
    private val captured: Any?,
    private val caseId: Int
) {

    /**
     * The value of the when is the result, and bodies with no declared return type yield Unit. Any
     * caseId other than 0 to 7, negative ones included, falls to the else branch.
     */
    suspend operator fun invoke(first: Any?, second: Any?): Any? = when (caseId) {
        0 -> runCase0(
            first as InterceptorContext,
            second as ClientResponse,
            captured as suspend (ClientResponse) -> ClientResponse?
        )
        1 -> runCase1(first as InterceptorContext, second as ClientResponse)
        2 -> runCase2(first as FlowCollector<Any?>, second, captured as suspend (Any?) -> Any?)
        3 -> runCase3(
            first as FlowCollector<Any?>,
            second as Array<Any?>,
            captured as suspend (Any?, Any?) -> Any?
        )
        4 -> runCase4(first as Sender, second as RequestBuilder)
        5 -> runCase5(first as InterceptorContext, second)
        6 -> runCase6(first as Sender, second as RequestBuilder)
        7 -> runCase7(first as RequestBuilder, second as suspend () -> Unit)
        else -> {
            second as ResponseContainer?
            runCase8(first as InterceptorContext)
        }
    }

    suspend fun runCase0(pipeline: InterceptorContext, response: ClientResponse, block: suspend (ClientResponse) -> ClientResponse?) {
        // A null result returns early without calling proceedWith, so the pipeline subject is left
        // unreplaced.
        val result = block(response) ?: return
        pipeline.proceedWith(result)
    }

    // Saves the response body unless the call is marked to skip it, then releases the original response.
    suspend fun runCase1(pipeline: InterceptorContext, response: ClientResponse) {
        val call = response.call()
        val attributes = call.attributes
        if (attributes.asMap().containsKey(BodySaving.SKIP_SAVE_BODY)) {
            val logger = BodySaving.logger()
            if (logger.isTraceEnabled()) {
                logger.trace("Skipping body saving for " + call.request().url)
            }
            return
        }
        val savedResponse = try {
            val logger = BodySaving.logger()
            if (logger.isTraceEnabled()) {
                logger.trace("Saving body for " + call.request().url)
            }
            CallSaving.save(call).response()
        } finally {
            // This runs whether saving succeeded or threw, and it cancels the original response's
            // coroutine context. A failure of that cancel is logged rather than thrown, so it
            // cannot replace an exception from saving.
            runCatching { JobCancellation.cancel(response.coroutineContext()) }
                .exceptionOrNull()
                ?.let { BodySaving.logger().logFailure(it) }
        }
        // This is reached only after a successful save, so the flag marks calls whose body was
        // actually saved.
        attributes.put(BodySaving.RESPONSE_BODY_SAVED, Unit)
        pipeline.proceedWith(savedResponse)
    }

    suspend fun runCase2(collector: FlowCollector<Any?>, value: Any?, block: suspend (Any?) -> Any?) {
        val x = block(value)
        collector.emit(x)
    }

    suspend fun runCase3(collector: FlowCollector<Any?>, values: Array<Any?>, block: suspend (Any?, Any?) -> Any?) {
        // Destructuring reads indices 0 and 1 only, so an array shorter than two throws and extra
        // elements are ignored.
        val (first, second) = values
        val x = block(first, second)
        collector.emit(x)
    }

    suspend fun runCase4(sender: Sender, request: RequestBuilder): ClientCall {
        val call = sender.delegate.execute(request)
        // Validation against the captured list runs before the call is returned, so a validation
        // failure propagates in place of the call.
        ResponseValidation.validate(captured as List<*>, call.response())
        return call
    }

    suspend fun runCase5(pipeline: InterceptorContext, value: Any?) {
        val call = value as? ClientCall ?: error("Error: HttpClientCall expected, but found ${value.toString()}(${value!!::class})." )
        val receivePipeline = (captured as Client).receivePipeline
        val x = call.response()
        // The response goes through the captured client's receive pipeline, and the result
        // replaces call.response before the call proceeds.
        val y = receivePipeline.execute(Unit, x) as ClientResponse
        call.response = y
        pipeline.proceedWith(call)
    }

    // Follows redirects only for request methods that allow it.
    suspend fun runCase6(sender: Sender, request: RequestBuilder): Any? {
        val call = sender.delegate.execute(request)
        if (!Redirects.ALLOWED_METHODS.contains(call.request().method)) {
            return call
        }
        val client = (captured as PluginScope).client
        return Redirects.handleCall(sender, request, call, client)
    }

    suspend fun runCase7(request: RequestBuilder, block: suspend () -> Unit) {
        val final = request.executionContext
        val dispatcher = ChildJob(final)
        val job = (captured as PluginScope).client.coroutineContext.get(JobKeys.JOB) as Job
        val logger = RequestLifecycle.LOGGER
        // Completion of the client's job cancels the child. The handler registered next disposes
        // this one once the child completes, so the client job stops holding it.
        val wrapper = job.invokeOnCompletion { e ->
            dispatcher.cancel()
        }
        dispatcher.invokeOnCompletion {
            wrapper.dispose()
        }
        try {
            request.executionContext = dispatcher
            block()
        } catch (t: Throwable) {
            // A failure first marks the child as completing with that error and is then rethrown.
            // The finally block always calls complete, after the error mark when one was made.
            val error = CompletedWithError(t, false)
            (dispatcher as JobBase).makeCompleting(error)
            throw t
        } finally {
            (dispatcher as JobBase).complete()
        }
    }

    // Transforms a channel body into the expected type and passes the result on.
    suspend fun runCase8(pipeline: InterceptorContext): Any? {
        val container = pipeline.subject() as ResponseContainer
        val typeInfo = container.typeInfo
        val body = container.body
        if (body !is ReadChannel) {
            return Unit
        }
        val transformer = captured as BodyTransformer
        val context = TransformContext()
        val response = (pipeline.context as ClientCall).response()
        val result = transformer.invoke(context, response, body, typeInfo) ?: return Unit
        // NullBody skips the type check. Any other result must be an instance of the expected type
        // before it is wrapped in a new container.
        if (result !is NullBody && !typeInfo.type.isInstance(result)) {
            Errors.illegalState("transformResponseBody returned ", result, " but expected value of type ", typeInfo)
            return null
        }
        pipeline.proceedWith(ResponseContainer(typeInfo, result))
        return Unit
    }
}
