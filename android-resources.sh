#!/bin/bash
# Does here what the Android Gradle plugin does: puts each AAR's classes on Maven's class paths,
# compiles src/main/res with the AARs' resources into the resource APK that Robolectric reads, makes
# the libraries' R classes, and writes Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")"
T=$PWD/target
rm -rf "$T/aar" "$T/generated-sources/r" "$T/manifest"
mkdir -p "$T/aar" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r" "$T/manifest/aapt" "$T/manifest/test"
res=()
pkgs=()
for aar in "$T"/aar-all/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$T/aar/$name"
    unzip -qo "$aar" -d "$dir"
    # Test-only libraries go to the test class path.
    out="$T/test-classes"
    [ -f "$T/aar-main/$name.aar" ] && out="$T/classes"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
    done
    if [ -d "$dir/res" ]; then
        # aapt knows framework resources up to API 29 only.
        find "$dir/res" -maxdepth 1 -type d -regex '.*-v\(3[0-9]\|[4-9][0-9]\)\(-.*\)?' -exec rm -rf {} +
        find "$dir/res" -name '*.xml' -exec sed -i -e 's/<id name="\([^"]*\)"\/>/<item type="id" name="\1"\/>/g' \
            -e '/<attr name="android:lStar"\/>/d' {} +
        res+=(-S "$dir/res")
    fi
    if [ -s "$dir/R.txt" ]; then
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
# As Gradle merges ui-test-manifest into a debug build, the manifest the tests read declares
# ComponentActivity, the activity that Compose tests host their content in.
sed -e 's#</application>#    <activity android:name="androidx.activity.ComponentActivity" android:exported="true"/>\n    </application>#' \
    src/main/AndroidManifest.xml > "$T/manifest/test/AndroidManifest.xml"
# aapt rejects manifest attributes newer than API 29.
sed -e 's/ android:dataExtractionRules="[^"]*"//' "$T/manifest/test/AndroidManifest.xml" > "$T/manifest/aapt/AndroidManifest.xml"
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$T/manifest/aapt/AndroidManifest.xml" \
    -S src/main/res "${res[@]}" -I /usr/share/android-framework-res/framework-res.apk \
    -J "$T/generated-sources/r" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F "$T/resources.ap_"
# The app's own R is the hand-written one in src/main/java, whose ids res/values/public.xml pins.
rm "$T/generated-sources/r/com/braretia/os/R.java"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$T/manifest/test/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.braretia.os
PROPS
