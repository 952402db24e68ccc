#!/usr/bin/env bash
# Prepares what Maven can't: fetches the AndroidX/Material/konfetti/Firebase aars (tools/android-libs.pom.xml),
# puts their classes into .android/android-libs.jar, patches copies of their resources for Debian's aapt 1, and runs
# aapt on src/main/res with them: every R class goes into .android/android-r.jar, the binary resources into
# .android/resources.ap_ (read by Robolectric).
set -euo pipefail
cd "$(dirname "$0")/.."
out=.android
exec 9>"$out.lock"
flock 9

framework=/usr/share/android-framework-res/framework-res.apk
# R packages this tree imports besides the manifest's own.
app_r_packages="com.zenrolio.foundation.android:com.zenrolio.foundation.android.userinteraction:ratingcore"
app_r_packages="$app_r_packages:com.zenrolio.foundation.advertising.inhouse:com.zenrolio.foundation.advertising.applovin"

stamp=$(sha1sum tools/android-libs.pom.xml tools/prepare.sh | sha1sum | cut -c1-40)
if [ "$(cat $out/libs.stamp 2>/dev/null)" != "$stamp" ]; then
  rm -rf $out/libs $out/classes $out/res $out/packages
  mvn -q -B -f tools/android-libs.pom.xml dependency:copy-dependencies -DoutputDirectory="$PWD/$out/libs"
  mkdir -p $out/classes $out/res
  : > $out/packages
  for lib in $out/libs/*; do
    name=$(basename "${lib%.*}")
    case "$lib" in
      *.jar) unzip -qq -o "$lib" -x 'META-INF/MANIFEST.MF' -d $out/classes ;;
      *.aar)
        tmp=$out/aar/$name
        rm -rf "$tmp" && mkdir -p "$tmp" && unzip -q -o "$lib" -d "$tmp"
        [ -f "$tmp/classes.jar" ] && unzip -qq -o "$tmp/classes.jar" -d $out/classes
        grep -o 'package="[^"]*"' "$tmp/AndroidManifest.xml" | head -1 | cut -d'"' -f2 >> $out/packages
        if [ -n "$(find "$tmp/res" -name '*.xml' -o -name '*.png' 2>/dev/null | head -1)" ]; then
          cp -r "$tmp/res" "$out/res/$name"
        fi ;;
    esac
  done
  rm -rf $out/aar
  # aapt 1 knows the API 29 framework and none of aapt2's shorthands: patch the copies.
  find $out/res -name '*.xml' -print0 | xargs -0 sed -i -E \
    -e 's|<attr name="android:lStar"/>|<attr name="android_lStar" format="float"/>|g' \
    -e 's| android:lStar="[^"]*"||g' \
    -e 's|<attr format="[^"]*" name="(android:[^"]*)"/>|<attr name="\1"/>|g' \
    -e 's|<id name="([^"]*)"/>|<item type="id" name="\1"/>|g'
  find $out/res -path '*/layout*/*.xml' -print0 | xargs -0 sed -i -e 's|"@id/|"@+id/|g'
  rm -f $out/android-libs.jar
  jar cf $out/android-libs.jar -C $out/classes .
  rm -rf $out/classes
  echo "$stamp" > $out/libs.stamp
fi

rm -rf $out/rgen && mkdir -p $out/rgen
res_args=()
[ -d src/main/res ] && res_args+=(-S src/main/res)
for d in $out/res/*; do res_args+=(-S "$d"); done
lib_packages=$(sort -u $out/packages | paste -sd: -)
aapt package -f -m -M src/main/AndroidManifest.xml "${res_args[@]}" --auto-add-overlay -I "$framework" \
  --non-constant-id -J $out/rgen -F $out/resources.ap_ --extra-packages "$lib_packages:$app_r_packages"
# Ids are not constants (--non-constant-id), so no compiled class keeps an old id when resources change.
find $out/rgen -name R.java > $out/rgen/sources
mkdir -p $out/rgen/classes
javac -nowarn -d $out/rgen/classes @$out/rgen/sources
jar cf $out/android-r.jar -C $out/rgen/classes .
rm -rf $out/rgen
