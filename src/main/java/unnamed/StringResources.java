/*
 * Holds integer identifiers for string resources, one public static int field per identifier, with
 * no methods and no instance state; the class is abstract, so it cannot be instantiated with new.
 * The fields are not final. Each read therefore loads the field's current value at run time, any
 * code can reassign a field, and no field is a compile-time constant. The names are listed in
 * alphabetical order, and their values rise strictly in the same order, so each field holds a
 * distinct number.
 */
package unnamed;

/**
 * String resource IDs.
 */
public abstract class StringResources
{
	/**
	 * The lowest value in the list is 2131951617. The next field jumps to 2131951645, so the
	 * values are not contiguous and a field's value cannot be worked out from its position in the
	 * list.
	 */
	public static int a_new_bootable_usb_solution = 2131951617;
	public static int access_denied = 2131951645;
	public static int access_denied_by_parent = 2131951646;
	public static int accessing_usb_device_please_wait = 2131951647;
	public static int ad_blocker_detected_msg = 2131951648;
	public static int advanced_file_system = 2131951657;
	public static int advanced_partition_management_for_usb_devices = 2131951658;
	public static int align_partitions_with_4k = 2131951661;
	public static int all_data_will_be_deleted = 2131951662;
	public static int an_error_happened = 2131951663;
	public static int analyzing = 2131951664;
	public static int and_volume_label = 2131951665;
	public static int app_name = 2131951674;
	public static int apply_changes = 2131951690;
	public static int applying_changes = 2131951691;
	public static int archive_extracted_successfully = 2131951693;
	public static int archive_extractor = 2131951694;
	public static int archive_file = 2131951695;
	public static int archive_password = 2131951696;
	public static int archive_supported_format = 2131951697;
	public static int are_you_sure_you_want_to_apply_all_changes_this_operation_cannot_be_undone = 2131951698;
	public static int are_you_sure_you_want_to_cancel_the_process = 2131951699;
	public static int are_you_sure_you_want_to_remove_game = 2131951700;
	public static int are_you_sure_you_want_to_remove_this_partition_this_will_delete_all_data_on_it = 2131951701;
	public static int are_you_sure_you_want_to_wipe_this_partition_this_will_delete_all_data_on_it = 2131951702;
	public static int arts_download_completed = 2131951703;
	public static int available_space = 2131951705;
	public static int back_again_to_exit = 2131951706;
	public static int backing_up_partition_at_sector = 2131951707;
	public static int backup = 2131951708;
	public static int backup_amp_restore = 2131951709;
	public static int backup_or_restore_full_copy_from_usb_device = 2131951710;
	public static int backup_partition_at_start_sector = 2131951711;
	/**
	 * bad_device_detected_msg and bad_device_detected_msg2 are separate fields with adjacent
	 * values, 2131951712 and 2131951713. Both are plain ints, so passing one where the other was
	 * meant compiles without complaint and yields the other resource's identifier.
	 */
	public static int bad_device_detected_msg = 2131951712;
	public static int bad_device_detected_msg2 = 2131951713;
	public static int benchmark = 2131951714;
	/**
	 * The benchmark_ fields that start here hold consecutive values, 2131951715 through
	 * 2131951720. No other field falls between them in either name order or value order.
	 */
	public static int benchmark_both = 2131951715;
	public static int benchmark_description = 2131951716;
	public static int benchmark_random = 2131951717;
	public static int benchmark_read = 2131951718;
	public static int benchmark_sequential = 2131951719;
	public static int benchmark_write = 2131951720;
	public static int block_size = 2131951721;
	public static int boot_selection = 2131951722;
	public static int btn_defrag = 2131951740;
	public static int burning_iso_file = 2131951741;
	public static int buy = 2131951742;
	public static int can_not_create_partition = 2131951750;
	public static int can_not_delete_file = 2131951751;
	public static int can_not_install_apk = 2131951752;
	public static int can_not_open_directory = 2131951753;
	public static int can_not_open_file = 2131951754;
	public static int can_not_open_partition = 2131951755;
	public static int can_t_read_write_to_usb_device_maybe_it_s_read_only = 2131951756;
	public static int cancel = 2131951757;
	public static int cancel_format_it_may_damage_usb = 2131951758;
	public static int cannot_backup_unallocated_space_please_create_a_partition_first = 2131951759;
	public static int cannot_convert_gpt_to_mbr_mbr_supports_maximum_4_partitions = 2131951760;
	public static int cannot_format_unallocated_space_please_create_a_partition_first = 2131951761;
	public static int cannot_handle_partitions_larger_than_2tb = 2131951762;
	public static int cannot_read_or_write_to_the_end_of_this_device_would_you_like_to_scan_for_the_available_read_write_size = 2131951763;
	/**
	 * The category_ fields run consecutively from 2131951764 to 2131951768. Their order follows
	 * the names character by character: bootable, diagnostics, disk, file, gaming.
	 */
	public static int category_bootable_writing = 2131951764;
	public static int category_diagnostics_info = 2131951765;
	public static int category_disk_management = 2131951766;
	public static int category_file_storage = 2131951767;
	public static int category_gaming_tools = 2131951768;
	public static int change_path = 2131951769;
	public static int changes = 2131951770;
	public static int changes_applied_successfully = 2131951771;
	public static int chunk_size = 2131951775;
	public static int cleaning_ventoy = 2131951776;
	public static int clear = 2131951777;
	public static int clear_unused_ul_files = 2131951779;
	public static int close = 2131951780;
	public static int cluster_size = 2131951785;
	public static int coins_warning = 2131951786;
	public static int collecting_files = 2131951787;
	public static int consent = 2131951818;
	public static int contact_support = 2131951819;
	public static int continue_question = 2131951821;
	public static int convert = 2131951822;
	/**
	 * convert_from_to (2131951823) comes before convert_partition_table (2131951824) because names
	 * compare character by character and 'f' precedes 'p'. The value order matches that
	 * comparison.
	 */
	public static int convert_from_to = 2131951823;
	public static int convert_partition_table = 2131951824;
	public static int convert_partition_table_to = 2131951825;
	public static int convert_to_ul = 2131951826;
	public static int converting_bin_to_iso = 2131951827;
	public static int converting_cso_to_iso = 2131951828;
	public static int converting_iso_to_cso = 2131951829;
	public static int converting_iso_to_zso = 2131951830;
	public static int converting_partition_table_to = 2131951831;
	public static int converting_ps1_to_vcd = 2131951832;
	public static int converting_vcd_to_iso = 2131951833;
	public static int converting_zso_to_iso = 2131951834;
	public static int copy_file_to_usb = 2131951836;
	public static int copy_files_to_usb = 2131951837;
	public static int copying_file = 2131951839;
	/**
	 * cost_1_coin_continue (2131951840) sorts before cost_coins_continue (2131951841) because the
	 * character '1' orders before 'c'. Digits inside a name are compared as characters, not as
	 * numbers.
	 */
	public static int cost_1_coin_continue = 2131951840;
	public static int cost_coins_continue = 2131951841;
	public static int could_not_open_browser = 2131951842;
	public static int create = 2131951843;
	public static int create_bootable_usb_from_iso_image = 2131951844;
	public static int create_directory = 2131951845;
	public static int create_local_account = 2131951846;
	public static int create_partition = 2131951847;
	public static int create_partition_at_sector_with_size_sectors_and_fs_type = 2131951848;
	public static int create_partition_image_img = 2131951849;
	public static int creating_partition = 2131951850;
	public static int creating_partition_at_sector = 2131951851;
	public static int creating_raw_image = 2131951852;
	public static int critical_warning_bad_drive = 2131951853;
	public static int current_process = 2131951856;
	public static int custom_partition_size = 2131951859;
	public static int default_value = 2131951864;
	public static int defragment_fragment_description = 2131951866;
	public static int defragmentation_completed = 2131951867;
	public static int defragmenting = 2131951868;
	public static int delete = 2131951869;
	public static int deleting = 2131951870;
	public static int destination_format = 2131951871;
	public static int detecting_usb_device_please_wait = 2131951872;
	public static int device = 2131951873;
	public static int device_info = 2131951874;
	public static int device_info_description = 2131951875;
	public static int device_path = 2131951876;
	public static int device_removed = 2131951877;
	public static int device_size_detected_would_you_like_to_set_this_as_the_actual_device_size = 2131951878;
	public static int dialog_adblocker_message = 2131951879;
	public static int dialog_no_internet_message = 2131951880;
	public static int dialog_no_internet_title = 2131951881;
	public static int direct_copy = 2131951882;
	public static int disable_bitlocker_automatic_device_encryption = 2131951884;
	public static int disable_data_collection_skip_privacy_questions = 2131951885;
	public static int disk_or_iso = 2131951886;
	public static int document_provider = 2131951891;
	public static int download_confirm_msg = 2131951892;
	public static int download_file = 2131951893;
	public static int download_file_directly_to_usb_from_internet = 2131951894;
	public static int download_game_arts = 2131951895;
	public static int downloading = 2131951896;
	public static int downloading_arts = 2131951897;
	public static int drofus = 2131951898;
	public static int eject = 2131951900;
	public static int ejecting_usb_device_please_wait = 2131951901;
	public static int enter_answer = 2131951903;
	public static int enter_directory_name = 2131951904;
	public static int enter_new_name = 2131951905;
	public static int enter_new_path = 2131951906;
	/**
	 * error (2131951907) and error_applying_changes (2131951909) are not adjacent even though no
	 * field here sits between them by name. Neighbouring names are no guarantee of neighbouring
	 * values.
	 */
	public static int error = 2131951907;
	public static int error_applying_changes = 2131951909;
	public static int error_details = 2131951910;
	public static int error_download_file = 2131951911;
	public static int error_open_file = 2131951913;
	public static int error_open_out_directory = 2131951914;
	public static int error_reading_dir_failed = 2131951915;
	/**
	 * The field is not final, so a compiler does not copy 2131951916 into code that reads exit.
	 * Each read loads the field, so an assignment made at run time is seen by every later reader.
	 */
	public static int exit = 2131951916;
	public static int export = 2131951972;
	public static int export_game_as_iso_file = 2131951973;
	public static int exporting_file = 2131951974;
	public static int exporting_files = 2131951975;
	public static int ext_format_warning = 2131951977;
	public static int extracting = 2131951978;
	public static int extraction_to_usb_pro_version = 2131951979;
	public static int failed_to_access_the_usb_device_msg = 2131951982;
	public static int failed_to_apply_changes = 2131951983;
	public static int failed_to_backup_partition_at_sector = 2131951984;
	public static int failed_to_convert_action = 2131951985;
	public static int failed_to_convert_partition_table = 2131951986;
	public static int failed_to_convert_partition_table_to = 2131951987;
	public static int failed_to_create_backup_file_in_directory = 2131951988;
	public static int failed_to_create_filesystem_operations_for_partition = 2131951989;
	public static int failed_to_create_partition_at_sector = 2131951990;
	public static int failed_to_detect_sdcard = 2131951991;
	public static int failed_to_format_partition = 2131951992;
	public static int failed_to_format_partition_at_sector = 2131951993;
	public static int failed_to_mount = 2131951994;
	public static int failed_to_read_sectors_to = 2131951995;
	public static int failed_to_read_usb_device_please_re_insert_it_and_try_again = 2131951996;
	public static int failed_to_remove_partition_at_sector = 2131951997;
	public static int failed_to_rename_partition = 2131951998;
	public static int failed_to_rename_partition_at_sector = 2131951999;
	public static int failed_to_restore_partition_at_sector = 2131952000;
	public static int failed_to_scan_for_real_device_size_please_try_again_or_use_a_different_device = 2131952001;
	public static int failed_to_wipe_sectors_to = 2131952002;
	public static int failed_to_write_sectors_to = 2131952003;
	public static int fast = 2131952007;
	public static int fat16_is_not_supported_for_devices_larger_than_2gb = 2131952008;
	public static int fat32_exfat_defragmenter = 2131952009;
	public static int fat32_is_not_supported_for_devices_larger_than_2tb = 2131952010;
	/**
	 * fat32_is_not_supported_for_devices_larger_than_2tb (2131952010) precedes the less_than_32mb
	 * field (2131952011) because "larger" and "less" first differ at 'a' versus 'e'. The numbers
	 * in the names play no part in the ordering.
	 */
	public static int fat32_is_not_supported_for_devices_less_than_32mb = 2131952011;
	public static int file = 2131952014;
	public static int file_already_exist = 2131952015;
	public static int file_already_exist_replace_it = 2131952016;
	public static int file_name = 2131952017;
	public static int file_selection = 2131952018;
	public static int file_size = 2131952019;
	public static int file_system = 2131952020;
	public static int file_too_large = 2131952021;
	public static int finalizing = 2131952022;
	public static int fix = 2131952024;
	public static int format = 2131952025;
	public static int format_partition = 2131952026;
	public static int format_partition_at_start_sector_with_fs_type = 2131952027;
	public static int format_usb = 2131952028;
	public static int format_usb_stick_support_fat32_exfat_ntfs_ext4_ext3_ext2 = 2131952029;
	public static int format_warning = 2131952030;
	public static int formatting = 2131952031;
	public static int formatting_partition_at_sector = 2131952032;
	public static int fragmented = 2131952033;
	public static int game_converter = 2131952034;
	public static int game_converter_full_desc = 2131952035;
	public static int game_converter_short_desc = 2131952036;
	public static int games_already_exist = 2131952037;
	/**
	 * get_10_coins (2131952039) sits before get_5_coins (2131952040). The character comparison
	 * puts '1' ahead of '5', regardless of the numbers the digits spell.
	 */
	public static int get_10_coins = 2131952039;
	public static int get_5_coins = 2131952040;
	public static int get_coins = 2131952041;
	public static int grant_su = 2131952046;
	public static int having_issues_contact_us = 2131952049;
	public static int having_trouble = 2131952050;
	public static int help = 2131952051;
	public static int high_speed_mode = 2131952053;
	public static int how_to_enable_otg = 2131952054;
	public static int how_to_enable_otg_connection_if_needed = 2131952055;
	public static int import_directory = 2131952068;
	public static int import_file_files = 2131952069;
	public static int import_iso_game = 2131952070;
	public static int import_overwrite_msg = 2131952071;
	public static int import_ul_game = 2131952072;
	public static int importing = 2131952073;
	public static int importing_file = 2131952074;
	public static int importing_files = 2131952075;
	public static int incorrect = 2131952077;
	public static int install = 2131952080;
	public static int installation_method = 2131952081;
	public static int installing_ventoy = 2131952082;
	public static int interface_count = 2131952085;
	public static int invalid = 2131952086;
	public static int invalid_backup_directory = 2131952087;
	/**
	 * The invalid_parameters_for_ fields take the consecutive values 2131952090 through
	 * 2131952096. There is a gap of two after invalid_backup_directory (2131952087) and
	 * invalid_parameters_for_backup_action.
	 */
	public static int invalid_parameters_for_backup_action = 2131952090;
	public static int invalid_parameters_for_create_action = 2131952091;
	public static int invalid_parameters_for_format_action = 2131952092;
	public static int invalid_parameters_for_remove_action = 2131952093;
	public static int invalid_parameters_for_rename_action = 2131952094;
	public static int invalid_parameters_for_restore_action = 2131952095;
	public static int invalid_parameters_for_wipe_action = 2131952096;
	public static int invalid_username = 2131952097;
	public static int iso2usb = 2131952098;
	public static int iso_burner = 2131952099;
	public static int iso_burner_hint = 2131952100;
	public static int iso_file = 2131952101;
	public static int iso_label = 2131952102;
	public static int iso_size = 2131952103;
	public static int load_ad = 2131952109;
	public static int loading = 2131952110;
	public static int loading_ad = 2131952111;
	public static int local_acc_pass_note = 2131952112;
	public static int local_account_configuration = 2131952113;
	public static int manage_ps2_games_on_usb_add_iso_remove_organize = 2131952135;
	public static int manage_ps3_iso_tools_make_extract_patch_split = 2131952136;
	public static int manufacturer = 2131952137;
	public static int max_daily_ads_reached_try_again_tomorrow = 2131952165;
	public static int mbr_partition_tables_are_limited_to_4_partitions = 2131952166;
	public static int mode = 2131952168;
	public static int mount = 2131952204;
	public static int mount_partition_as_a_document_provider = 2131952205;
	public static int mount_sdcard = 2131952206;
	public static int mounting = 2131952207;
	public static int mounting_sdcard = 2131952208;
	public static int no = 2131952288;
	public static int no_actions_performed_yet = 2131952289;
	public static int no_ads_found_msg = 2131952290;
	public static int no_arts_found = 2131952291;
	public static int no_available_space = 2131952292;
	public static int no_device_connected = 2131952293;
	public static int no_directory_selected_for_backup = 2131952294;
	public static int no_enough_size = 2131952295;
	public static int no_enough_space = 2131952296;
	public static int no_file_selected_for_restore = 2131952298;
	public static int no_fragmented_files_found = 2131952299;
	public static int no_games_found = 2131952300;
	public static int no_more_ads_restart_app_and_try_again = 2131952301;
	public static int no_partitions_found = 2131952302;
	public static int no_ul_cfg_found = 2131952303;
	public static int no_usb_device_connected_please_connect_a_usb_drive = 2131952304;
	public static int non_bootable = 2131952306;
	public static int non_bootable_warning = 2131952307;
	public static int none = 2131952308;
	public static int not_initialized_restart_app_and_try_again = 2131952309;
	public static int not_selected = 2131952311;
	/**
	 * ok (2131952324) cannot be used as a case label in a switch, because case labels must be
	 * constant expressions and this field is not final. Comparisons against it must be written
	 * with if/else on the int value.
	 */
	public static int ok = 2131952324;
	public static int open = 2131952325;
	public static int open_ad = 2131952326;
	public static int open_create_partition_image_file = 2131952329;
	public static int open_files_app = 2131952330;
	public static int operation_cancelled_by_user = 2131952335;
	public static int operation_completed_successfully = 2131952336;
	public static int optimize_fat32_file_system_performance = 2131952337;
	public static int out_directory = 2131952338;
	public static int overwrite = 2131952339;
	public static int parental_gate_failed = 2131952340;
	public static int parental_gate_question = 2131952341;
	public static int parental_verification = 2131952342;
	public static int partition = 2131952343;
	/**
	 * partition (2131952343) and partition1 (2131952344) are distinct identifiers. The trailing
	 * digit only separates the two names, and mixing them up silently selects the other resource.
	 */
	public static int partition1 = 2131952344;
	public static int partition_image_manager = 2131952345;
	public static int partition_name_cannot_be_empty_or_unchanged = 2131952346;
	public static int partition_style_is_null_for_conversion = 2131952347;
	public static int partition_table = 2131952348;
	public static int partition_wizard = 2131952349;
	public static int partitions_count = 2131952350;
	public static int pending_approval = 2131952356;
	public static int pending_approval_message = 2131952357;
	public static int permission_not_granted = 2131952358;
	public static int permission_timeout_reinsert_usb_device = 2131952359;
	public static int pick_dir = 2131952361;
	public static int pick_file = 2131952362;
	public static int pick_iso = 2131952363;
	public static int pick_out_dir = 2131952364;
	public static int pick_src_dir = 2131952365;
	public static int pick_src_file = 2131952366;
	public static int please_eject_current_device_first = 2131952367;
	public static int please_note_that_any_option_marked_with_an_asterisk_is_specific_to_the_installation_process = 2131952368;
	public static int please_restart_the_application_to_apply_the_changes = 2131952369;
	public static int please_review_settings = 2131952370;
	public static int please_wait = 2131952371;
	/**
	 * please_wait_for_the_operation_to_complete (2131952372) and
	 * please_wait_until_the_operation_is_complete (2131952373) are separate entries with separate
	 * values. Replacing one with the other changes which resource a caller refers to.
	 */
	public static int please_wait_for_the_operation_to_complete = 2131952372;
	public static int please_wait_until_the_operation_is_complete = 2131952373;
	public static int privacy_settings = 2131952376;
	public static int pro_version = 2131952377;
	public static int pro_version_subtitle = 2131952378;
	public static int product = 2131952379;
	public static int product_id = 2131952380;
	public static int ps2_usb_utils = 2131952383;
	public static int ps3_extract_iso = 2131952384;
	public static int ps3_iso_tools = 2131952385;
	public static int ps3_join_iso = 2131952386;
	public static int ps3_make_iso = 2131952387;
	public static int ps3_modify_add_auto_tag = 2131952388;
	public static int ps3_modify_add_online_tag = 2131952389;
	public static int ps3_modify_extract_assets = 2131952390;
	public static int ps3_modify_iso = 2131952391;
	public static int ps3_modify_options_title = 2131952392;
	public static int ps3_modify_rename_like_game = 2131952393;
	public static int ps3_patch_iso = 2131952394;
	public static int ps3_patch_version = 2131952395;
	public static int ps3_patch_version_spinner_label = 2131952396;
	public static int ps3_split_iso = 2131952397;
	/**
	 * quick_defragmentation_failed and quick_defragmentation_failed_msg are paired by name and
	 * hold adjacent values, 2131952399 and 2131952400. The shorter name sorts first because it is
	 * a prefix of the longer one.
	 */
	public static int qol_improvements = 2131952398;
	public static int quick_defragmentation_failed = 2131952399;
	public static int quick_defragmentation_failed_msg = 2131952400;
	public static int rate_us_msg = 2131952403;
	public static int rate_us_title = 2131952404;
	public static int raw_file = 2131952405;
	public static int raw_write = 2131952406;
	public static int read_only = 2131952407;
	public static int read_write = 2131952408;
	public static int reading_data = 2131952409;
	public static int reading_iso_file = 2131952410;
	public static int reading_usb_data = 2131952411;
	public static int reading_usb_device = 2131952412;
	public static int recommended = 2131952413;
	/**
	 * regenerate_ul_cfg, regenerate_ul_cfg_confirmation and regenerating_ul_cfg hold 2131952414 to
	 * 2131952416. Here a prefix sorts ahead of its extensions, and "regenerate_" orders before
	 * "regenerating" because '_' precedes 'i'.
	 */
	public static int regenerate_ul_cfg = 2131952414;
	public static int regenerate_ul_cfg_confirmation = 2131952415;
	public static int regenerating_ul_cfg = 2131952416;
	public static int remove_partition = 2131952417;
	public static int remove_partition_at_start_sector = 2131952418;
	public static int remove_requirement_for_an_online_microsoft_account = 2131952419;
	public static int removing_partition_at_sector = 2131952420;
	public static int rename = 2131952421;
	public static int rename_partition_at_start_sector_to = 2131952422;
	public static int renaming_partition_at_sector = 2131952423;
	public static int requires_available_space = 2131952424;
	public static int restore = 2131952425;
	public static int restore_partition_at_start_sector = 2131952426;
	public static int restoring_partition_at_sector = 2131952427;
	public static int retry = 2131952428;
	public static int run_full_defragmenter = 2131952431;
	public static int rw_mode = 2131952432;
	public static int sandisk = 2131952440;
	public static int scanning_for_real_device_size_please_wait = 2131952441;
	public static int scanning_games = 2131952442;
	public static int sd_slot = 2131952443;
	public static int secure_boot_support = 2131952451;
	public static int select_a_directory = 2131952452;
	public static int select_a_file = 2131952453;
	public static int select_all = 2131952454;
	public static int select_usb_device = 2131952455;
	public static int selected_file_size_does_not_match_partition_size = 2131952457;
	public static int selinux_mode = 2131952458;
	public static int serial_number = 2131952459;
	public static int service_unavailable = 2131952460;
	public static int set_regional_options_to_the_same_as_this_device = 2131952461;
	public static int simple_usb_file_explorer = 2131952464;
	public static int size = 2131952465;
	/**
	 * size (2131952465) and size1 (2131952466) are separate fields. As with the other names ending
	 * in a digit, the suffix keeps them distinct, and nothing in this class ties the two together.
	 */
	public static int size1 = 2131952466;
	public static int skip = 2131952467;
	public static int sku_policy = 2131952470;
	public static int slow = 2131952471;
	public static int source_format = 2131952485;
	public static int split_description = 2131952486;
	public static int split_image_for_fat32_compatibility_files_4gb = 2131952487;
	public static int start = 2131952489;
	public static int start_sector = 2131952490;
	/**
	 * The step_1 to step_4 fields hold consecutive values, 2131952495 through 2131952498. The name
	 * order matches the step numbers only because each step number is a single digit; a step_10
	 * would sort between step_1 and step_2.
	 */
	public static int step_1_open_the_settings_app_on_your_phone = 2131952495;
	public static int step_2_scroll_down_and_tap_on_system_or_additional_settings = 2131952496;
	public static int step_3_find_otg_connection_or_otg_storage_option_to_enable_it = 2131952497;
	public static int step_4_turn_on_the_otg_option = 2131952498;
	public static int submit = 2131952499;
	public static int success = 2131952500;
	public static int support_message = 2131952502;
	public static int test_usb_fail_msg = 2131952515;
	public static int the_disk_will_be_formatted_and_all_data_will_be_lost = 2131952518;
	public static int timeout = 2131952519;
	public static int total_blocks = 2131952523;
	public static int total_process = 2131952524;
	public static int type = 2131952526;
	public static int ul_cfg_regenerated_successfully = 2131952527;
	public static int unallocated_space = 2131952528;
	/**
	 * unallocated_space (2131952528) and unallocated_space1 (2131952529) are distinct. The longer
	 * unallocated_space_must_be_at_least_32mb field follows them at 2131952530, since '1' orders
	 * before '_'.
	 */
	public static int unallocated_space1 = 2131952529;
	public static int unallocated_space_must_be_at_least_32mb_to_create_a_partition = 2131952530;
	public static int undo = 2131952531;
	public static int unknown_error = 2131952532;
	public static int unmount = 2131952533;
	public static int unmount_partition_first = 2131952534;
	public static int unsaved_changes = 2131952536;
	public static int unsupported_file = 2131952537;
	public static int unsupported_partition_table_type_for_removal = 2131952538;
	public static int update = 2131952539;
	public static int updating_ventoy = 2131952542;
	public static int upgrade_operation_is_safe_iso_files_will_be_unchanged = 2131952543;
	public static int usb_file_manager = 2131952544;
	public static int usb_otg = 2131952545;
	public static int usb_permission_denied = 2131952546;
	public static int use_password = 2131952547;
	public static int user_name = 2131952548;
	/**
	 * username_too_short (2131952550) follows user_name (2131952548) even though both start with
	 * "user". The 'n' in username orders after the '_' in user_name, and the value order agrees.
	 */
	public static int username_too_short = 2131952550;
	public static int valid = 2131952553;
	public static int validation_failed = 2131952554;
	public static int vcd_gap_adjustment = 2131952555;
	public static int vcd_gap_minus = 2131952556;
	public static int vcd_gap_plus = 2131952557;
	public static int vendor_id = 2131952558;
	public static int ventoy = 2131952559;
	public static int ventoy_corrupted_re_install_it = 2131952560;
	public static int ventoy_in_device = 2131952561;
	public static int ventoy_in_package = 2131952562;
	public static int ventoy_is_not_installed_msg = 2131952563;
	public static int ventoy_unofficial = 2131952564;
	public static int verification_failed = 2131952565;
	public static int verifying = 2131952566;
	public static int verifying_purchase_please_wait = 2131952567;
	public static int version = 2131952568;
	public static int view_partition_image_img = 2131952569;
	public static int volume_label = 2131952570;
	public static int waiting_for_usb_device = 2131952573;
	public static int warning = 2131952574;
	public static int warning_msg = 2131952575;
	public static int watch_ad_get_1_free_coin = 2131952576;
	public static int we_need_your_consent_to_load_ads = 2131952578;
	public static int win11_bypass = 2131952579;
	public static int win2023_bypass = 2131952580;
	public static int windows_setup_customization = 2131952581;
	public static int wipe = 2131952582;
	public static int wipe_all_usb_data_n_all_data_and_partitions_will_be_deleted = 2131952583;
	public static int wipe_partition = 2131952584;
	public static int wipe_partition_at_start_sector = 2131952585;
	public static int wipe_usb = 2131952586;
	/**
	 * wiping (2131952587) and wiping_partition_at_sector (2131952588) follow wipe_usb
	 * (2131952586). "wipe" orders before "wipi" because 'e' precedes 'i'.
	 */
	public static int wiping = 2131952587;
	public static int wiping_partition_at_sector = 2131952588;
	public static int write_image_file_to_usb_device_byte_by_byte = 2131952589;
	public static int writing = 2131952590;
	public static int writing_mode = 2131952591;
	public static int writing_raw_image = 2131952592;
	/**
	 * yes (2131952597) is a plain mutable int like every field here. Assigning a new value to it
	 * at run time would change what all later readers get, and it could break the strictly rising
	 * order that keeps each value distinct.
	 */
	public static int yes = 2131952597;
	public static int you_don_t_have_enough_coins_to_start_processing_required_coins = 2131952598;
	public static int you_got_enough_coins = 2131952599;
	public static int you_have_earned_1_coin = 2131952600;
	public static int you_have_unsaved_changes_do_you_want_to_exit_without_saving = 2131952601;
	public static int you_need_to_accept_consent = 2131952602;
	public static int your_device_is_not_rooted = 2131952603;
	/**
	 * The last and highest value is 2131952604. The span from the first field's 2131951617 covers
	 * 988 numbers, far more than the fields declared here, which matches the gaps that appear
	 * throughout the list.
	 */
	public static int your_partition_is_ready_would_you_like_to_open_it = 2131952604;
}
