#!/usr/bin/env bash
# Unpacks the AARs that Maven copied (target/aar/{main,test}) and puts their classes.jar (and libs/)
# on the class paths, generates R (for the app and, through --extra-packages, for every AAR that has
# resources) and the resource APK with Debian's aapt, then writes Robolectric's test_config.properties.
# Run by the Maven build (generate-sources):
#   android-resources.sh <basedir> <target dir> <classes dir> <test classes dir>
set -euo pipefail
base=$1
target=$2
classes=$3
test_classes=$4

# each AAR into a folder beside it; its jars' classes into the main or test output
unpack() {
  local aar=$1 into=$2 dir=${1%.aar}
  mkdir -p "$dir" "$into"
  (cd "$dir" && jar xf "$aar")
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] && (cd "$into" && jar xf "$jar" && rm -rf META-INF)
  done
  return 0
}
while IFS= read -r aar; do unpack "$aar" "$classes"; done < <(find "$target/aar/main" -name '*.aar')
while IFS= read -r aar; do unpack "$aar" "$test_classes"; done < <(find "$target/aar/test" -name '*.aar' 2>/dev/null)
framework=/usr/share/android-framework-res/framework-res.apk

res_args=(-S "$base/src/main/res")
packages=()
while IFS= read -r manifest; do
  dir=$(dirname "$manifest")
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] || continue
  res_args+=(-S "$dir/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$manifest" | head -n 1)")
done < <(find "$target/aar/main" -name AndroidManifest.xml | sort)

assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")

mkdir -p "$target/generated-sources/r"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" "${res_args[@]}" "${assets[@]}" \
  -I "$framework" \
  -J "$target/generated-sources/r" \
  --extra-packages "$extra" \
  -F "$target/resources.ap_"
# the app's Manifest class (its C2D_MESSAGE permission) is given in src/main/java: build that one copy
rm -f "$target/generated-sources/r/com/weldenex/alnenix/Manifest.java"

config="$target/test-classes/com/android/tools"
mkdir -p "$config"
cat > "$config/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_merged_assets=$base/src/main/assets
android_custom_package=com.weldenex.alnenix
EOF
