#!/usr/bin/env bash
# Android steps that Maven has no plugin for here: unpacks the AARs that the dependency plugin
# copied to target/aar, puts their classes on the class path (main ones in target/classes,
# test-only ones in target/aar/test-classes) and runs Debian's aapt over the app's and the
# libraries' res/: R for the app and for the library packages whose classes use their own R,
# and the resource APK that Robolectric reads (test_config.properties).
set -euo pipefail
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
res=()
unpack() { # aar, folder its classes go to
    local d=$T/aar/unpacked/$(basename "$1" .aar)
    rm -rf "$d" && mkdir -p "$d" "$2"
    unzip -qo "$1" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$2"
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res+=(-S "$d/res"); fi
}
for aar in $T/aar/main/*.aar; do unpack "$aar" $T/classes; done
for aar in $T/aar/test/*.aar; do unpack "$aar" $T/aar/test-classes; done
mkdir -p $T/generated-sources/r
aapt package -f -m --auto-add-overlay \
    --extra-packages android.support.v7.appcompat:com.skyfishjy.library \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I $FRAMEWORK -J $T/generated-sources/r -F $T/inquire-res.apk
