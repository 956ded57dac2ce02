#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AAR dependencies and compiles the
# resources with Debian's aapt into R.java and target/resources.ap_ (see README).
set -euo pipefail
cd "$(dirname "$0")"
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/aars $T/classes $T/test-classes $T/generated-sources/r $T/generated-res/values

# Unpack each AAR once; its classes go where javac and the tests already look.
unpack() { # aar, classes folder
    local dir=$T/aars/$(basename "$1" .aar)
    [ -d "$dir" ] && return
    mkdir -p "$dir"
    unzip -qo "$1" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$2" -x 'META-INF/*'
    done
    [ -d "$dir/res" ] || return 0
    # aapt 1 reads neither <id name=…/> nor a format on android: attributes in styleables.
    find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i -E \
        -e 's#<id name="([^"]*)"( */)?>#<item type="id" name="\1"/>#g' \
        -e '/<declare-styleable/,/<\/declare-styleable>/ {
            s#(<attr name="android:[^"]*") format="[^"]*"#\1#g; s#<attr format="[^"]*" (name="android:)#<attr \1#g; }' {} +
}
MAIN_AARS=$(tr ':' '\n' < $T/aars-main.txt)
for aar in $MAIN_AARS; do unpack "$aar" $T/classes; done
for aar in $(tr ':' '\n' < $T/aars-test.txt); do
    grep -qxF "$aar" <<< "$MAIN_AARS" || unpack "$aar" $T/test-classes
done

# Every @id/… used anywhere is declared once, since material's layouts use ids before declaring them.
RES_DIRS=(src/main/res)
PACKAGES=com.welvevo.music
for aar in $MAIN_AARS; do
    dir=$T/aars/$(basename "$aar" .aar)
    [ -d "$dir/res" ] && RES_DIRS+=("$dir/res")
    pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)
    # R.java only for the libraries whose classes use their R
    if [ -d "$dir/res" ] && unzip -p "$dir/classes.jar" | grep -ac "${pkg//./\/}/R\\$" > /dev/null; then
        PACKAGES=$PACKAGES:$pkg
    fi
done
{
    echo '<?xml version="1.0" encoding="utf-8"?><resources>'
    grep -rhoE '@(\+)?id/[A-Za-z0-9_]+' "${RES_DIRS[@]}" | sed -E 's#@\+?id/##' | sort -u |
        sed 's#.*#<item type="id" name="&"/>#'
    echo '</resources>'
} > $T/generated-res/values/ids.xml

S_ARGS=()
for d in "${RES_DIRS[@]}" $T/generated-res; do S_ARGS+=(-S "$d"); done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${S_ARGS[@]}" -I $FRAMEWORK \
    -J $T/generated-sources/r --custom-package com.zalretra.audioeditor --extra-packages "$PACKAGES" \
    -F $T/resources.ap_

# Robolectric reads the compiled manifest and resources from here.
mkdir -p $T/test-classes/com/android/tools
echo "android_resource_apk=$(pwd)/$T/resources.ap_" > $T/test-classes/com/android/tools/test_config.properties
