package unnamed

import android.widget.TextView
import androidx.core.view.isVisible
import kotlinx.coroutines.sync.withLock

/**
 * Coroutine helpers that refresh the ISO labels, sizes and the various
 * enable/disable states of the ISO Burner fragment's options.
 */

// Reads a lateinit view, giving null while it has not been initialized yet.
private inline fun lateinitViewOrNull(read: () -> TextView): TextView? =
    try {
        // Reading a lateinit property before it is assigned throws
        // UninitializedPropertyAccessException, so a label update that runs before the views exist
        // is skipped.
        read()
    } catch (e: UninitializedPropertyAccessException) {
        null
    }

/**
 * Update the ISO-file label, size and volume text views.
 */
internal suspend fun IsoBurnerFragment.updateIsoLabels() {
    // kotlinx Mutex is not reentrant. refreshControls runs while burnerState is held, so it must
    // not lock burnerState again.
    burnerState.withLock {
        lateinitViewOrNull { tvIsoFile }?.text = viewModel.fileHandle.value?.getFileName()
            ?: "<-${DialogHelper.getString(StringResources.not_selected)}->"
        // The size label shows getTimestamp() passed through DialogHelper.formatSize. It is empty
        // when no ISO info or timestamp is present.
        lateinitViewOrNull { tvIsoSize }?.text = viewModel.account.value?.timestamp?.let {
            DialogHelper.formatSize(it)
        } ?: ""
        lateinitViewOrNull { tvIsoLabel }?.text = viewModel.account.value?.name ?: ""
        refreshControls()
    }
}

/**
 * Recompute the enabled / disabled state of every option control on
 * the right panel for the currently loaded ISO.
 */
internal suspend fun IsoBurnerFragment.updateControlState() {
    burnerState.withLock {
        validateIsoStream()

        // Example: hasHotfix() true, isEnabled() true and a state time within the threshold give
        // allowPartitionChoice and enabledHotfix true. noExtractRequired is then true only when
        // needsSetup() is not true.
        val allowPartitionChoice =
            (viewModel.account.value?.hasHotfix == true ||
                    viewModel.account.value?.isEnabled == false) &&
                    UsbPermissionHelper.getStateTime() <= 2_199_023_255_040L
        val enabledHotfix = viewModel.account.value?.isEnabled == true
        val noExtractRequired =
            !((!allowPartitionChoice || enabledHotfix) &&
                    viewModel.account.value?.needsSetup() == true)
        val forcePartitionIndexOne = if (allowPartitionChoice) {
            UsbPermissionHelper.getStateTime() > 2_199_023_255_040L
        } else {
            true
        }

        // ---- File system -----------------------------------------
        // Locked to index 1 unless a prepared ISO has a visible, checked
        // split option and the state time is within the threshold.
        val lockFileSystem =
            if (viewModel.account.value?.isPrepared == true &&
                (!chkSplit.isVisible || !chkSplit.isChecked)
            ) {
                true
            } else {
                // The split checkbox is read here, before the hiding step below clears it. Above
                // the threshold the lock is true either way.
                UsbPermissionHelper.getStateTime() > 2_199_023_255_040L
            }
        spinnerFileSystem.isEnabled = !lockFileSystem
        // The spinner is moved only when it is off index 1.
        if (lockFileSystem && spinnerFileSystem.selectedItemPosition != 1) {
            spinnerFileSystem.setSelection(1)
        }

        // ---- Partition table -------------------------------------
        when {
            // The branch order matters: noExtractRequired pins index 0 even when
            // forcePartitionIndexOne is also true.
            noExtractRequired -> {
                if (spinnerPartitionTable.selectedItemPosition != 0) spinnerPartitionTable.setSelection(0)
                spinnerPartitionTable.isEnabled = false
            }
            forcePartitionIndexOne -> {
                if (spinnerPartitionTable.selectedItemPosition != 1) spinnerPartitionTable.setSelection(1)
                spinnerPartitionTable.isEnabled = false
            }
            else -> {
                spinnerPartitionTable.isEnabled = true
            }
        }

        // Above the threshold the split option and the advanced options are hidden.
        if (UsbPermissionHelper.getStateTime() > 2_199_023_255_040L) {
            chkSplit.isChecked = false
            chkSplit.isVisible = false
            cardAdvancedOptions.isVisible = false
            divider1.isVisible = false
            spacer1.isVisible = false
            spacer2.isVisible = false
        }

        refreshControls()

        updateClusterSizes()
    }
}
