#!/usr/bin/env bash
# Unpacks the AAR dependencies (a JVM can't load an .aar) and generates R with aapt.
# Main AARs: classes into target/classes, res into aapt, package into --extra-packages.
# Test-only AARs (Robolectric's own): classes into target/test-aar-classes.
set -euo pipefail
framework=$1
base=$(cd "$(dirname "$0")/.." && pwd)
target=$base/target
work=$target/aars
rm -rf "$work" && mkdir -p "$work" "$target/classes" "$target/test-aar-classes" "$target/generated-sources/r"
unpack() { # zip dir
  if command -v unzip >/dev/null; then unzip -qo "$1" -d "$2"; else (cd "$2" && jar xf "$1"); fi
}
tr ':' '\n' < "$target/aars-main.txt" | sort -u > "$work/main.list"
tr ':' '\n' < "$target/aars-test.txt" | sort -u > "$work/test.list"
res=() packages=(cn.zalvino com.baidu.navisdk)
n=0
while read -r aar; do
  [ -n "$aar" ] || continue
  n=$((n + 1)); d=$work/$n; mkdir -p "$d"; unpack "$aar" "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$jar" ] && unpack "$jar" "$target/classes"; done
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res+=(-S "$d/res")
  if [ -s "$d/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done < "$work/main.list"
comm -13 "$work/main.list" "$work/test.list" | while read -r aar; do
  [ -n "$aar" ] || continue
  d=$work/t$(basename "$aar"); mkdir -p "$d"; unpack "$aar" "$d"
  [ -f "$d/classes.jar" ] && unpack "$d/classes.jar" "$target/test-aar-classes"
done
rm -rf "$target/classes/META-INF"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
  -S "$base/src/main/res" -S "$base/stubs/res" "${res[@]}" -A "$base/src/main/assets" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_" --extra-packages "$extra"
