#!/bin/bash
# Unpacks the AARs that maven-dependency-plugin copied to target/aars and runs Debian's aapt to make
# the R classes and the resources apk that Robolectric loads (see README).
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/aar $T/classes $T/test-classes $T/generated-sources/r $T/android

unpack() { # aar, class output folder, unpack folder
  local name dir
  name=$(basename "$1" .aar)
  dir=$3/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    unzip -q -o "$1" -d "$dir"
  fi
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qq -o "$jar" -d "$2"
  done
  rm -rf "$2/META-INF"
  return 0
}

for aar in $T/aars/compile/*.aar; do unpack "$aar" $T/classes $T/aar; done
for aar in $T/aars/test/*.aar; do [ -f "$aar" ] && unpack "$aar" $T/test-classes $T/aar-test; done

# The app's resources win, then design's, then appcompat's, then the rest.
res=(-S src/main/res)
for lib in com.android.support.design com.android.support.appcompat-v7; do
  for d in $T/aar/$lib-*/res; do [ -d "$d" ] && res+=(-S "$d"); done
done
pkgs=()
for dir in $T/aar/*; do
  case "$(basename "$dir")" in com.android.support.design-*|com.android.support.appcompat-v7-*) ;;
    *) [ -d "$dir/res" ] && res+=(-S "$dir/res") ;; esac
  if [ -f "$dir/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")

aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r \
  -F $T/android/resources.ap_ "${res[@]}" --extra-packages "$extra"

mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/android/resources.ap_
android_custom_package=com.brarotro.qwnw
PROPS
