#!/bin/bash
# Unpacks the AAR dependencies onto the class path and makes R classes and the resource apk with aapt.
# Usage: aapt.sh <project dir> <build dir>
set -euo pipefail
base=$1; out=$2
own=com.zoho.creator.ui.base:com.zoho.creator.ui.page:com.zoho.creator.ui.report.base:com.zoho.creator.ui.report.listreport:com.zoho.creator.ui.report.pivot
res=(-S "$base/src/main/res")
pkgs=()
mkdir -p "$out/aars" "$out/classes" "$out/generated-sources/r" "$out/test-classes/com/android/tools"
for aar in "$out"/aar-files/*.aar; do
    dir="$out/aars/$(basename "$aar" .aar)"
    if [ ! -f "$dir/.unpacked" ]; then
        rm -rf "$dir"; unzip -q -o "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -q -o "$jar" -d "$out/classes"
        done
        [ -f "$dir/res/values/values.xml" ] && sed -i -E 's#<id name="([^"]*)"( ?/>|></id>)#<item type="id" name="\1"/>#g' "$dir/res/values/values.xml"
        touch "$dir/.unpacked"
    fi
    [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res+=(-S "$dir/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
extra=$(IFS=:; echo "${pkgs[*]}"):$own
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" "${res[@]}" \
    --extra-packages "$extra" -I /usr/share/android-framework-res/framework-res.apk \
    -J "$out/generated-sources/r" -F "$out/resources.ap_"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=com.brinerio.emarketplace
PROPS
