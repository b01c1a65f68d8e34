/*
 * Shows a dialog with no title, on a transparent window, in which a file name, a size with its
 * unit and a file system type are picked; Cancel and OK each hand a request on and close the
 * dialog. Text watchers and the unit spinner write into the LiveData values fileName and fileSize,
 * and observers registered on resume recompute from them whether OK is enabled. Input filters keep
 * each field to the characters and length it may hold. Views are bound in onViewCreated, so the
 * lateinit fields must not be read before then.
 */
package unnamed

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.Spanned
import android.text.TextWatcher
import android.view.View
import android.view.Window
import android.widget.AdapterView
import android.widget.EditText
import android.widget.Spinner
import androidx.lifecycle.MutableLiveData
import com.torbera.commons.MixButton
import com.torbera.commons.MyApplication
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * A [DialogFragment] subclass for create filesystem.
 * */
class CreateFileSystemDialog : StackableDialogFragment() {

    override fun getLayoutId(): Int
        = R.layout.fragment_create_file_system_dialog

    companion object {
        const val DEFAULT_INDEX = 0
    }

    @Volatile
    lateinit var etFileName: EditText
    @Volatile
    lateinit var etVolumeLabel: EditText
    @Volatile
    lateinit var etFileSize: EditText
    @Volatile
    lateinit var spinnerSizeType: Spinner
    @Volatile
    lateinit var spinnerFileSystemType: Spinner
    @Volatile
    lateinit var btnOK: MixButton
    @Volatile
    private lateinit var btnCancel: MixButton

    @JvmField var listener: CoroutineTask2? = null
    private val scope = CoroutineScope(ContextHolder.dispatcher)

    /**
     * Order matters: typedSize treats position 1 as GB and any other position as MB.
     */
    private val sizeUnits = arrayOf("MB", "GB")
    /**
     * Every file system type except FAT16, in enum order; positions in this array are the type
     * spinner's positions.
     */
    val fileSystems = FileSystemType.entries.filter { it != FileSystemType.FAT16 }.toTypedArray()

    // The file system name to create.
    val fileName = MutableLiveData("")

    // The file system volume label.
    private val volumeLabel = MutableLiveData("")

    // The file system size in MB or GB.
    val fileSize = MutableLiveData(0L)

    /**
     * Each observer recomputes whether OK is enabled; they are added with observeForever, which
     * ties them to no lifecycle, so onDestroy must remove them.
     */
    private val fileNameObserver: (String) -> Unit = ValueObserver(this, 0)
    private val fileSizeObserver: (Long) -> Unit = ValueObserver(this, 1)
    private val volumeLabelObserver: (String) -> Unit = ValueObserver(this, 2)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return dialog
    }

    override fun onDestroy() {
        volumeLabel.removeObserver(volumeLabelObserver)
        fileSize.removeObserver(fileSizeObserver)
        fileName.removeObserver(fileNameObserver)
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()

        // Removing first keeps a single registration, and adding again delivers the current value
        // at once, so OK's state is recomputed on each resume.
        volumeLabel.removeObserver(volumeLabelObserver)
        volumeLabel.observeForever(volumeLabelObserver)

        fileSize.removeObserver(fileSizeObserver)
        fileSize.observeForever(fileSizeObserver)

        fileName.removeObserver(fileNameObserver)
        fileName.observeForever(fileNameObserver)

        scope.launch(block = CoroutineTask(this, null, 4) as suspend CoroutineScope.() -> Unit)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        etFileName = view.findViewById(R.id.etFileName)
        etVolumeLabel = view.findViewById(R.id.etVolumeLabel)
        etFileSize = view.findViewById(R.id.etFileSize)
        spinnerSizeType = view.findViewById(R.id.spinnerSizeType)
        spinnerFileSystemType = view.findViewById(R.id.spinnerFileSystemType)
        btnOK = view.findViewById(R.id.btnOK)
        btnCancel = view.findViewById(R.id.btnCancel)

        // File names hold at most 24 characters, without separators, reserved or control
        // characters.
        etFileName.filters = arrayOf(CharacterFilter(0), InputFilter.LengthFilter(24))
        etFileName.addTextChangedListener(TextChangeWatcher(this, 0))


        // Digits only, at most three, so the largest size is 999 GB, or 999 shl 30 bytes, which
        // fits in a Long.
        etFileSize.filters = arrayOf(CharacterFilter(1), InputFilter.LengthFilter(3))
        etFileSize.addTextChangedListener(TextChangeWatcher(this, 1))

        // The adapter gets 1, the "GB" position, matching the selection set just below.
        spinnerSizeType.adapter = SpinnerArrayAdapter(
            context = MyApplication.instance(),
            resId = android.R.layout.simple_spinner_item,
            values = sizeUnits,
            DEFAULT_INDEX + 1
        )

        spinnerSizeType.setSelection(DEFAULT_INDEX + 1)

        spinnerFileSystemType.adapter = SpinnerArrayAdapter(
            context = MyApplication.instance(),
            resId = android.R.layout.simple_spinner_item,
            values = fileSystems,
            DEFAULT_INDEX
        )

        // FAT32 is looked up by value, as dropping FAT16 shifts positions in fileSystems.
        val indexFAT32 = fileSystems.indexOf(FileSystemType.FAT32)
        spinnerFileSystemType.setSelection(indexFAT32)

        // Changing the unit recomputes fileSize from the number already typed.
        spinnerSizeType.onItemSelectedListener = ItemSelectedListener(this, 0)

        // Cancel passes 0 and OK passes 1 to runFormatRequest on the main scope; the dialog is
        // dismissed at once, without waiting for that call.
        btnCancel.setOnClickListener {
            MainScope().launch { runFormatRequest(0) }
            dismiss()
        }

        btnOK.setOnClickListener {
            MainScope().launch { runFormatRequest(1) }
            dismiss()
        }

        // OK stays off until an observer sees a non-empty name and a size above zero.
        btnOK.isEnabled = false

        super.onViewCreated(view, savedInstanceState)
    }
}

/* The dialog's inputs: what each field takes, and the values the dialog keeps from them. */

/** Drops what a field can't take: kind 0 (a file name) path separators, DOS-reserved and control characters, kind 1 (a size) all but digits. */
class CharacterFilter(private val kind: Int) : InputFilter {
    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        val kept = source.subSequence(start, end).filter {
            if (kind == 1) it in '0'..'9'
            else it != '/' && it != '\\' && it !in DiskBootSetup.INVALID_FILENAME_CHARS && !it.isISOControl()
        }
        // Null accepts the input as typed; otherwise the kept characters replace it, so pasting
        // "a/b" into the name gives "ab".
        return if (kept.length == end - start) null else kept
    }
}

/** The size in bytes: the number typed in the unit picked (0 MB, 1 GB); 0 without a number. */
private fun CreateFileSystemDialog.typedSize(): Long {
    // An empty field gives 0, which keeps OK off.
    val number = etFileSize.text.toString().toLongOrNull() ?: return 0L
    // Shifting by 20 multiplies by 1,048,576 and by 30 multiplies by 1,073,741,824: "5" with GB
    // selected gives 5,368,709,120 bytes.
    return number shl (if (spinnerSizeType.selectedItemPosition == 1) 30 else 20)
}

/** Keeps the dialog's value of a field as it is typed: kind 0 the file name, kind 1 the size. */
class TextChangeWatcher(private val dialog: CreateFileSystemDialog, private val kind: Int) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        // The name is trimmed, so a name of only spaces stores an empty string and leaves OK off;
        // fileSize gets bytes, not the number typed.
        if (kind == 0) dialog.fileName.value = s.toString().trim() else dialog.fileSize.value = dialog.typedSize()
    }
}

/** The size unit's spinner: a new unit gives a new size for the number typed. */
class ItemSelectedListener(private val dialog: CreateFileSystemDialog, @Suppress("UNUSED_PARAMETER") kind: Int) : AdapterView.OnItemSelectedListener {
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        dialog.fileSize.value = dialog.typedSize()
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {}
}

/** Watches one value (0 file name, 1 size, 2 volume label): OK is on while there is a name and a size. */
class ValueObserver(private val dialog: CreateFileSystemDialog, private val kind: Int) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        // The observer's own value is used for its kind and the stored value for the other; kind 2
        // reads both from the dialog.
        val name = if (kind == 0) value as String? else dialog.fileName.value
        val size = if (kind == 1) value as Long? else dialog.fileSize.value
        // For example, name "disk" with an empty size field gives size 0, so OK is off; typing "2"
        // turns it on.
        dialog.btnOK.isEnabled = !name.isNullOrEmpty() && (size ?: 0L) > 0L
    }
}
