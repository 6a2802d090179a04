#!/usr/bin/env bash
# Build step run by Maven in generate-sources: puts the AAR libraries' classes on the classpath,
# compiles the resources with Debian's aapt into R.java and a resource APK, and tells Robolectric
# where they are.
set -euo pipefail
cd "$(dirname "$0")/.."
target=target
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/classes" "$target/aar" "$target/generated-sources/r" "$target/android" \
    "$target/test-classes/com/android/tools"

res_args=()
packages=()
for aar in "$target"/aar-files/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$target/aar/$name"
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes" -x META-INF/MANIFEST.MF
        done
        if [ -d "$dir/res" ]; then
            # What aapt v1 rejects: bare <id> tags, formats on android: attributes, @id references.
            find "$dir/res" -path '*/values*/*.xml' -exec perl -0pi -e \
                's#<id name="([^"]*)"\s*/>#<item type="id" name="$1"/>#g;
                 s#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="$1"#g;
                 s#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="$1"#g' {} +
            find "$dir/res" -path '*/layout*/*.xml' -exec sed -i 's#="@id/#="@+id/#g' {} +
        fi
    fi
    # Only material's classes are used: its resources need libraries it is built without.
    if [[ "$name" != material-* ]] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -I "$framework" --extra-packages "$extra" \
    -J "$target/generated-sources/r" -F "$target/android/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$PWD/$target/android/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.veltaria.android
PROPS
