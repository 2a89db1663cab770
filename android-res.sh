#!/bin/sh
# Unpacks each AAR given (its classes into target/classes, its res beside it) and has aapt
# make R.java and the resource apk from the app's res and the AARs' res.
set -e
gen=target/generated-sources/r
mkdir -p $gen target/aar target/classes
res=""
for aar in "$@"; do
    dir=target/aar/$(basename "$aar" .aar)
    rm -rf "$dir"
    unzip -qo "$aar" -d "$dir"
    unzip -qo "$dir/classes.jar" -d target/classes -x 'META-INF/*'
    if [ -d "$dir/res" ]; then res="$res -S $dir/res"; fi
done
aapt package -f -m -J $gen -M src/main/AndroidManifest.xml -S src/main/res $res --auto-add-overlay \
    --extra-packages android.support.v7.appcompat:android.support.compat \
    -I /usr/share/android-framework-res/framework-res.apk -F target/resources.ap_
