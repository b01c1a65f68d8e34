#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to $T/aar: their classes go on the class path (target/classes,
# test-only ones to target/test-classes), their res/ to aapt. aapt then links the app's resources
# against Debian's framework-res into the resource APK that Robolectric loads, and the R classes
# are written from its symbol table: the app's (unnamed.R, com.torbera.data.R) and each library's.
set -euo pipefail
T=$1
B=$(cd "$(dirname "$0")/.." && pwd)
X=$T/aar-x
GEN=$T/generated-sources/android
rm -rf "$X" "$GEN"
mkdir -p "$X" "$GEN" "$T/classes" "$T/test-classes" "$T/symbols"
ress=()
for aar in "$T"/aar/*.aar; do
  n=$(basename "$aar" .aar)
  d=$X/$n
  unzip -q -o "$aar" -d "$d"
  out=$T/classes
  case $n in monitor|core-*test*|runner|junit) out=$T/test-classes ;; esac
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -q -o "$j" -d "$out"
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # aapt v1 and the API-29 framework-res read none of the newer forms
    find "$d/res" -maxdepth 1 -type d -regex '.*-v\(3[0-9]\).*' -exec rm -rf {} +
    find "$d/res" -path '*/values*/*.xml' -exec perl -0pi -e '
      s/<id name="([^"]*)"\s*\/>/<item type="id" name="$1"\/>/g;
      s/(<attr name="android:[^"]*")\s+format="[^"]*"/$1/g;
      s/<attr\s+format="[^"]*"\s+(name="android:[^"]*")/<attr $1/g;
      s/<dimen name="([^"]*)">(-?[0-9.]+%)<\/dimen>/<item type="dimen" format="fraction" name="$1">$2<\/item>/g' {} +
    find "$d/res" -type f -name '*.xml' ! -path '*/values*' -exec sed -i 's/"@id\//"@+id\//g' {} +
    ress+=(-S "$d/res")
    [ -f "$d/AndroidManifest.xml" ] && echo "$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1) $d/R.txt" >> "$T/symbols/libraries.txt.tmp"
  fi
done
sort -u "$T/symbols/libraries.txt.tmp" > "$T/symbols/libraries.txt"; rm -f "$T/symbols/libraries.txt.tmp"
# The assets: the app's own, and the MBR boot code from Debian's syslinux-common
rm -rf "$T/assets"; mkdir -p "$T/assets/boot"
cp -r "$B/src/main/assets/." "$T/assets/"
cp /usr/lib/syslinux/mbr/mbr.bin /usr/lib/syslinux/mbr/gptmbr.bin "$T/assets/boot/"
# Stand-ins for the two UEFI:NTFS assets (see the README): an empty 1 MiB FAT image and an empty
# 2 MiB NTFS image, made with Debian's mkfs.fat and mkntfs
mkdir -p "$T/assets/uefi"
/usr/sbin/mkfs.fat -C -n UEFI_NTFS "$T/assets/uefi/uefi-ntfs" 1024 >/dev/null
truncate -s 2M "$T/assets/ntfs"
/usr/sbin/mkntfs -q -F -f -s 512 -p 0 -H 255 -S 63 -L NTFS "$T/assets/ntfs" >/dev/null 2>&1
mkdir -p "$T/aapt-r"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -J "$T/aapt-r" --output-text-symbols "$T/symbols" \
  -M "$B/src/main/AndroidManifest.xml" -S "$B/src/main/res" "${ress[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -A "$T/assets" -F "$T/resources.ap_"
python3 "$B/tools/r-classes.py" "$T/symbols/R.txt" "$T/symbols/libraries.txt" "$GEN" unnamed com.torbera.data com.torbera.rufus
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<P
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.torbera.rufus
P
