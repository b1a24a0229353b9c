#!/usr/bin/env bash
# Runs in Maven's generate-sources phase, after the AARs are copied to target/aar-files/ (the tests' own
# AARs to target/aar-test-files/, whose classes go to target/test-classes).
# - puts each AAR's classes.jar (and its libs/*.jar) on the class path, by unpacking them into target/classes;
# - makes R with Debian's aapt for the app, its modules and every library package that has resources;
# - writes the resource package and test_config.properties that Robolectric loads in its binary mode.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/aar $T/classes $T/generated-sources/r $T/test-classes/com/android/tools $T/android

# packages whose R the first commit holds itself
OWN_R="android.support.transition"
MODULES="com.lanlaria.base com.lanlaria.composer com.lanlaria.hcontactlist com.galbevio.callcontrols"

for aar in $T/aar-files/*.aar; do
  dir=$T/aar/$(basename "$aar" .aar)
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then rm -rf "$dir"; unzip -qo "$aar" -d "$dir"; fi
done

for aar in $T/aar-test-files/*.aar; do
  [ -f "$aar" ] || continue
  mkdir -p $T/test-classes
  unzip -qo -p "$aar" classes.jar > $T/aar-test.jar && unzip -qo $T/aar-test.jar -x 'META-INF/*' -d $T/test-classes
done

res_args=()
packages="$MODULES"
for dir in $T/aar/*/; do
  for jar in "$dir"classes.jar "$dir"libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -x 'META-INF/*' -d $T/classes
  done
  if [ -d "${dir}res" ] && [ -n "$(ls -A "${dir}res")" ]; then
    res_args+=(-S "${dir}res")
    pkg=$(grep -o 'package="[^"]*"' "${dir}AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    case " $OWN_R " in *" $pkg "*) ;; *) packages="$packages $pkg" ;; esac
  fi
done

# the app's assets and every AAR's, merged into one folder for aapt and Robolectric
rm -rf $T/android/assets && mkdir -p $T/android/assets
for dir in $T/aar/*/assets src/main/assets; do
  [ -d "$dir" ] && cp -r "$dir"/. $T/android/assets/
done
assets=(-A $T/android/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" "${assets[@]}" \
  -I $FRAMEWORK -J $T/generated-sources/r \
  --extra-packages "$(echo $packages | tr ' ' ':')" \
  -F $T/android/resources.ap_

cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/android/resources.ap_
android_merged_assets=$PWD/$T/android/assets
android_custom_package=com.lanlaria
PROPS
