#!/bin/sh
# Build step run by Maven (pom.xml, generate-sources): unpacks the AARs that Maven lists, puts their
# classes on the class paths, and runs Debian's aapt over the app's res and assets and the AARs' res.
# It writes R for the app, for every library package and for com.commonlib, the resource package
# that Robolectric loads, and the test_config.properties line that points Robolectric at it.
set -e
base=$(cd "$(dirname "$0")" && pwd)
target=$1
framework=$2
rm -rf "$target/aar" "$target/aar-test-classes" "$target/generated-sources/r"
mkdir -p "$target/aar" "$target/classes" "$target/aar-test-classes" "$target/generated-sources/r" \
    "$target/test-config/com/android/tools"
res="-S $base/src/main/res"
packages=com.commonlib
for aar in $(tr ':' ' ' < "$target/aars-all.txt"); do
    dir=$target/aar/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    classes=$target/aar-test-classes
    if grep -qF "$aar" "$target/aars-main.txt"; then
        classes=$target/classes
        if [ -d "$dir/res" ]; then
            # aapt 10 takes ids declared in values only as <item type="id" .../>.
            find "$dir/res" -path '*/values*' -name '*.xml' \
                -exec sed -i 's/<id name=\("[^"]*"\)[^>]*\/>/<item type="id" name=\1\/>/g' {} +
            res="$res -S $dir/res"
        fi
        packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)"
    fi
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -d "$classes"; fi
    done
done
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" $res -A "$base/src/main/assets" \
    -I "$framework" -J "$target/generated-sources/r" --extra-packages "$packages" -F "$target/resources.ap_"
echo "android_resource_apk=$target/resources.ap_" > "$target/test-config/com/android/tools/test_config.properties"
