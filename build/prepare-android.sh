#!/usr/bin/env bash
# Build step run by maven-antrun-plugin at generate-sources:
# unpacks the AARs' classes onto the class paths and makes R with Debian's aapt.
# It also builds the native stand-ins in stubs/native (one lib<name>.so per C file) into
# target/native, which the tests find through LD_LIBRARY_PATH.
# Arguments: project dir, build dir, framework-res.apk, Java home.
set -euo pipefail
base=$1; target=$2; framework=$3; javahome=$4
mkdir -p "$target/classes" "$target/test-classes" "$target/generated-sources/r"

unpack() {   # $1 = folder of AARs, $2 = classes folder
  [ -d "$1" ] || return 0
  find "$1" -name '*.aar' | sort | while read -r aar; do
    dir=${aar%.aar}
    if [ ! -d "$dir" ]; then
      mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    fi
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$2" -x 'META-INF/*' || [ $? -eq 11 ]; fi
    done
  done
}
unpack "$target/aars/main" "$target/classes"
unpack "$target/aars/test" "$target/test-classes"

res_args=()
packages="com.dravevo.core:io.rong.sight:io.rong.imkit:org.xwalk.core:android.support.design"
while read -r manifest; do
  dir=$(dirname "$manifest")
  if [ -d "$dir/res" ]; then res_args+=(-S "$dir/res"); fi
  pkg=$(grep -oE 'package="[^"]+"' "$manifest" | head -1 | sed -E 's/package="([^"]+)"/\1/')
  if [ -n "$pkg" ]; then packages="$packages:$pkg"; fi
done < <(find "$target/aars/main" -mindepth 2 -name AndroidManifest.xml | sort)

# The app's id differs from its R package, as a Gradle applicationId would.
aapt package -f -m --auto-add-overlay \
  --rename-manifest-package com.dravevo.enterplorer.yili \
  -M "$base/src/main/AndroidManifest.xml" \
  -I "$framework" \
  -S "$base/src/main/res" "${res_args[@]}" \
  -A "$base/src/main/assets" \
  -J "$target/generated-sources/r" \
  -F "$target/resources.ap_" \
  --extra-packages "$packages"

mkdir -p "$target/native"
for c in "$base"/stubs/native/*.c; do
  [ -f "$c" ] || continue
  lib="$target/native/lib$(basename "$c" .c).so"
  if [ ! -f "$lib" ] || [ "$c" -nt "$lib" ]; then
    gcc -shared -fPIC -O2 -I"$javahome/include" -I"$javahome/include/linux" -o "$lib" "$c"
  fi
done
