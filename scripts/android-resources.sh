#!/bin/bash
# Unpacks the AARs that Maven copied (target/aar/main, target/aar/test), puts their classes on the
# class path (target/classes, test-only ones in target/test-classes) and runs Debian's aapt once
# over the app's res and every AAR's res: R classes and the resource apk that Robolectric reads.
set -e
build=$1
framework=$2
base=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$build/classes" "$build/test-classes" "$build/generated-sources/r" "$build/android"
res_args=()
packages=()
unpack() { # $1: aar folder, $2: class folder
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    if [ "$1" = "$build/aar/test" ] && [ -e "$build/aar/main/$name.aar" ]; then continue; fi
    dir="$build/aar/unpacked/$name"
    mkdir -p "$dir" && (cd "$dir" && jar xf "$aar")
    for j in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -e "$j" ] && (cd "$2" && jar xf "$j")
    done
    rm -rf "$2/META-INF"
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' {} +
      res_args+=(-S "$dir/res")
      packages+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
  done
}
unpack "$build/aar/main" "$build/classes"
unpack "$build/aar/test" "$build/test-classes"
extra=$(IFS=:; echo "${packages[*]}")
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
  -S "$base/src/main/res" "${res_args[@]}" "${assets[@]}" --extra-packages "$extra" \
  -J "$build/generated-sources/r" -F "$build/android/resources.ap_"
