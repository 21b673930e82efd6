#!/usr/bin/env bash
# Unpacks AARs, puts their classes on the build's classpath, runs Debian's aapt to make R.java
# (app + library packages) and the binary resources apk that Robolectric loads, and writes
# com/android/tools/test_config.properties for Robolectric.
# Usage: android-res.sh <basedir> <app-package> [<build dir>]
set -euo pipefail
BASE=$(cd "$1" && pwd); APP_PKG=$2
T=${3:-$BASE/target}
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AAPT=${AAPT:-aapt}
command -v "$AAPT" >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "missing $FRAMEWORK_RES: apt-get install android-framework-res" >&2; exit 1; }

MAIN_AARS=$(cat "$T/aar-main.txt" 2>/dev/null || true)
TEST_AARS=$(cat "$T/aar-test.txt" 2>/dev/null || true)
rm -rf "$T/aars" "$T/generated-sources/r" "$T/robolectric"
rm -rf "$T/test-aar-classes"
mkdir -p "$T/aars" "$T/classes" "$T/test-aar-classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r" "$T/robolectric"

RES_ARGS=(-S "$BASE/src/main/res")
[ -d "$BASE/src/main/assets" ] && RES_ARGS+=(-A "$BASE/src/main/assets")
EXTRA_PKGS=()
declare -A MAIN_SET=()

unpack() { # aar -> dir
  local aar=$1 d=$T/aars/$(basename "$1" .aar)
  mkdir -p "$d" && unzip -q -o "$aar" -d "$d"
  echo "$d"
}
extract_classes() { # dir dest
  local d=$1 dest=$2
  [ -f "$d/classes.jar" ] && unzip -qq -o "$d/classes.jar" -d "$dest"
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qq -o "$j" -d "$dest"; done
  rm -f "$dest/META-INF/MANIFEST.MF"
}

jetify() { # dir: a library built on the support libraries, rewritten to AndroidX (Jetify.java)
  local d=$1 P=$T/kotlin-plugins
  "${JAVA_HOME:+$JAVA_HOME/bin/}java" -cp "$P/asm.jar:$P/asm-commons.jar" "$BASE/scripts/Jetify.java" "$d/classes.jar" "$d/classes-x.jar"
  mv "$d/classes-x.jar" "$d/classes.jar"
}

IFS=':' read -r -a mains <<< "$MAIN_AARS"
for aar in "${mains[@]}"; do
  [ -n "$aar" ] || continue
  MAIN_SET[$aar]=1
  d=$(unpack "$aar")
  case $(basename "$aar") in album-*) jetify "$d";; esac
  extract_classes "$d" "$T/classes"
  [ -d "$d/res" ] && RES_ARGS+=(-S "$d/res")
  if [ -s "$d/R.txt" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && EXTRA_PKGS+=("$pkg")
  fi
done
IFS=':' read -r -a tests <<< "$TEST_AARS"
for aar in "${tests[@]}"; do
  [ -n "$aar" ] || continue
  [ -n "${MAIN_SET[$aar]:-}" ] && continue
  d=$(unpack "$aar")
  extract_classes "$d" "$T/test-aar-classes"
done

# aapt1 (Debian, v10) cannot read two things that newer AAPT2-era AARs contain in res/values:
#  <id name="x"/>  (aapt1 wants <item type="id" name="x"/>), and
#  <attr name="android:foo" format="..."/> inside declare-styleable ("already been defined").
find "$T/aars" -path '*/res/values*' -name '*.xml' -print0 | xargs -0 -r perl -0pi -e '
  s{<id\s+name="([^"]*)"\s*/>}{<item type="id" name="$1"/>}g;
  s{(<attr\b[^>]*?)\s+format="[^"]*"([^>]*name="android:[^"]*")}{$1$2}g;
  s{(<attr\b[^>]*name="android:[^"]*"[^>]*?)\s+format="[^"]*"}{$1}g;'

EXTRA=$(printf '%s\n' "${EXTRA_PKGS[@]}" | sort -u | paste -sd: -)
"$AAPT" package -f -m --auto-add-overlay --no-version-vectors \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -I "$FRAMEWORK_RES" \
  "${RES_ARGS[@]}" \
  -J "$T/generated-sources/r" \
  ${EXTRA:+--extra-packages "$EXTRA"} \
  -F "$T/robolectric/resources.ap_"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$T/robolectric/resources.ap_
android_custom_package=$APP_PKG
PROPS
echo "android-res: ${#mains[@]} main AARs, R for $APP_PKG + ${#EXTRA_PKGS[@]} library packages"
