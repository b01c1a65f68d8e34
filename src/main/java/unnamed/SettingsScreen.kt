/*
 * Drives a settings screen for writing a disk image to a connected USB drive or formatting it,
 * keeping its checkboxes, spinners and labels in step with a shared SettingsState and with the
 * selected drive and image. The boot selection spinner picks a mode. Position 1 shows the image
 * controls and, once an account is loaded, the advanced and Windows cards. Position 0 shows file
 * system, partition table and cluster size choices, and the other positions hide nearly
 * everything. Observers registered in onResume and listeners set in onViewCreated feed
 * refreshControls, updateClusterSizes, updateAdvancedOptions and updateSpeedMode, which recompute
 * visibility, default selections, required space and whether Start is enabled, while checkbox
 * changes are mirrored into both the view model and the loaded account.
 */
package unnamed

import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Space
import android.widget.Spinner
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.FragmentContainerView
import androidx.lifecycle.lifecycleScope
import com.google.android.material.divider.MaterialDivider
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.torbera.commons.MixButton
import com.torbera.filesystems.windows.WindowsRegion
import java.util.Locale
import kotlin.math.min
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

class SettingsScreen : BaseFragment() {
	// Views
	@Volatile lateinit var mainView: ConstraintLayout
	@Volatile lateinit var progressView: FragmentContainerView
	@Volatile lateinit var divider1: MaterialDivider
	@Volatile lateinit var spacer1: Space
	@Volatile lateinit var spacer2: Space
	@Volatile lateinit var spacer3: Space
	@Volatile lateinit var spacer4: Space
	@Volatile lateinit var tvFile: TextView
	@Volatile lateinit var tvLabel: TextView
	@Volatile lateinit var tvSize: TextView
	@Volatile lateinit var tvPartitionTable: TextView
	@Volatile lateinit var tvFileSystem: TextView
	@Volatile lateinit var tvIsoFile: TextView
	@Volatile lateinit var tvIsoLabel: TextView
	@Volatile lateinit var tvIsoSize: TextView
	@Volatile lateinit var tvMinSpace: TextView
	@Volatile lateinit var chkSplit: CheckBox
	@Volatile lateinit var cardAdvancedOptions: CardView
	@Volatile lateinit var headerAdvancedOptions: LinearLayout
	@Volatile lateinit var expandableContentAdvanced: LinearLayout
	@Volatile lateinit var ivExpandIconAdvanced: ImageView
	@Volatile lateinit var cardWindowsCustomization: CardView
	@Volatile lateinit var headerWindowsCustomization: LinearLayout
	@Volatile lateinit var expandableContent: LinearLayout
	@Volatile lateinit var ivExpandIcon: ImageView
	@Volatile lateinit var chkWin11TPM: CheckBox
	@Volatile lateinit var chkOnlineAccount: CheckBox
	@Volatile lateinit var chkLocalAccount: CheckBox
	@Volatile lateinit var chkRegionalOption: CheckBox
	@Volatile lateinit var etLocalUsername: EditText
	@Volatile lateinit var chkPrivacy: CheckBox
	@Volatile lateinit var chkDisableBitlocker: CheckBox
	@Volatile lateinit var chkMS2023Bypass: CheckBox
	@Volatile lateinit var chkSkuPolicy: CheckBox
	@Volatile lateinit var chkQolImprovements: CheckBox
	@Volatile lateinit var chkSpeedMode: CheckBox

	/**
	 * Reuses SettingsState.instance when it is set, so choices made on an earlier instance of this
	 * screen carry over; a new state is created and stored only when the slot is empty, which
	 * releaseResources causes after clearing.
	 */
	@JvmField val viewModel = SettingsState.instance ?: SettingsState().also { SettingsState.instance = it }
	/**
	 * Resolved on first use from the application context, so the color lookup does not need an
	 * attached fragment; applyTextStyle is the reader.
	 */
	private val textColorProvider = lazy {
		ContextCompat.getColor(AppContextProvider.application(), R.color.contentTextColor2)
	}
	private val backgroundColorProvider = lazy {
		ContextCompat.getColor(AppContextProvider.application(), R.color.contentTextBackground2)
	}
	private val textColor get() = textColorProvider.value
	private val backgroundColor get() = backgroundColorProvider.value
	@Volatile lateinit var spinnerFileSystem: Spinner
	@Volatile lateinit var spinnerClusterSize: Spinner
	@Volatile lateinit var tvClusterSize: TextView
	@Volatile lateinit var spinnerBootSelection: Spinner
	@Volatile lateinit var spinnerPartitionTable: Spinner
	@Volatile lateinit var btnPick: MixButton
	@Volatile lateinit var btnStart: MixButton

	/**
	 * Filled in onViewCreated. Other code relies on its order, with position 0 as non-bootable and
	 * position 1 as disk or image.
	 */
	var bootOptions = arrayOf<String>()
	/**
	 * Entries must equal ExtVersion names: updateSpeedMode matches the selected text against
	 * ExtVersion.name, and updateClusterSizes maps the same literals and falls back to FAT32 for
	 * anything else.
	 */
	private val fileSystemsBasic = arrayOf("FAT32", "NTFS")
	private val fileSystemsAll = arrayOf("FAT32", "EXFAT", "NTFS")
	/**
	 * Used for disk or image mode, while partitionTables gives the plain labels; both keep MBR at
	 * index 0 and GPT at index 1.
	 */
	private val partitionTablesLegacy = arrayOf("MBR (Legacy BIOS)", "GPT (UEFI Boot)")
	private val partitionTables = arrayOf("MBR", "GPT")
	/**
	 * Holds the byte values behind the cluster size spinner entries in the same order, so a
	 * spinner position indexes this list; when the computed list is empty the spinner shows a
	 * single default label that has no matching byte value.
	 */
	val clusterSizes = ArrayList<Int>()
	val burnerState: BurnerGuard = BurnerGuard()

	/**
	 * Kept as fields so the same lambda instances can be removed in onResume and onDestroy; a
	 * fresh lambda at each call would never match the registered one.
	 */
	private val deviceObserver: (Any?) -> Unit = { refreshControls() }
	private val busyObserver: (Any?) -> Unit = { refreshControls() }
	val isoStreamObserver: (Any?) -> Unit = { validateIsoStream() }
	val fileSystemObserver: (Any?) -> Unit = { refreshControls() }

	/**
	 * Shows the Windows customization card only for a loaded account with osVersion 10 or above
	 * that is not removable; otherwise both expandable sections collapse and every customization
	 * box is unchecked. In the shown branch the boxes are restored from the view model and the
	 * same values are copied onto the account, so the account matches the boxes even before any
	 * box is touched.
	 */
	fun updateAdvancedOptions() {
		synchronized(this) {
			val account = viewModel.account.value
			if (account == null || account.osVersion < 10 || account.isRemovable) {
				spacer3.isVisible = false
				cardWindowsCustomization.isVisible = false
				viewModel.advancedExpanded = false
				expandableContentAdvanced.isVisible = false
				ivExpandIconAdvanced.rotation = 0f
				viewModel.windowsExpanded = false
				expandableContent.isVisible = false
				ivExpandIcon.rotation = 0f
				chkWin11TPM.isVisible = false
				chkWin11TPM.isChecked = false
				chkOnlineAccount.isVisible = false
				chkOnlineAccount.isChecked = false
				chkLocalAccount.isVisible = false
				chkLocalAccount.isChecked = false
				chkRegionalOption.isVisible = false
				chkRegionalOption.isChecked = false
				chkPrivacy.isVisible = false
				chkPrivacy.isChecked = false
				chkDisableBitlocker.isVisible = false
				chkDisableBitlocker.isChecked = false
				chkMS2023Bypass.isVisible = false
				chkMS2023Bypass.isChecked = false
				chkSkuPolicy.isVisible = false
				chkSkuPolicy.isChecked = false
				chkQolImprovements.isVisible = false
				chkQolImprovements.isChecked = false
			} else {
				spacer3.isVisible = true
				cardWindowsCustomization.isVisible = true
				ivExpandIcon.rotation = 0f
				// Setting isChecked fires the listeners from onViewCreated only when the state
				// actually changes; those listeners write the same value back to the view model
				// and the account.
				chkWin11TPM.isChecked = viewModel.win11Tpm
				chkOnlineAccount.isChecked = viewModel.onlineAccount
				chkLocalAccount.isChecked = viewModel.localAccount
				if (viewModel.localAccount) {
					etLocalUsername.setText(viewModel.localUsername)
					etLocalUsername.isVisible = true
				} else {
					etLocalUsername.isVisible = false
				}
				chkRegionalOption.isChecked = viewModel.regionalOption
				chkPrivacy.isChecked = viewModel.privacy
				chkDisableBitlocker.isChecked = viewModel.disableBitlocker
				chkMS2023Bypass.isChecked = viewModel.ms2023Bypass
				chkSkuPolicy.isChecked = viewModel.skuPolicy
				chkQolImprovements.isChecked = viewModel.qolImprovements

				// This field mapping must match the checkbox listeners in onViewCreated: win11Tpm
				// to isLegacy, onlineAccount to isLocked, localAccount to isHeadless,
				// regionalOption to isEncrypted, privacy to hasEfi, disableBitlocker to hasBios,
				// ms2023Bypass to hasIso, skuPolicy to hasNetwork and qolImprovements to hasUsb.
				account.isLegacy = viewModel.win11Tpm
				account.isLocked = viewModel.onlineAccount
				account.isHeadless = viewModel.localAccount
				// A null username, which the text watcher stores for an empty field, becomes an
				// empty path here.
				account.path = viewModel.localUsername ?: ""
				account.isEncrypted = viewModel.regionalOption
				account.hasEfi = viewModel.privacy
				account.hasBios = viewModel.disableBitlocker
				account.hasIso = viewModel.ms2023Bypass
				account.hasNetwork = viewModel.skuPolicy
				account.hasUsb = viewModel.qolImprovements
				chkLocalAccount.isVisible = true
				chkRegionalOption.isVisible = true
				// The label appends the region reported for this device, and it is rebuilt each
				// time the card is shown.
				chkRegionalOption.text =
					AppStrings.getString(R.string.set_regional_options_to_the_same_as_this_device) + " " + WindowsRegion.deviceRegion()
				chkPrivacy.isVisible = true
				// Only osVersion 11 offers the extra options, gated by build: for build 22631 the
				// online account box shows but the two boxes needing 26200 stay hidden, and from
				// build 26200 up all six show. Any other osVersion hides these six.
				when (account.osVersion) {
					11 -> {
						chkWin11TPM.isVisible = true
						chkOnlineAccount.isVisible = account.build >= 22500
						chkDisableBitlocker.isVisible = true
						chkQolImprovements.isVisible = true
						chkMS2023Bypass.isVisible = account.build >= 26200
						chkSkuPolicy.isVisible = account.build >= 26200
					}

					else -> {
						chkWin11TPM.isVisible = false
						chkOnlineAccount.isVisible = false
						chkDisableBitlocker.isVisible = false
						chkQolImprovements.isVisible = false
						chkMS2023Bypass.isVisible = false
						chkSkuPolicy.isVisible = false
					}
				}
			}
		}
	}

	/**
	 * Decides whether speed mode is offered and how much cache space it needs. It applies only
	 * when an account is loaded, the account has no patch files and an archive is open; otherwise
	 * the box is hidden and unchecked and requiredSpace goes back to 0.
	 */
	fun updateSpeedMode() {
		// Same monitor as refreshControls; setting chkSpeedMode.isChecked below can reach
		// refreshControls through its listener on this thread, which the reentrant monitor allows.
		synchronized(this) {
			val account = viewModel.account.value
			val hasChanges = account != null && !account.hasPatchFiles() && viewModel.archiveHandle.value != null

			if (hasChanges) {
				// The cast needs the file system spinner to have a selection, which the adapter
				// set by updateFileSystems in onViewCreated provides.
				val fs = spinnerFileSystem.selectedItem as String

				val fileSystem = ExtVersion.entries.firstOrNull { it.name == fs }
				// Split only counts when its box is visible and checked and the chosen file system
				// is FAT32.
				val requiresSplit =
					if (chkSplit.isVisible) chkSplit.isChecked && fileSystem == ExtVersion.FAT32 else false

				val sizes = ArrayList<Long>()
				// Items marked skipped add nothing to the estimate.
				viewModel.archiveHandle.value?.items()?.forEach { item ->
					if (!item.skipped) sizes += item.size
				}

				if (requiresSplit && viewModel.archiveHandle.value?.find("/sources/install.wim") != null) {
					// Splitting install.wim needs extra room
					sizes += IsoFileCopyTask.SPLIT_RESERVE
				}

				// The estimate comes from the item sizes and the account, and a fixed margin of
				// 104857600 bytes is added. For example, an estimate of 5,000,000,000 gives a
				// requiredSpace of 5,104,857,600, so with 6,000,000,000 bytes free in the cache
				// directory the box starts checked, and with 4,000,000,000 free it starts
				// unchecked.
				val requiredSpace = estimateRequiredSpace(sizes, viewModel.account.value!!)
				viewModel.requiredSpace = requiredSpace + 104857600L
				spacer4.isVisible = true
				chkSpeedMode.isVisible = true
				// Only the starting check state is chosen here; if the user ticks the box anyway,
				// hasEnoughSpace fails and updateMinSpaceLabel reports the shortfall.
				chkSpeedMode.isChecked = viewModel.freeSpace >= viewModel.requiredSpace
			} else {
				spacer4.isVisible = false
				chkSpeedMode.isVisible = false
				chkSpeedMode.isChecked = false
				viewModel.requiredSpace = 0L
			}
		}
	}

	/**
	 * Rebuilds the cluster size spinner for non-bootable mode (position 0) from the drive's sector
	 * count and sector size, and hides it in the other modes. Candidates are filtered per file
	 * system and shown as byte or KB labels, and a default size chosen from the usable volume size
	 * is preselected.
	 */
	fun updateClusterSizes() {
		when (spinnerBootSelection.selectedItemPosition) {
			0 -> {
				spinnerClusterSize.isVisible = true
				tvClusterSize.isVisible = true
				// With no selection the file system falls back to FAT32.
				val fs = spinnerFileSystem.selectedItem?.toString() ?: "FAT32"
				val fileSystem = when (fs) {
					"FAT32" -> ExtVersion.FAT32
					"EXFAT" -> ExtVersion.EXFAT
					"NTFS" -> ExtVersion.NTFS
					else -> ExtVersion.FAT32
				}
				val sizes = ArrayList<String>()
				// The first 2048 sectors are left out of the usable size, bytes = (sectorCount -
				// 2048) * sectorSize, with 512 assumed when no sector size is known; a drive with
				// no more than 2048 sectors, or no state controller, offers no sizes and ends with
				// the default label.
				if ((UsbPermissionHelper.getStateController()?.sectorCount() ?: 0L) > 2 * 1024L) {
					val bytes =
						((UsbPermissionHelper.getStateController()?.sectorCount() ?: 0L) - 2 * 1024L) *
							(UsbPermissionHelper.getStateController()?.sectorSize() ?: 512)
					// The limits below are each one sector under 2^32 bytes for FAT16, under 2^41
					// bytes for FAT32 with 512-byte sectors, and under 2^44 bytes for the EXT
					// types; a volume past its limit gets no list at all.
					val ss = UsbPermissionHelper.getStateController()?.sectorSize() ?: 512
					// Keep only the cluster sizes valid for the selected file system
					val specifiedClusters: Iterable<Int> =
						if (((fileSystem == ExtVersion.FAT16) && (bytes > 4294967296L - ss)) ||
							((fileSystem == ExtVersion.FAT32) && (ss == 512) && (bytes > 2199023255552L - ss)) ||
							((fileSystem == ExtVersion.EXT || fileSystem == ExtVersion.EXT2 || fileSystem == ExtVersion.EXT3) &&
								(bytes > 17592186044416L - ss))
						) {
							// Volume too large for this file system: no cluster sizes offered
							emptyList()
						} else {
							// Powers of two from 512 bytes to 32 MiB; a candidate smaller than the
							// sector size is always dropped before the per file system test.
							listOf(
								512,
								1024,
								2048,
								4096,
								8192,
								16384,
								32768,
								65536,
								131072,
								262144,
								524288,
								1048576,
								2097152,
								4194304,
								8388608,
								16777216,
								33554432
							).filter { bytesPerCluster ->
								bytesPerCluster >= ss && when (fileSystem) {
									ExtVersion.FAT16 -> bytesPerCluster >= 512 && bytesPerCluster <= 65536 && run {
										// Same estimate as the FAT32 branch, but with two-byte
										// entries: a FAT size guess from the data sectors, then
										// the clusters left after subtracting twice that guess.
										// The count must lie between 4096 and 65535 and fit in the
										// guessed FAT, and a thrown FormatException only marks
										// this candidate invalid.
										val totalSectors = bytes / ss
										try {
											val spCluster = bytesPerCluster / ss
											val dataSectors = totalSectors - 32L
											val spfGuess = ((spCluster * 2 + dataSectors) / (spCluster * ss / 4 + 2) + 1L).toInt()
											val clusters = (dataSectors - spfGuess * 2) / (bytesPerCluster / ss)

											if (clusters < 4096L) {
												throw FormatException("FAT16 must have at least 4096 clusters, try to specify a smaller cluster size or use the default")
											}
											if (clusters > 65535L) {
												throw FormatException("FAT16 cannot have more than 65535 clusters, try to specify a larger cluster size or use FAT32")
											}
											// The FAT must be large enough to hold every cluster entry
											if ((clusters * 2L + (ss - 1)) / ss > spfGuess) {
												throw FormatException("This drive is too big for FAT16 format")
											}
											true
										} catch (e: Exception) {
											// Consider cluster size invalid if any FAT16 constraint is violated
											false
										}
									}

									// FAT32 starts at 4 KB, and the last line of this block caps
									// it at 64 KB, so a larger size that passes every count test
									// is still refused.
									ExtVersion.FAT32 -> bytesPerCluster >= 4096 && run {
										val totalSectors = bytes / ss
										try {
											val spCluster = bytesPerCluster / ss
											val dataSectors = totalSectors - 32L
											// Example with 512-byte sectors, 31,250,000 usable
											// sectors and 8192-byte clusters: spCluster is 16,
											// dataSectors 31,249,968, spfGuess 31,250,000 / 2050 +
											// 1 = 15244, and clusters (31,249,968 - 30,488) / 16 =
											// 1,951,217. That lies within 65536 to 268435455, and
											// (1,951,217 * 4 + 511) / 512 = 15244 does not exceed
											// the guess, so 8192 is offered.
											val spfGuess = ((dataSectors + spCluster * 2) / (spCluster * ss / 4 + 2) + 1L).toInt()
											val clusters = (dataSectors - spfGuess * 2) / (bytesPerCluster / ss)

											if (clusters > 268435455L) {
												throw FormatException("This drive has more than 2^28 clusters, try to specify a larger cluster size or use the default")
											}
											if (clusters < 65536L) {
												throw FormatException("FAT32 must have at least 65536 clusters, try to specify a smaller cluster size or use the default")
											}
											if ((clusters * 4L + (ss - 1)) / ss > spfGuess) {
												throw FormatException("This drive is too big for large FAT32 format")
											}

											bytesPerCluster <= 64 * 1024
										} catch (e: Exception) {
											// Consider cluster size invalid if any FAT32 constraint is violated
											false
										}
									}

									// exFAT offers 4 KB to 512 KB and NTFS 4 KB to 128 KB,
									// independent of the volume size.
									ExtVersion.EXFAT -> bytesPerCluster >= 4096 && bytesPerCluster <= 524288
									ExtVersion.NTFS -> bytesPerCluster >= 4096 && bytesPerCluster <= 131072
									// The EXT types allow 2 KB to 8 KB.
									ExtVersion.EXT,
									ExtVersion.EXT2,
									ExtVersion.EXT3 -> bytesPerCluster >= 2048 && bytesPerCluster <= 8192

									// the entry following EXT3 in ExtVersion
									else -> fileSystem.ordinal == 9 && bytesPerCluster >= 4096 && bytesPerCluster <= 32768
								}
							}
						}
					// Refilled in the same order as the labels, so spinner positions line up with
					// byte values.
					clusterSizes.clear()
					clusterSizes.addAll(specifiedClusters.toList())
					// Under 1024 bytes shows whole bytes, a multiple of 1024 shows whole KB, and
					// anything else shows two decimals in US format; 512 gives "512 B", 4096 gives
					// "4 KB" and 1048576 gives "1024 KB".
					sizes.addAll(specifiedClusters.map { size ->
						val bn = size.toDouble()
						if (bn >= 0.0 && bn < 1024.0) "${bn.toInt()} B" else "${if ((bn % 1024).toFloat().roundToInt() == 0) (bn / 1024).toFloat().roundToInt().toString() else String.format(
							Locale.US, "%.2f",
							bn / 1024
						)} KB"
					})
				}

				// An empty list still needs an entry so the spinner has something to show.
				if (sizes.isEmpty()) {
					sizes += AppStrings.getString(R.string.default_value)
				}

				val adapter = ClusterSizeAdapter(sizes, this, AppContextProvider.application())
				// Recomputed from the same sector values as bytes above but without the
				// 2048-sector guard, so a small or missing drive gives zero or a negative value,
				// which lands in the else branches below.
				val power =
					((UsbPermissionHelper.getStateController()?.sectorCount() ?: 0L) - 2 * 1024L) *
						(UsbPermissionHelper.getStateController()?.sectorSize() ?: 512)
				// For example, a 16,000,000,000-byte FAT32 volume is past 8 GiB and defaults to
				// 32768, while a 40,000,000,000-byte exFAT volume is over 32 GiB and defaults to
				// 131072.
				val singleCluster = when (fileSystem) {
					ExtVersion.FAT32 -> when {
						power in 0L..<(128L * 1024 * 1024) -> 512          // < 128 MB
						power in (128L * 1024 * 1024)..<(256L * 1024 * 1024) -> 1024   // 128–256 MB
						power in (256L * 1024 * 1024)..<(1L * 1024 * 1024 * 1024) -> 2048   // 256 MB–1 GB
						power in (1L * 1024 * 1024 * 1024)..<(4L * 1024 * 1024 * 1024) -> 8192   // 1–4 GB
						power in (4L * 1024 * 1024 * 1024)..<(8L * 1024 * 1024 * 1024) -> 16384  // 4–8 GB
						else -> 32768
					}

					ExtVersion.EXFAT -> if (power <= (32L * 1024 * 1024 * 1024)) 32768 else 128 * 1024  // ≤32 GB: 32 KB, >32 GB: 128 KB
					ExtVersion.NTFS -> 32 * 1024  // 32 KB
					ExtVersion.EXT, ExtVersion.EXT2, ExtVersion.EXT3 -> 4096    // 4 KB
					else -> if (fileSystem.ordinal == 9) 4096 else 8 * 1024
				}
				val index = clusterSizes.indexOf(singleCluster)
				// Select the default cluster size if offered, otherwise the first entry
				val position = if (index >= 0) index else 0
				spinnerClusterSize.adapter = adapter
				// Clamps to the last adapter entry, so a position taken from clusterSizes never
				// exceeds the labels shown.
				spinnerClusterSize.setSelection(min(position, adapter.count - 1))
			}

			else -> {
				spinnerClusterSize.isVisible = false
				tvClusterSize.isVisible = false
			}
		}
	}

	override fun releaseResources(): Boolean {
		// Resources are released only when busy is explicitly false. A true or unset busy returns
		// false and leaves everything open.
		return if (viewModel.busy.value == false) {
			// Closes the archive and file handle and releases the archive handle, then clears the
			// view model on the IO dispatcher, blocking the caller until it finishes. Dropping
			// SettingsState.instance afterwards makes the next screen start from a fresh state.
			viewModel.archive.value?.close()
			viewModel.fileHandle.value?.close()
			viewModel.archiveHandle.value?.release()

			runBlocking(Dispatchers.IO) { viewModel.clear() }
			SettingsState.instance = null
			true
		} else {
			false
		}
	}

	/**
	 * Checks that the selected image stream can be read by reading up to 1024 bytes from offset 0;
	 * a read of zero or fewer bytes counts as a dead stream. A dead stream is closed, its archive
	 * released, and account, fileHandle and archiveHandle cleared, while with no stream at all
	 * account and archiveHandle are cleared. Returns true only for a readable stream.
	 */
	fun validateIsoStream(): Boolean {
		if (viewModel.fileHandle.value != null) {
			val buffer = ByteArray(1024)
			viewModel.fileHandle.value?.seek(0)
			if ((viewModel.fileHandle.value?.read(buffer) ?: -1) <= 0) {
				// Errors while closing are ignored, so the references below are cleared even when
				// the handle is already broken.
				try {
					viewModel.fileHandle.value?.close()
					viewModel.archiveHandle.value?.release()
				} catch (e: Exception) {
				}

				viewModel.account.value = null
				viewModel.fileHandle.value = null
				viewModel.archiveHandle.value = null
				return false
			}
			// Rewinds after the probe so the next reader starts at the beginning of the stream.
			viewModel.fileHandle.value?.seek(0)
			return true
		} else {
			viewModel.account.value = null
			viewModel.archiveHandle.value = null
			return false
		}
	}

	/**
	 * Only inflates the layout; the views are bound in onViewCreated.
	 */
	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?
	): View = inflater.inflate(R.layout.fragment_iso_burner, container, false)

	/**
	 * Removes the observeForever registrations added in onResume; without this the observers would
	 * stay registered and keep calling into a screen whose views are gone.
	 */
	override fun onDestroy() {
		UsbPermissionHelper.connectedLiveData.removeObserver(deviceObserver)
		viewModel.fileHandle.removeObserver(isoStreamObserver)
		viewModel.account.removeObserver(fileSystemObserver)
		viewModel.busy.removeObserver(busyObserver)
		super.onDestroy()
	}

	override fun onResume() {
		super.onResume()
		// Removing before adding keeps exactly one registration of each observer, however many
		// times the screen resumes.
		UsbPermissionHelper.connectedLiveData.removeObserver(deviceObserver)
		UsbPermissionHelper.connectedLiveData.observeForever(deviceObserver)
		viewModel.fileHandle.removeObserver(isoStreamObserver)
		viewModel.fileHandle.observeForever(isoStreamObserver)
		viewModel.account.removeObserver(fileSystemObserver)
		viewModel.account.observeForever(fileSystemObserver)
		viewModel.busy.removeObserver(busyObserver)
		viewModel.busy.observeForever(busyObserver)
		// The order matters: the stream is validated first, which may clear the account, and the
		// cache directory's free space is sampled before refreshControls uses it for the space
		// check and the Start button.
		validateIsoStream()
		viewModel.freeSpace = AppContextProvider.application().cacheDir.freeSpace
		refreshControls()
	}

	/**
	 * A failure while saving state is recorded in Crashlytics and swallowed instead of crashing
	 * the app.
	 */
	override fun onSaveInstanceState(outState: Bundle) {
		try {
			super.onSaveInstanceState(outState)
		} catch (e: Exception) {
			FirebaseCrashlytics.getInstance().recordException(e)
		}
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		mainView = view.findViewById(R.id.mainView)
		progressView = view.findViewById(R.id.progressView)
		view.findViewById<TextView>(R.id.tv_title)
		tvFile = view.findViewById(R.id.tv_file)
		tvLabel = view.findViewById(R.id.tv_label)
		tvSize = view.findViewById(R.id.tv_size)
		tvPartitionTable = view.findViewById(R.id.tv_partition_table)
		tvFileSystem = view.findViewById(R.id.tv_file_system)
		tvIsoFile = view.findViewById(R.id.tv_iso_file)
		// Placeholder shown until an image is chosen.
		tvIsoFile.text = "<-" + AppStrings.getString(R.string.not_selected) + "->"
		tvIsoLabel = view.findViewById(R.id.tv_iso_label)
		tvIsoSize = view.findViewById(R.id.tv_iso_size)
		spinnerFileSystem = view.findViewById(R.id.filesystem_spinner)
		spinnerClusterSize = view.findViewById(R.id.cluster_size_spinner)
		tvClusterSize = view.findViewById(R.id.tv_cluster_size)
		spinnerPartitionTable = view.findViewById(R.id.partition_table_spinner)
		spinnerBootSelection = view.findViewById(R.id.boot_selection_spinner)
		btnPick = view.findViewById(R.id.btn_pick_iso)
		btnStart = view.findViewById(R.id.btn_start)
		chkSpeedMode = view.findViewById(R.id.chkSpeedMode)
		cardAdvancedOptions = view.findViewById(R.id.cardAdvancedOptions)
		headerAdvancedOptions = view.findViewById(R.id.headerAdvancedOptions)
		expandableContentAdvanced = view.findViewById(R.id.expandableContentAdvanced)
		ivExpandIconAdvanced = view.findViewById(R.id.ivExpandIconAdvanced)
		view.findViewById<TextView>(R.id.tvSplitDescription)
		cardWindowsCustomization = view.findViewById(R.id.cardWindowsCustomization)
		headerWindowsCustomization = view.findViewById(R.id.headerWindowsCustomization)
		expandableContent = view.findViewById(R.id.expandableContent)
		ivExpandIcon = view.findViewById(R.id.ivExpandIcon)
		chkWin11TPM = view.findViewById(R.id.chkWin11TPM)
		chkOnlineAccount = view.findViewById(R.id.chkOnlineAccount)
		chkLocalAccount = view.findViewById(R.id.chkLocalAccount)
		chkRegionalOption = view.findViewById(R.id.chkRegionalOption)
		etLocalUsername = view.findViewById(R.id.etLocalUsername)
		chkPrivacy = view.findViewById(R.id.chkPrivacy)
		chkDisableBitlocker = view.findViewById(R.id.chkDisableBitlocker)
		chkMS2023Bypass = view.findViewById(R.id.chkMS2023Bypass)
		chkSkuPolicy = view.findViewById(R.id.chkSkuPolicy)
		chkQolImprovements = view.findViewById(R.id.chkQolImprovements)
		chkSplit = view.findViewById(R.id.chkSplit)
		tvMinSpace = view.findViewById(R.id.tvMinSpace)
		divider1 = view.findViewById(R.id.divider1)
		spacer1 = view.findViewById(R.id.spacer1)
		spacer2 = view.findViewById(R.id.spacer2)
		spacer3 = view.findViewById(R.id.spacer3)
		spacer4 = view.findViewById(R.id.spacer4)

		// Position 0 is non-bootable and position 1 is disk or image, matching the positions
		// tested in refreshControls, updateClusterSizes and updateMinSpaceLabel.
		bootOptions = arrayOf(
			AppStrings.getString(R.string.non_bootable),
			AppStrings.getString(R.string.disk_or_iso),
			"MS-DOS",
			"FreeDOS"
		)

		chkSpeedMode.text =
			AppStrings.getString(R.string.high_speed_mode) + " " + AppStrings.getString(R.string.recommended)
		// Toggling speed mode changes the space counted by getSpeedModeSpace, so the labels and
		// the Start button are recomputed.
		chkSpeedMode.setOnCheckedChangeListener { _, _ ->
			refreshControls()
		}
		// Toggling split changes the required space, and whether the file system stays locked.
		chkSplit.setOnCheckedChangeListener { _, _ ->
			updateSpeedMode()
			// The panel update runs in the fragment's lifecycle scope with the current account;
			// nothing happens when no account is loaded.
			viewModel.account.value?.let { lifecycleScope.launch { IsoPanelUpdater(this@SettingsScreen, it)() } }
		}
		headerAdvancedOptions.setOnClickListener {
			toggleAdvancedOptions()
		}
		headerWindowsCustomization.setOnClickListener {
			toggleWindowsCustomization()
		}
		// Each box writes both the view model flag and the matching account field, using the same
		// mapping as updateAdvancedOptions.
		chkWin11TPM.setOnCheckedChangeListener { _, isChecked ->
			viewModel.win11Tpm = isChecked
			viewModel.account.value?.isLegacy = isChecked
		}
		chkOnlineAccount.setOnCheckedChangeListener { _, isChecked ->
			viewModel.onlineAccount = isChecked
			viewModel.account.value?.isLocked = isChecked
		}
		chkLocalAccount.setOnCheckedChangeListener { _, isChecked ->
			viewModel.localAccount = isChecked
			viewModel.account.value?.isHeadless = isChecked
			// The username field is shown only while the local account box is checked.
			etLocalUsername.isVisible = isChecked
		}
		// An empty field is stored as null, which updateAdvancedOptions turns into an empty path
		// on the account.
		etLocalUsername.doAfterTextChanged { viewModel.localUsername = it?.toString()?.ifEmpty { null } }
		chkRegionalOption.setOnCheckedChangeListener { _, isChecked ->
			viewModel.regionalOption = isChecked
			viewModel.account.value?.isEncrypted = isChecked
		}
		chkPrivacy.setOnCheckedChangeListener { _, isChecked ->
			viewModel.privacy = isChecked
			viewModel.account.value?.hasEfi = isChecked
		}
		chkDisableBitlocker.setOnCheckedChangeListener { _, isChecked ->
			viewModel.disableBitlocker = isChecked
			viewModel.account.value?.hasBios = isChecked
		}
		chkMS2023Bypass.setOnCheckedChangeListener { _, isChecked ->
			viewModel.ms2023Bypass = isChecked
			viewModel.account.value?.hasIso = isChecked
		}
		chkSkuPolicy.setOnCheckedChangeListener { _, isChecked ->
			viewModel.skuPolicy = isChecked
			viewModel.account.value?.hasNetwork = isChecked
		}
		chkQolImprovements.setOnCheckedChangeListener { _, isChecked ->
			viewModel.qolImprovements = isChecked
			viewModel.account.value?.hasUsb = isChecked
		}

		// The listener below is attached before the setSelection(1) call at the end of this
		// method, so that selection goes through it.
		val bootAdapter = SpinnerArrayAdapter(
			AppContextProvider.application(),
			android.R.layout.simple_spinner_item,
			bootOptions,
			4
		)
		spinnerBootSelection.adapter = bootAdapter
		spinnerBootSelection.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
			override fun onItemSelected(
				parent: AdapterView<*>,
				view: View?,
				position: Int,
				id: Long
			) {
				// Disk or ISO gets the full file system list with EXFAT and the BIOS/UEFI labels.
				// The other choices get the basic list and the plain MBR/GPT labels. A new
				// adapter resets the file system and partition selections.
				updateFileSystems(position != 1)
				updatePartitionTables(position == 1)
				// The screen shows the controls of the choice.
				refreshControls()
			}

			override fun onNothingSelected(parent: AdapterView<*>) {

			}
		}

		// Starts with the basic list; the boot selection listener swaps it when the mode changes.
		updateFileSystems(true)
		spinnerFileSystem.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
			override fun onItemSelected(
				parent: AdapterView<*>,
				view: View?,
				position: Int,
				id: Long
			) {
				// A new file system changes the valid cluster sizes, the Windows card, and the
				// split rule in the space estimate.
				updateClusterSizes()
				updateAdvancedOptions()
				updateSpeedMode()
			}

			override fun onNothingSelected(parent: AdapterView<*>) {

			}

		}

		updatePartitionTables(true)
		spinnerPartitionTable.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
			override fun onItemSelected(
				parent: AdapterView<*>,
				view: View?,
				position: Int,
				id: Long
			) {
				// A partition table change only affects cluster sizes and the space estimate.
				updateClusterSizes()
				updateSpeedMode()
			}

			override fun onNothingSelected(parent: AdapterView<*>) {

			}

		}

		btnPick.setOnClickListener(IsoBurnerClickListener(this, 0))

		btnStart.setOnClickListener(IsoBurnerClickListener(this, 1))

		// Selected last, after every listener is attached: disk or image mode, and index 1 of the
		// partition list, which is GPT in both label sets.
		spinnerBootSelection.setSelection(1)
		spinnerPartitionTable.setSelection(1)
	}

	/**
	 * Restoring view state is guarded the same way as saving it.
	 */
	override fun onViewStateRestored(savedInstanceState: Bundle?) {
		try {
			super.onViewStateRestored(savedInstanceState)
		} catch (e: Exception) {
			FirebaseCrashlytics.getInstance().recordException(e)
		}
	}

	/**
	 * Returns requiredSpace only while speed mode is both visible and checked, else 0, so a hidden
	 * or unticked box never demands cache space.
	 */
	private fun getSpeedModeSpace(): Long {
		return if (chkSpeedMode.isVisible) {
			val speedModeSpace = if (chkSpeedMode.isChecked) viewModel.requiredSpace else 0L
			speedModeSpace
		} else {
			0L
		}
	}

	fun updateFileSystems(minimalSet: Boolean) {
		val fileSystemAdapter = SpinnerArrayAdapter(
			AppContextProvider.application(),
			android.R.layout.simple_spinner_item,
			if (minimalSet) fileSystemsBasic else fileSystemsAll,
			2
		)
		this.spinnerFileSystem.adapter = fileSystemAdapter
	}

	fun updatePartitionTables(legacy: Boolean) {
		val adapter = SpinnerArrayAdapter(
			AppContextProvider.application(),
			android.R.layout.simple_spinner_item,
			if (legacy) partitionTablesLegacy else partitionTables,
			3
		)
		spinnerPartitionTable.adapter = adapter
	}

	/**
	 * With speed mode off the demand is 0, so any non-negative free space passes.
	 */
	fun hasEnoughSpace(): Boolean {
		return viewModel.freeSpace >= getSpeedModeSpace()
	}

	/**
	 * Shows the shortfall only when speed mode demands more space than the cache directory has;
	 * for example, 5,104,857,600 needed with 4,000,000,000 free shows both sizes formatted by
	 * AppStrings.
	 */
	fun updateMinSpaceLabel() {
		val requiredSpace: Long = getSpeedModeSpace()
		if (requiredSpace > 0 && !hasEnoughSpace()) {
			tvMinSpace.isVisible = true
			tvMinSpace.text = AppStrings.getFormattedString(
				R.string.requires_available_space,
				AppStrings.formatSize(getSpeedModeSpace()),
				AppStrings.formatSize(viewModel.freeSpace)
			)
			tvMinSpace.setTextColor(
				ContextCompat.getColor(AppContextProvider.application(), R.color.contentTextColor)
			)
		} else {
			tvMinSpace.isVisible = false
		}

		// Start needs a connected device; in disk or image mode it also needs an open file, a
		// loaded account and enough space, while the other modes need only the device.
		// refreshControls sets this before calling here, so the value from this line, which tests
		// fileHandle rather than selectedImage(), is the one that stays.
		btnStart.isEnabled =
			(UsbPermissionHelper.connectedLiveData.value == true) && ((viewModel.fileHandle.value != null && viewModel.account.value != null && hasEnoughSpace()) || (spinnerBootSelection.selectedItemPosition != 1))
	}

	/**
	 * Applies the lazily resolved color and bold style, and sets the background color only when
	 * asked.
	 */
	fun applyTextStyle(textView: TextView, setBackground: Boolean) {
		textView.run {
			setTextColor(textColor)
			setTypeface(null, Typeface.BOLD)
			if (setBackground) setBackgroundColor(backgroundColor)
		}
	}

	/**
	 * Flips viewModel.advancedExpanded and makes the section's visibility and arrow follow it,
	 * rotating to 180 degrees when open and back to 0 when closed over 200 ms.
	 */
	fun toggleAdvancedOptions() {
		viewModel.advancedExpanded = viewModel.advancedExpanded.not()

		if (viewModel.advancedExpanded) {
			expandableContentAdvanced.isVisible = true
			ivExpandIconAdvanced.animate()
				.rotation(180f)
				.setDuration(200)
				.start()
		} else {
			expandableContentAdvanced.isVisible = false
			ivExpandIconAdvanced.animate()
				.rotation(0f)
				.setDuration(200)
				.start()
		}
	}

	/** The main screen's other section toggle (WindowsInstallClickListener's default id). */
	fun handleSecondaryAction() = toggleWindowsCustomization()

	/**
	 * Works like toggleAdvancedOptions for the Windows section, driven by
	 * viewModel.windowsExpanded.
	 */
	private fun toggleWindowsCustomization() {
		viewModel.windowsExpanded = viewModel.windowsExpanded.not()

		if (viewModel.windowsExpanded) {
			expandableContent.isVisible = true
			ivExpandIcon.animate()
				.rotation(180f)
				.setDuration(200)
				.start()
		} else {
			expandableContent.isVisible = false
			ivExpandIcon.animate()
				.rotation(0f)
				.setDuration(200)
				.start()
		}
	}

	/**
	 * Recomputes the Start button and every mode-dependent view from the boot selection, the
	 * device connection and the loaded account. It runs from the observers, the boot selection
	 * listener and the speed mode box.
	 */
	@Synchronized
	fun refreshControls() {
		btnStart.isEnabled =
			(UsbPermissionHelper.connectedLiveData.value == true) && ((viewModel.selectedImage().value != null && viewModel.account.value != null && hasEnoughSpace()) || (spinnerBootSelection.selectedItemPosition != 1))

		// A loaded account forces disk or image mode; the selection change goes through the boot
		// selection listener, which resets the file system and partition adapters.
		if (viewModel.account.value != null && spinnerBootSelection.selectedItemPosition != 1) {
			spinnerBootSelection.setSelection(1)
		}
		when (spinnerBootSelection.selectedItemPosition) {
			1 -> {
				tvIsoLabel.isVisible = true
				tvLabel.isVisible = true
				tvIsoFile.isVisible = true
				tvIsoSize.isVisible = true
				tvSize.isVisible = true
				tvFile.isVisible = true
				btnPick.isVisible = true

				// Without an account, disk or image mode shows only the image picker and its
				// labels, and everything that depends on the image is hidden and reset, with
				// requiredSpace back to 0. With an account, those views are left as the other
				// update methods set them.
				if (viewModel.account.value == null) {
					tvFileSystem.isVisible = false
					spinnerFileSystem.isVisible = false
					tvPartitionTable.isVisible = false
					spinnerPartitionTable.isVisible = false
					spacer4.isVisible = false
					chkSpeedMode.isVisible = false
					cardAdvancedOptions.isVisible = false
					divider1.isVisible = false
					spacer1.isVisible = false
					spacer2.isVisible = false
					spacer3.isVisible = false
					cardWindowsCustomization.isVisible = false
					viewModel.resetAdvancedOptions()
					viewModel.resetWindowsCustomization()
					expandableContentAdvanced.isVisible = false
					expandableContent.isVisible = false
					ivExpandIcon.rotation = 0f
					chkWin11TPM.isVisible = false
					chkWin11TPM.isChecked = false
					chkOnlineAccount.isVisible = false
					chkOnlineAccount.isChecked = false
					chkLocalAccount.isVisible = false
					chkLocalAccount.isChecked = false
					chkRegionalOption.isVisible = false
					chkRegionalOption.isChecked = false
					chkPrivacy.isVisible = false
					chkPrivacy.isChecked = false
					chkDisableBitlocker.isVisible = false
					chkDisableBitlocker.isChecked = false
					chkMS2023Bypass.isVisible = false
					chkMS2023Bypass.isChecked = false
					chkSkuPolicy.isVisible = false
					chkSkuPolicy.isChecked = false
					chkQolImprovements.isVisible = false
					chkQolImprovements.isChecked = false
					chkSplit.isVisible = false
					chkSplit.isChecked = false
					chkSpeedMode.isChecked = false
					viewModel.requiredSpace = 0
				}
			}

			// Non-bootable mode is a plain format: partition table and file system are shown and
			// enabled, while the image and Windows views are hidden and reset.
			0 -> {
				tvPartitionTable.isVisible = true
				spinnerPartitionTable.isVisible = true
				tvFileSystem.isVisible = true
				spinnerFileSystem.isVisible = true
				tvIsoLabel.isVisible = false
				tvLabel.isVisible = false
				tvIsoFile.isVisible = false
				tvIsoSize.isVisible = false
				tvSize.isVisible = false
				spacer4.isVisible = false
				chkSpeedMode.isVisible = false
				chkSpeedMode.isChecked = false
				chkSplit.isVisible = false
				chkSplit.isChecked = false
				cardAdvancedOptions.isVisible = false
				divider1.isVisible = false
				spacer1.isVisible = false
				spacer2.isVisible = false
				spacer3.isVisible = false
				cardWindowsCustomization.isVisible = false
				viewModel.resetAdvancedOptions()
				viewModel.resetWindowsCustomization()
				expandableContentAdvanced.isVisible = false
				expandableContent.isVisible = false
				ivExpandIcon.rotation = 0f
				chkWin11TPM.isVisible = false
				chkWin11TPM.isChecked = false
				chkOnlineAccount.isVisible = false
				chkOnlineAccount.isChecked = false
				chkLocalAccount.isVisible = false
				chkLocalAccount.isChecked = false
				chkRegionalOption.isVisible = false
				chkRegionalOption.isChecked = false
				chkPrivacy.isVisible = false
				chkPrivacy.isChecked = false
				chkDisableBitlocker.isVisible = false
				chkDisableBitlocker.isChecked = false
				chkMS2023Bypass.isVisible = false
				chkMS2023Bypass.isChecked = false
				chkSkuPolicy.isVisible = false
				chkSkuPolicy.isChecked = false
				chkQolImprovements.isVisible = false
				chkQolImprovements.isChecked = false
				tvFile.isVisible = false
				btnPick.isVisible = false
				viewModel.requiredSpace = 0
				spinnerPartitionTable.isEnabled = true
				spinnerFileSystem.isEnabled = true
			}

			else -> {
				// MS-DOS and FreeDOS modes show none of the format or image choices.
				tvFile.isVisible = false
				tvIsoFile.isVisible = false
				btnPick.isVisible = false
				tvPartitionTable.isVisible = false
				spinnerPartitionTable.isVisible = false
				tvFileSystem.isVisible = false
				tvIsoLabel.isVisible = false
				tvLabel.isVisible = false
				tvIsoSize.isVisible = false
				tvSize.isVisible = false
				spinnerFileSystem.isVisible = false
				spacer4.isVisible = false
				chkSpeedMode.isVisible = false
				cardAdvancedOptions.isVisible = false
				divider1.isVisible = false
				spacer1.isVisible = false
				spacer2.isVisible = false
				spacer3.isVisible = false
				cardWindowsCustomization.isVisible = false
				viewModel.resetAdvancedOptions()
				viewModel.resetWindowsCustomization()
				expandableContentAdvanced.isVisible = false
				expandableContent.isVisible = false
				ivExpandIcon.rotation = 0f
				chkWin11TPM.isVisible = false
				chkWin11TPM.isChecked = false
				chkOnlineAccount.isVisible = false
				chkOnlineAccount.isChecked = false
				chkLocalAccount.isVisible = false
				chkLocalAccount.isChecked = false
				chkRegionalOption.isVisible = false
				chkRegionalOption.isChecked = false
				chkPrivacy.isVisible = false
				chkPrivacy.isChecked = false
				chkDisableBitlocker.isVisible = false
				chkDisableBitlocker.isChecked = false
				chkMS2023Bypass.isVisible = false
				chkMS2023Bypass.isChecked = false
				chkSkuPolicy.isVisible = false
				chkSkuPolicy.isChecked = false
				chkQolImprovements.isVisible = false
				chkQolImprovements.isChecked = false
				chkSplit.isVisible = false
				chkSplit.isChecked = false
				chkSpeedMode.isChecked = false
				viewModel.requiredSpace = 0
			}
		}
		// Runs after the mode views are set, so the space message and the Start button see the
		// final speed mode state.
		updateMinSpaceLabel()

		// When the view model asks for this section to be open but its card is visible with the
		// content collapsed, the options are reset and the section is expanded through its toggle,
		// which also sets the expanded flag.
		if (viewModel.isAdvancedVisible()) {
			if (cardAdvancedOptions.isVisible && !expandableContentAdvanced.isVisible) {
				viewModel.resetAdvancedOptions()
				toggleAdvancedOptions()
			}
		}

		// The same rule applies to the Windows customization section.
		if (viewModel.isWindowsVisible()) {
			if (cardWindowsCustomization.isVisible && !expandableContent.isVisible) {
				viewModel.resetWindowsCustomization()
				toggleWindowsCustomization()
			}
		}
	}

}
