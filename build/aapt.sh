#!/usr/bin/env bash
# Unpacks the AARs that Maven copied, puts their classes on the class path (target/classes,
# target/test-aar-classes) and links the app's resources with theirs in one aapt call, which writes
# R.java for the app and every library package and the resource apk that Robolectric loads.
# Usage: aapt.sh <aar dir> <R source dir> <target dir>
set -euo pipefail
aars=$1 gen=$2 target=$3
base=$(cd "$(dirname "$0")/.." && pwd)
# Their res clashes with androidx core's or uses <id> tags Debian's aapt rejects; their R still comes from --extra-packages.
skip_res="com.android.support.support-compat androidx.lifecycle.lifecycle-runtime androidx.lifecycle.lifecycle-viewmodel androidx.savedstate.savedstate"
extra="android.support.compat:androidx.lifecycle.runtime:androidx.lifecycle.viewmodel:androidx.savedstate"
res_args=()
unpack() { # <scope dir> <classes dir>
  mkdir -p "$2"
  for aar in "$aars/$1"/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$aars/x/$name"
    if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
      rm -rf "$dir"; mkdir -p "$dir"; unzip -q -o "$aar" -d "$dir"
      for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] || continue
        unzip -q -o "$jar" -d "$2" -x 'META-INF/*' 'module-info.class' || [ $? = 11 ] # 11: nothing to exclude
      done
    fi
  done
}
unpack main "$target/classes"
unpack test "$target/test-aar-classes"
for aar in "$aars"/main/*.aar; do
  name=$(basename "$aar" .aar); dir="$aars/x/$name"
  pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  extra="$extra:$pkg"
  case " $skip_res " in *" ${name%-*} "*) continue;; esac
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res_args+=(-S "$dir/res"); fi
done
# The app's assets, with those that the AMap 2D jar reads through the AssetManager.
rm -rf "$target/assets"; mkdir -p "$target/assets"
[ -d "$base/src/main/assets" ] && cp -r "$base/src/main/assets/." "$target/assets/"
amap=$(find "$HOME/.m2/repository/com/amap/api/map2d" -name 'map2d-*.jar' | head -1)
unzip -q -o "$amap" 'assets/*' -d "$target/amap" && cp -r "$target/amap/assets/." "$target/assets/"
mkdir -p "$gen"
aapt package -f -m -J "$gen" -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
  -A "$target/assets" --auto-add-overlay --extra-packages "$extra" \
  -I /usr/share/android-framework-res/framework-res.apk -F "$target/resources.ap_"
