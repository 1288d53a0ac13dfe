#!/usr/bin/env bash
# Unpacks the support library's AARs (copied to target/aars by maven-dependency-plugin): their
# classes go to target/classes, their res into aapt's link, which writes R.java for the app and
# each library package, and the resource table Robolectric loads.
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
out=$target/aar-unpacked gen=$target/generated-sources/r
mkdir -p "$out" "$gen" "$target/classes"
res=() packages=()
# appcompat first: its resources take precedence over the other libraries'
for aar in $(ls "$target"/aars/*appcompat*.aar; ls "$target"/aars/*.aar | grep -v appcompat); do
  dir=$out/$(basename "$aar" .aar)
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && (cd "$dir" && jar xf "$aar")
    for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$j" ] && (cd "$target/classes" && jar xf "$j")
    done
    rm -rf "$target/classes/META-INF"
  fi
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$gen" -F "$target/resources.ap_" --extra-packages "$extra"
