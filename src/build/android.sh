#!/bin/bash
# Run by Maven before compiling: unpacks the Android libraries (AARs) that Maven copied to target/aars,
# puts their classes on the class paths, and makes R.java and the resource package with Debian's aapt,
# which Robolectric finds through com/android/tools/test_config.properties.
set -e
cd "$(dirname "$0")/../.."
rm -rf target/aar
mkdir -p target/aar target/classes target/test-classes/com/android/tools target/generated-sources/r
res=()
packages=()
for aar in target/aars/*.aar; do
    dir=target/aar/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    # Robolectric's own AARs (androidx.test) hold no resources and belong to the tests alone.
    if [[ $aar == */androidx.test.* ]]; then
        unzip -qo "$dir/classes.jar" -d target/test-classes
        continue
    fi
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -d target/classes; fi
    done
    if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r -F target/app.apk
cat > target/test-classes/com/android/tools/test_config.properties <<END
android_resource_apk=$PWD/target/app.apk
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=meme.Dame.tu.Cosita.button
END
