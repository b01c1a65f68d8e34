package unnamed

/** How a task ended. The code is the number that StorageProbe.fromCode maps back. */
enum class OperationStatus(val code: Int) { SUCCESS(0), FAILED(1), CANCELED(2), OTHER(-1) }

typealias ResultStatus = OperationStatus
typealias ResultCode = OperationStatus

/**
 * A task's outcome: its status, the value it made and the message of a failure. The last
 * constructor argument is the mask that the callers pass along; it is kept as given.
 */
class OperationResult @JvmOverloads constructor(
    @JvmField val status: OperationStatus,
    @JvmField val value: Any? = null,
    @JvmField var message: String? = null,
    @JvmField val mask: Int = 0,
) {
    fun message(): String? = message

    /** The file that an open made. */
    val payload: FileHandle? get() = value as? FileHandle

    /** The text a result dialog shows: the message, else nothing for a success. */
    fun errorText(): String? = message

    fun report() {
        Logger.error("$status: $message")
    }

    override fun toString() = "OperationResult($status, $value, $message)"
}

typealias FormatResult = OperationResult
