package unnamed

import android.view.View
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

/**
 * The image panel's update after a pick (or a change of the split box): file, size and label,
 * which options the image [info] allows, MBR or GPT forced by the image and the drive's size
 * (UsbPermissionHelper.getStateTime()), the file system locked for files over FAT32's limit unless
 * split, then the Windows card, speed mode and Start.
 */
class IsoPanelUpdater(private val burner: BurnIsoFragment, private val info: BootImageInfo?) {
    /**
     * Holds burner.burnerState for the whole update so overlapping calls can't interleave their
     * view changes. The unlock sits in finally so a throw never leaves the mutex locked.
     */
    suspend operator fun invoke(): Any? {
        val mutex = burner.burnerState
        mutex.lock()
        try {
            val tvIsoFile: TextView = burner.tvIsoFile
            val value = burner.viewModel.fileHandle.value
            val name: String = value?.fileName ?: ("<-" + AppStrings.getString(R.string.not_selected) + "->")
            tvIsoFile.text = name
            val tvIsoSize: TextView = burner.tvIsoSize
            val sizeText: String
            // The image's own size is used only when it is positive and trusted. A compressed
            // image that is not an archive, or an archive whose size is only estimated, falls back
            // to the file length, and with no file selected the text is empty.
            if (info != null && info.timestamp > 0L && !(info.isCompressed && !info.hasEntries)) {
                sizeText = AppStrings.formatSize(info.timestamp)
            } else if (burner.viewModel.fileHandle.value != null) {
                sizeText = AppStrings.formatSize(burner.viewModel.fileHandle.value!!.length())
            } else {
                sizeText = ""
            }
            tvIsoSize.text = sizeText
            val tvIsoLabel: TextView = burner.tvIsoLabel
            val label: String = if (info != null && info.label.length > 0) {
                info.label
            } else if (burner.viewModel.fileHandle.value != null) {
                burner.viewModel.fileHandle.value!!.fileName
            } else {
                ""
            }
            tvIsoLabel.text = label
            val tvFileSystem: View = burner.tvFileSystem
            // With no image, every option is hidden, unchecked and reset in the view model so
            // choices from a previous image don't carry over. Position 1 is the default for both
            // spinners.
            if (info == null) {
                tvFileSystem.visibility = View.GONE
                burner.tvPartitionTable.visibility = View.GONE
                burner.spinnerFileSystem.visibility = View.GONE
                burner.spinnerPartitionTable.visibility = View.GONE
                resetOptions()
                burner.tvIsoSize.text = ""
            } else {
                tvFileSystem.visibility = if (info.hasPatchFiles()) View.GONE else View.VISIBLE
                burner.tvPartitionTable.visibility = if (info.hasPatchFiles()) View.GONE else View.VISIBLE
                burner.spinnerFileSystem.visibility = if (info.hasPatchFiles()) View.GONE else View.VISIBLE
                burner.spinnerPartitionTable.visibility = if (info.hasPatchFiles()) View.GONE else View.VISIBLE
                // A raw image gets the same reset as no image, but keeps its size and label texts.
                if (info.hasPatchFiles()) {
                    resetOptions()
                }
                // 2199023255040 bytes is 2 TiB minus one 512-byte sector
                val mbrAllowed = if (info.hasHotfix || !info.isEnabled) {
                    UsbPermissionHelper.getStateTime() <= 2199023255040L
                } else {
                    false
                }
                val requiresUefi = info.isEnabled
                // forceMbr is true unless MBR is ruled out (or UEFI is required) and the image in
                // viewModel.imageInfo supports UEFI. It is checked before forceGpt below, so it
                // wins when both are true.
                val forceMbr = !((!mbrAllowed || requiresUefi) &&
                        burner.viewModel.account.value?.needsSetup() == true)
                // GPT is forced when MBR is ruled out and the image supports UEFI. Otherwise it is
                // forced only when the drive exceeds the MBR size limit.
                val forceGpt = if (mbrAllowed || !info.needsSetup()) {
                    UsbPermissionHelper.getStateTime() > 2199023255040L
                } else {
                    true
                }
                // The file system spinner is pinned to position 1 when the image has large files
                // that won't be split, or when the drive exceeds the MBR limit. This reads
                // chkSplit before the block further down updates it, so it sees the split state
                // from before this update.
                val lockFileSystem = if (info.isPrepared() &&
                    (burner.chkSplit.visibility != View.VISIBLE || !burner.chkSplit.isChecked)
                ) {
                    true
                } else {
                    UsbPermissionHelper.getStateTime() > 2199023255040L
                }
                burner.spinnerFileSystem.isEnabled = !lockFileSystem
                if (lockFileSystem) {
                    if (burner.spinnerFileSystem.selectedItemPosition != 1) {
                        burner.spinnerFileSystem.setSelection(1)
                    }
                }
                if (forceMbr) {
                    if (burner.spinnerPartitionTable.selectedItemPosition != 0) {
                        burner.spinnerPartitionTable.setSelection(0)
                    }
                    burner.spinnerPartitionTable.isEnabled = false
                } else if (forceGpt) {
                    if (burner.spinnerPartitionTable.selectedItemPosition != 1) {
                        burner.spinnerPartitionTable.setSelection(1)
                    }
                    burner.spinnerPartitionTable.isEnabled = false
                } else {
                    burner.spinnerPartitionTable.isEnabled = true
                }
                // Splitting is offered only when the image allows it and the drive is within the
                // MBR limit. When it is hidden, it is also unchecked so that an invisible checked
                // box can't stay in effect.
                if (info.hasSingleWim() && UsbPermissionHelper.getStateTime() <= 2199023255040L) {
                    burner.cardAdvancedOptions.visibility = View.VISIBLE
                    burner.divider1.visibility = View.VISIBLE
                    burner.spacer1.visibility = View.VISIBLE
                    burner.spacer2.visibility = View.VISIBLE
                    burner.chkSplit.visibility = View.VISIBLE
                } else {
                    burner.chkSplit.isChecked = false
                    burner.chkSplit.visibility = View.GONE
                    burner.cardAdvancedOptions.visibility = View.GONE
                    burner.divider1.visibility = View.GONE
                    burner.spacer1.visibility = View.GONE
                    burner.spacer2.visibility = View.GONE
                }
            }
            // These run after every visibility and checked change above, and still inside the
            // lock: the Windows card, speed mode with the space it needs, then Start and the
            // space warning (refreshControls ends in updateMinSpaceLabel).
            burner.updateAdvancedOptions()
            burner.updateSpeedMode()
            burner.refreshControls()
        } finally {
            mutex.unlock(null)
        }
        return Unit
    }

    /** Hides, unchecks and resets every option, so that choices from a previous image don't carry over. */
    private fun resetOptions() {
        burner.spacer4.visibility = View.GONE
        burner.chkSpeedMode.visibility = View.GONE
        burner.chkSpeedMode.isChecked = false
        burner.chkSplit.visibility = View.GONE
        burner.chkSplit.isChecked = false
        burner.cardAdvancedOptions.visibility = View.GONE
        burner.divider1.visibility = View.GONE
        burner.spacer1.visibility = View.GONE
        burner.spacer2.visibility = View.GONE
        burner.spacer3.visibility = View.GONE
        burner.cardWindowsCustomization.visibility = View.GONE
        burner.viewModel.resetWindowsCustomization()
        burner.viewModel.resetAdvancedOptions()
        burner.expandableContentAdvanced.visibility = View.GONE
        burner.expandableContent.visibility = View.GONE
        burner.ivExpandIcon.rotation = 0.0f
        burner.chkWin11TPM.visibility = View.GONE
        burner.chkWin11TPM.isChecked = false
        burner.chkOnlineAccount.visibility = View.GONE
        burner.chkOnlineAccount.isChecked = false
        burner.chkLocalAccount.visibility = View.GONE
        burner.chkLocalAccount.isChecked = false
        burner.chkRegionalOption.visibility = View.GONE
        burner.chkRegionalOption.isChecked = false
        burner.chkPrivacy.visibility = View.GONE
        burner.chkPrivacy.isChecked = false
        burner.chkDisableBitlocker.visibility = View.GONE
        burner.chkDisableBitlocker.isChecked = false
        burner.chkMS2023Bypass.visibility = View.GONE
        burner.chkMS2023Bypass.isChecked = false
        burner.chkSkuPolicy.visibility = View.GONE
        burner.chkSkuPolicy.isChecked = false
        burner.chkQolImprovements.visibility = View.GONE
        burner.chkQolImprovements.isChecked = false
        if (burner.spinnerFileSystem.selectedItemPosition != 1) {
            burner.spinnerFileSystem.setSelection(1)
        }
        if (burner.spinnerPartitionTable.selectedItemPosition != 1) {
            burner.spinnerPartitionTable.setSelection(1)
        }
    }
}
