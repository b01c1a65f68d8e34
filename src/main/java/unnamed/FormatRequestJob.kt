package unnamed

// The listener is CoroutineTask2 kind 7, a suspend block that takes the form's map.
private val CreateFileSystemDialog.request get() = listener as (suspend (Any?) -> Any?)?

// Type 0 notifies the listener without values; any other type submits the form values.
suspend fun CreateFileSystemDialog.runFormatRequest(actionType: Int) {
    if (actionType == 0) {
        // With no listener set, neither branch has any effect.
        request?.invoke(null)
    } else {
        request?.invoke(
            mapOf(
                "name" to etFileName.text.toString().trim(),
                // 4 MiB when no size has been chosen
                "size" to (fileSize.value ?: 4194304L),
                "fileSystem" to fileSystems[spinnerFileSystemType.selectedItemPosition].name,
                "volumeLabel" to if (etVolumeLabel.text != null) etVolumeLabel.text.toString().trim() else ""
            )
        )
    }
}
