#!/bin/sh
# Run by Maven (antrun, generate-sources) with every resolved AAR; needs only Debian's aapt + android-framework-res.
# Unpacks the AARs into target/aar/, puts their classes in target/classes, compiles src/main/res + every AAR's res
# into R classes (app packages + each library package that has resources) and target/app.ap_, and tells Robolectric.
set -eu
t=$PWD/target
a=$t/aar
rm -rf "$a" "$t/r" && mkdir -p "$a" "$t/r" "$t/classes" "$t/test-classes/com/android/tools"
for f in "$@"; do unzip -qo "$f" -d "$a/$(basename "$f" .aar)"; done
for j in "$a"/*/classes.jar "$a"/*/libs/*.jar; do [ ! -f "$j" ] || unzip -qo "$j" -d "$t/classes"; done
# AAR res is made for aapt2; aapt v1 wants <item type="id">, no format on android: attrs, @+id on forward references.
# API 29 has no android:lStar (core >= 1.7): an app attr named android_lStar keeps the R field core reads, never set
sed -i -e 's/<id /<item type="id" /g' -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' \
  -e 's/<attr name="android:lStar"/<attr format="float" name="android_lStar"/' "$a"/*/res/values*/*.xml
sed -i 's/"@id\//"@+id\//g' "$a"/*/res/[!v]*/*.xml
pkgs=$(for d in "$a"/*; do [ -f "$d/R.txt" ] && [ ! -s "$d/R.txt" ] || sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml"; done)
# The app's code names R in these packages too: each gets the same ids.
app=com.zalrodor.provider:payment.screen:app.payment.ui:com.zalrodor.provider.mpg
aapt package -f -m --auto-add-overlay -I /usr/share/android-framework-res/framework-res.apk -M src/main/AndroidManifest.xml \
  -S src/main/res $(printf ' -S %s' "$a"/*/res) --extra-packages "$app:$(echo $pkgs | tr ' ' :)" -J "$t/r" -F "$t/app.ap_"
javac -nowarn -d "$t/classes" $(find "$t/r" -name R.java)
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' "$PWD/src/main/AndroidManifest.xml" "$t/app.ap_" > "$t/test-classes/com/android/tools/test_config.properties"
