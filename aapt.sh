#!/usr/bin/env bash
# Builds the app's R classes and resource apk with Debian's aapt: unpacks each AAR, puts its classes.jar
# onto the class path (target/classes), hands each AAR's res/ to aapt beside the app's own, and
# writes the test_config.properties through which Robolectric finds the apk and the manifest.
set -e
cd "$(dirname "$0")"
framework="$1"
out=target
mkdir -p "$out/classes/com/android/tools" "$out/generated-sources/r"
res=(-S src/main/res)
packages=()
for file in "$out"/aar/*.aar; do
    aar="${file%.aar}"
    mkdir -p "$aar" && (cd "$aar" && jar xf "../$(basename "$file")")
    if [ -f "$aar/classes.jar" ]; then
        (cd "$out/classes" && jar xf "../../$aar/classes.jar")
    fi
    if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
        res+=(-S "$aar/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
    -I "$framework" -J "$out/generated-sources/r" -F "$out/resources.ap_" \
    ${extra:+--extra-packages "$extra"}
cat > "$out/classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$out/resources.ap_
android_custom_package=com.example.pandian.designschoolbus
PROPS
