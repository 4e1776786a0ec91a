#!/usr/bin/env bash
# Resource step: unpacks the AARs, puts each unpacked AAR's classes where the compilers and Robolectric see them,
# runs Debian's aapt over the app's res and every AAR's res (writing R for the app and each library
# and the resource APK), and writes Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
base=$PWD
target=${1:-$base/target}
mkdir -p "$target/aars" "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/aapt"
res=(-S src/main/res)
packages=()
for file in "$target"/aar-files/*.aar; do
  aar=$target/aars/$(basename "$file" .aar)
  [ -d "$aar" ] || unzip -qo "$file" -d "$aar"
  name=$(basename "$aar")
  out=$target/classes
  case $name in monitor-*|espresso-*) out=$target/test-classes ;; esac
  if [ -f "$aar/classes.jar" ]; then unzip -qo "$aar/classes.jar" -d "$out"; fi
  case $name in monitor-*|espresso-*) continue ;; esac
  if [ -d "$aar/res" ]; then res+=(-S "$aar/res"); fi
  if [ -s "$aar/R.txt" ]; then packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)"); fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$extra" \
  -J "$target/generated-sources/aapt" -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=jp.dranevia.android.production
PROPS
