#!/usr/bin/env bash
# Called by exec-maven-plugin in generate-sources.
#  1. explodes target/aar/main/*.aar -> target/aars/<name>/ and target/aar/test/*.aar -> target/test-aars/<name>/
#  2. compiles app res + the res/ of every main AAR with Debian's aapt (v1) against API-29 framework-res
#     into target/resources.ap_ and writes R.java for the app package and each AAR package (-> target/generated-sources/r)
# usage: aapt-r.sh <project.basedir> <project.build.directory> <R package>
# The manifest keeps the application id as its package; R goes to <R package> (--custom-package).
set -euo pipefail
BASE="$1"; OUT="$2"; APP_PKG="$3"
AAPT="${AAPT:-aapt}"
FRAMEWORK_RES="${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}"
JAR="${JAVA_HOME:+$JAVA_HOME/bin/}jar"

explode() { # <dir of .aar files> <dest parent>
  rm -rf "$2"; mkdir -p "$2"
  [ -d "$1" ] || return 0
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    d="$2/$(basename "$aar" .aar)"; mkdir -p "$d"
    (cd "$d" && "$JAR" xf "$aar")
  done
}
explode "$OUT/aar/main" "$OUT/aars"
explode "$OUT/aar/test" "$OUT/test-aars"

# AAR res/ is written for aapt2; make it digestible for aapt v1:
#  - <id name="x"/>                         -> <item type="id" name="x"/>
#  - <attr format=".." name="android:y"/>   -> <attr name="android:y"/>  (v1: 'Attribute "android:y" has already been defined')
find "$OUT/aars" -path '*/res/values*' -name '*.xml' -print0 | xargs -0 -r sed -i -E \
  -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
  -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
  -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g'

GEN="$OUT/generated-sources/r"
rm -rf "$GEN"; mkdir -p "$GEN"
lib_args=(); pkgs=()
for d in "$OUT"/aars/*/; do
  d="${d%/}"
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] || continue
  pkg="$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)"
  [ -n "$pkg" ] || { echo "no package in $d/AndroidManifest.xml" >&2; exit 1; }
  lib_args+=(-S "$d/res"); pkgs+=("$pkg")
done
extra="$(IFS=:; echo "${pkgs[*]}")"
assets=(); [ -d "$BASE/src/main/assets" ] && assets=(-A "$BASE/src/main/assets")

# aapt gets a copy of the manifest: package="" added if missing (AGP 'namespace' style), ${applicationId}
# substituted, and android: attributes unknown to the
# API-29 framework-res (e.g. usesPermissionFlags, dataExtractionRules) dropped -- aapt v1 would fail with
# "No resource identifier found for attribute 'X' in package 'android'". Robolectric reads the original.
mkdir -p "$OUT/aapt"
MANIFEST="$OUT/aapt/AndroidManifest.xml"
sed "s/\${applicationId}/$APP_PKG/g" "$BASE/src/main/AndroidManifest.xml" > "$MANIFEST"
grep -q 'package="' "$MANIFEST" || sed -i "0,/<manifest/s//<manifest package=\"$APP_PKG\"/" "$MANIFEST"
"$AAPT" dump resources "$FRAMEWORK_RES" | grep -o ' android:attr/[A-Za-z0-9_]*' | sed 's# android:attr/##' | sort -u > "$OUT/aapt/framework-attrs.txt"
for a in $(grep -o 'android:[A-Za-z0-9_]*=' "$MANIFEST" | sed 's/^android://; s/=$//' | sort -u); do
  grep -qx "$a" "$OUT/aapt/framework-attrs.txt" || { echo "aapt-r.sh: dropping android:$a from aapt's manifest copy" >&2; sed -i -E "s#[[:space:]]*android:$a=\"[^\"]*\"##g" "$MANIFEST"; }
done

set -x
"$AAPT" package -f -m --auto-add-overlay --no-version-vectors \
  -M "$MANIFEST" \
  -I "$FRAMEWORK_RES" \
  -S "$BASE/src/main/res" "${lib_args[@]}" \
  "${assets[@]}" \
  --custom-package "$APP_PKG" \
  --extra-packages "$extra" \
  -J "$GEN" \
  -F "$OUT/resources.ap_"
