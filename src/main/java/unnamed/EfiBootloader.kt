package unnamed

/** The UEFI architectures an image's efi/boot loader boots. */
enum class EfiBootloader { IA32, X64, ARM, AA64, IA64, RISCV64, LOONGARCH64 }
