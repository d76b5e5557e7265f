#!/usr/bin/env bash
# Called by pom.xml (generate-sources): unpacks the AARs' classes, runs aapt over the app's and the libraries'
# resources into R.java and a resources apk, and writes Robolectric's test_config.properties.
set -euo pipefail
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar-classes $T/aar-test-classes $T/aar-res $T/generated-sources/r
mkdir -p $T/aar-classes $T/aar-test-classes $T/aar-res $T/generated-sources/r $T/test-classes/com/android/tools

unpack() { # aar, classes dir
    local n; n=$(basename "$1" .aar); local d=$T/aar-res/$n
    mkdir -p "$d" && unzip -qo "$1" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && { unzip -qo "$j" -d "$2" || [ $? -eq 1 ]; }; done  # 1: warning (empty jar)
    return 0
}
res_args=(); packages=()
for aar in $T/aar/main/*.aar; do
    unpack "$aar" $T/aar-classes
    d=$T/aar-res/$(basename "$aar" .aar)
    [ -d "$d/res" ] && res_args+=(-S "$d/res")
    if [ -s "$d/R.txt" ]; then packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"); fi
done
for aar in $T/aar/test/*.aar; do
    [ -f "$T/aar/main/$(basename "$aar")" ] || unpack "$aar" $T/aar-test-classes
done
# androidx lifecycle/arch classes, renamed to android.arch by the jarjar task that follows
for aar in $T/arch/*.aar; do unzip -qo "$aar" classes.jar -d "$T/arch/x" && mv "$T/arch/x/classes.jar" "$T/arch/$(basename "$aar" .aar).jar"; done
rm -rf $T/arch/*.aar $T/arch/x

aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -I $FRAMEWORK --extra-packages "$(IFS=:; echo "${packages[*]}")" -J $T/generated-sources/r -F $T/resources.ap_

cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.sytenia.kehouxing
P
