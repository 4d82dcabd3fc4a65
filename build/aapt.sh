#!/usr/bin/env bash
# Android resources for the Maven build, with Debian's aapt: unpacks the aar files that Maven copied
# into target/aar, puts their classes beside the app's, makes R and the .ap_ (with the APK comment
# config appended), and tells Robolectric where they are. Usage: build/aapt.sh TARGET_DIR
set -euo pipefail
target=$1
root=$(cd "$(dirname "$0")/.." && pwd)
gen=$target/generated-sources/r
apk=$target/prinovex.ap_
mkdir -p "$gen" "$target/classes" "$target/test-classes/com/android/tools"
res_args=()
packages=()
for f in "$target"/aar/*.aar; do
    d=${f%.aar}
    rm -rf "$d"
    python3 -m zipfile -e "$f" "$d"
    python3 -m zipfile -e "$d/classes.jar" "$target/classes"
    if [ -n "$(find "$d/res" -type f 2>/dev/null | head -1)" ]; then
        # this aapt rejects the short form <id name="x"/>
        find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's|<id name="([^"]*)"[[:space:]]*/>|<item type="id" name="\1"/>|g' {} +
        res_args+=(-S "$d/res")
    fi
    if [ -s "$d/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
done
rm -f "$apk"
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${res_args[@]}" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -I /usr/share/android-framework-res/framework-res.apk \
    -J "$gen" -F "$apk"
# ParamsCache reads the zip comment: the JSON, then its length plus 2 as a little-endian short
python3 - "$apk" "$root/src/main/config/apk-comment.json" <<'PY'
import struct, sys, zipfile
data = open(sys.argv[2], 'rb').read().strip()
with zipfile.ZipFile(sys.argv[1], 'a') as apk:
    apk.comment = data + struct.pack('<H', len(data) + 2)
PY
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$apk
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_custom_package=com.prinovex.prinovex
PROPS
