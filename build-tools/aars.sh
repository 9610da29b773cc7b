#!/usr/bin/env bash
# Build step run by Maven at generate-sources: unpacks the AAR libraries onto the class path, makes R with
# Debian's aapt (for the app and every AAR package), the resources apk Robolectric reads, and BuildConfig.
# Usage: bash build-tools/aars.sh <build dir> <framework-res.apk> <versionName>
set -euo pipefail
T="$1"; FRAMEWORK="$2"; VERSION="$3"
U=$T/aar-unpacked
mkdir -p $T/classes $T/test-classes $U $T/generated-sources/r

unpack() { # aar, class output dir
  local aar="$1" out="$2" dir="$U/$(basename "$1" .aar)"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"; unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$out" -x 'META-INF/*'
    for j in "$dir"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$out" -x 'META-INF/*'; done
    if [ -d "$dir/res" ]; then # aapt 1 does not read three aapt2-only forms
      find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g; s#(<attr name="android:[^"]+")[[:space:]]+format="[^"]*"#\1#g; s#<attr format="[^"]*" (name="android:[^"]+")#<attr \1#g' {} +
      find "$dir/res" -path '*/layout*/*.xml' -exec sed -i -E 's#"@id/#"@+id/#g' {} +
    fi
  fi
  return 0
}
for a in $T/aars/*.aar; do unpack "$a" $T/classes; done
for a in $T/test-aars/*.aar; do [ -f "$T/aars/$(basename "$a")" ] || unpack "$a" $T/test-classes; done

RES=(); PKGS=()
for a in $T/aars/*.aar; do
  dir="$U/$(basename "$a" .aar)"
  pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$pkg" ] && PKGS+=("$pkg")
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && RES+=(-S "$dir/res")
done
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | grep -vx 'com.gartebex.client.millenium' | paste -sd: -)

rm -rf $T/generated-sources/r; mkdir -p $T/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" \
  -I "$FRAMEWORK" -J $T/generated-sources/r --extra-packages "$EXTRA" -F $T/resources.ap_

B=$T/generated-sources/r/com/gartebex/client/millenium/BuildConfig.java
cat > $B <<JAVA
package com.gartebex.client.millenium;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.gartebex.client.millenium";
    public static final String VERSION_NAME = "$VERSION";
    public static final int VERSION_CODE = 1;
    public static final double DEFAULT_OSM_MAP_ZOOM = 16.0;
    public static final double MIN_ZOOM_LEVEL_OSM = 4.0;
    public static final double MAX_ZOOM_LEVEL_OSM = 19.0;
}
JAVA
javac -nowarn -d $T/classes $(find $T/generated-sources/r -name '*.java')
