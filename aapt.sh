#!/bin/bash
set -e; shopt -s nullglob
cd "$(dirname "$0")"
T=target; A=$T/aars
for a in $A/*.aar; do d=${a%.aar}; rm -rf $d; unzip -qo $a -d $d; [ -f $d/classes.jar ] && unzip -qo $d/classes.jar -d $T/classes -x 'META-INF/MANIFEST.MF'; done
S=""; P=""
for d in $A/*/; do
  [ -f $d/AndroidManifest.xml ] || continue
  if [ -d $d/res ]; then
    for f in $d/res/values*/*.xml; do sed -i -E 's#<id name="#<item type="id" name="#g; s#<attr format="[^"]*" name="android:#<attr name="android:#g' $f; done
    S="$S -S $d/res"
  fi
  P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)"
done
mkdir -p $T/generated-sources/r $T/test-classes/com/android/tools
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets $S \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages ${P#:}:com.tordevio.core:com.tordevio.ss
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=pkg.com.master.ae.safevpn
P
# test-only AARs (androidx.test:monitor for Robolectric)
mkdir -p $T/test-aars
for a in ~/.m2/repository/androidx/test/monitor/*/monitor-*.aar; do unzip -qo $a classes.jar -d $T/test-aars && unzip -qo $T/test-aars/classes.jar -d $T/test-classes -x 'META-INF/*'; done
