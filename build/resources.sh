#!/usr/bin/env bash
# Unpacks the AAR dependencies onto the class path and makes R (app and every AAR package) with Debian's aapt.
# Usage: resources.sh <maven build directory>
set -euo pipefail
T=$1
BASE=$(cd "$(dirname "$0")/.." && pwd)
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/aar" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"
res_args=() ; packages=()
for aar in "$T"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$T/aar/$name"
    if [ ! -f "$dir/.done" ]; then
        rm -rf "$dir"; mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -q -o "$jar" -d "$T/classes" -x 'META-INF/*' 2>/dev/null
        done
        # framework-res.apk (API 29) lacks android:lStar: androidx.core declares it as a local attr instead.
        if [[ $name == core-1.* ]]; then
            sed -i 's|<attr name="android:lStar"/>|<attr name="android_lStar" format="float"/>|g' "$dir"/res/values/values.xml
        fi
        # aapt reads ids only in their <item type="id"> form.
        find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i 's|<id name="\([^"]*\)"[ ]*/>|<item type="id" name="\1"/>|g' {} + 2>/dev/null || true
        touch "$dir/.done"
    fi
    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -J "$T/generated-sources/r" \
    -M "$BASE/src/main/AndroidManifest.xml" -S "$BASE/src/main/res" "${res_args[@]}" \
    -I "$FRAMEWORK" --extra-packages "$extra" -F "$T/resources.ap_"
# The app keeps its own Manifest class; aapt's copy would clash with it.
rm -f "$T/generated-sources/r/com/dallavel/interracial/Manifest.java"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/resources.ap_
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_custom_package=com.dallavel.interracial
PROPS
