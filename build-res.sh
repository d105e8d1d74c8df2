#!/usr/bin/env bash
# Links res/ with the AARs' resources through aapt: R classes for the app and each AAR package,
# the resource apk for Robolectric, and the AARs' classes unpacked onto the class path.
set -euo pipefail
cd "$(dirname "$0")"
t=target
mkdir -p $t/classes $t/generated-sources/r $t/test-classes
res=(); pkgs=()
for a in $t/aar/*.aar $t/aar/*.apklib; do [ -f "$a" ] || continue; rm -rf "${a%.*}"; unzip -qo "$a" -d "${a%.*}"; done
# An apklib ships Java sources instead of classes.jar: they are compiled with the app.
rm -rf $t/generated-sources/apklib; mkdir -p $t/generated-sources/apklib
for d in $t/aar/*/; do [ -d "$d/src" ] && cp -r "$d/src/." $t/generated-sources/apklib/; done
for d in $t/aar/*/; do
  [ -f "$d/classes.jar" ] && (cd $t/classes && unzip -qqo "../../$d/classes.jar" -x 'META-INF/*' 2>/dev/null)
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res"); pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
# Robolectric reads the assets from the resource apk, so they are packed into it.
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r -F $t/resources.ap_ \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
mkdir -p $t/test-classes/com/android/tools
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_merged_assets=%s\n' \
  "$PWD/src/main/AndroidManifest.xml" "$PWD/$t/resources.ap_" "$PWD/src/main/assets" > $t/test-classes/com/android/tools/test_config.properties
