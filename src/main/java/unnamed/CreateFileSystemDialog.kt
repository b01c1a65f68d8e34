package unnamed

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.InputFilter
import android.view.View
import android.view.Window
import android.widget.EditText
import android.widget.Spinner
import androidx.lifecycle.MutableLiveData
import com.torbera.commons.MixButton
import com.torbera.commons.MyApplication
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * A [DialogFragment] subclass for create filesystem.
 * */
class CreateFileSystemDialog : StackableDialogFragment() {

    override val layoutId: Int
        get() = R.layout.fragment_create_file_system_dialog

    companion object {
        const val DEFAULT_INDEX = 0
    }

    @Volatile
    lateinit var etFileName: EditText
    @Volatile
    lateinit var etVolumeLabel: EditText
    @Volatile
    private lateinit var etFileSize: EditText
    @Volatile
    private lateinit var spinnerSizeType: Spinner
    @Volatile
    lateinit var spinnerFileSystemType: Spinner
    @Volatile
    private lateinit var btnOK: MixButton
    @Volatile
    private lateinit var btnCancel: MixButton

    @JvmField var listener: CoroutineTask2? = null
    private val scope = CoroutineRunner(DispatchersHolder.dispatcher)

    private val sizeUnits = arrayOf("MB", "GB")
    /**
     * FAT16 is never offered as a choice.
     */
    val fileSystems = FileSystemType.entries.filter { it != FileSystemType.FAT16 }.toTypedArray()

    // The file system name to create.
    private val fileName = MutableLiveData("")

    // The file system volume label.
    private val volumeLabel = MutableLiveData("")

    // The file system size in MB or GB.
    val fileSize = MutableLiveData(0L)

    /**
     * The number given to each ValueObserver selects which value it handles: 0 file name, 1 size,
     * 2 volume label.
     */
    private val fileNameObserver: (String) -> Unit = ValueObserver(this, 0)
    private val fileSizeObserver: (Long) -> Unit = ValueObserver(this, 1)
    private val volumeLabelObserver: (String) -> Unit = ValueObserver(this, 2)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    /**
     * The observers were added with observeForever, which is not tied to the fragment's lifecycle,
     * so they must be removed here or they keep this dialog referenced.
     */
    override fun onDestroy() {
        volumeLabel.removeObserver(volumeLabelObserver)
        fileSize.removeObserver(fileSizeObserver)
        fileName.removeObserver(fileNameObserver)
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()

        // Removing before adding keeps one registration per observer however many times onResume
        // runs.
        volumeLabel.removeObserver(volumeLabelObserver)
        volumeLabel.observeForever(volumeLabelObserver)

        fileSize.removeObserver(fileSizeObserver)
        fileSize.observeForever(fileSizeObserver)

        fileName.removeObserver(fileNameObserver)
        fileName.observeForever(fileNameObserver)

        scope.launch(SuspendBlock(this, null, 4))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        etFileName = view.findViewById(R.id.etFileName)
        etVolumeLabel = view.findViewById(R.id.etVolumeLabel)
        etFileSize = view.findViewById(R.id.etFileSize)
        spinnerSizeType = view.findViewById(R.id.spinnerSizeType)
        spinnerFileSystemType = view.findViewById(R.id.spinnerFileSystemType)
        btnOK = view.findViewById(R.id.btnOK)
        btnCancel = view.findViewById(R.id.btnCancel)

        // File names are limited to 24 characters.
        etFileName.filters = arrayOf(CharacterFilter(0), InputFilter.LengthFilter(24))
        etFileName.addTextChangedListener(TextChangeWatcher(this, 0))


        // The size accepts at most 3 characters, so the largest number is 999 in the chosen unit.
        etFileSize.filters = arrayOf(CharacterFilter(1), InputFilter.LengthFilter(3))
        etFileSize.addTextChangedListener(TextChangeWatcher(this, 1))

        spinnerSizeType.adapter = SpinnerArrayAdapter(
            context = MyApplication.instance(),
            resId = android.R.layout.simple_spinner_item,
            values = sizeUnits,
            DEFAULT_INDEX + 1
        )

        // DEFAULT_INDEX + 1 is index 1 of sizeUnits, so "GB" is selected at start.
        spinnerSizeType.setSelection(DEFAULT_INDEX + 1)

        spinnerFileSystemType.adapter = SpinnerArrayAdapter(
            context = MyApplication.instance(),
            resId = android.R.layout.simple_spinner_item,
            values = fileSystems,
            DEFAULT_INDEX
        )

        // FAT32 is preselected. Its index is looked up because removing FAT16 shifts the positions
        // in fileSystems.
        val indexFAT32 = fileSystems.indexOf(FileSystemType.FAT32)
        spinnerFileSystemType.setSelection(indexFAT32)

        spinnerSizeType.onItemSelectedListener = ItemSelectedListener(this, 0)

        btnCancel.setOnClickListener {
            MainScope().launch { runFormatRequest(0) }
            dismiss()
        }

        btnOK.setOnClickListener {
            MainScope().launch { runFormatRequest(1) }
            dismiss()
        }

        // OK starts disabled; nothing in this method turns it on.
        btnOK.isEnabled = false

        super.onViewCreated(view, savedInstanceState)
    }
}
