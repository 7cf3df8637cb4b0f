#!/bin/bash
# Unpacks the AARs that Maven copied into BUILD/aars, puts their classes on the class path
# (BUILD/classes, BUILD/test-classes) and runs Debian's aapt over the app's and the AARs'
# resources: R classes into BUILD/generated-sources/r, packed resources into BUILD/resources.ap_.
# Usage: build/resources.sh BUILD [RDIR] (RDIR: where R goes, by default BUILD/generated-sources/r)
set -e
B="$1"; R="${2:-$B/generated-sources/r}"
P="$(cd "$(dirname "$0")/.." && pwd)"
mkdir -p "$B/aar" "$B/classes" "$B/test-classes" "$R"
uz() { unzip -q -o "$@" || [ $? -eq 11 ]; }
unpack() { # $1 = folder of aars, $2 = class output
  for a in "$1"/*.aar; do
    [ -e "$a" ] || continue
    d="$B/aar/$(basename "$a" .aar)"
    if [ ! -f "$d/.done" ] || [ ! -f "$2/.aars" ]; then
      mkdir -p "$d" && uz "$a" -d "$d"
      if [ -f "$d/classes.jar" ]; then uz "$d/classes.jar" -d "$2" -x 'META-INF/*'; fi
      for j in "$d"/libs/*.jar; do if [ -e "$j" ]; then uz "$j" -d "$2" -x 'META-INF/*'; fi; done
      touch "$d/.done"
    fi
  done
}
unpack "$B/aars/main" "$B/classes"; touch "$B/classes/.aars"
unpack "$B/aars/test" "$B/test-classes"; touch "$B/test-classes/.aars"
stamp="$B/aapt.stamp"
if [ -f "$stamp" ] && [ -f "$R/com/dalrirex/minecrafthouses/R.java" ] && [ -z "$(find "$P/src/main/res" "$P/src/main/assets" "$P/src/main/AndroidManifest.xml" -newer "$stamp" 2>/dev/null | head -1)" ]; then
  exit 0
fi
python3 "$P/build/fixres.py" "$B/aar" "$P/src/main/res" "$B/res-fixed"
args=(); pkgs=()
for d in "$B"/res-fixed/*/; do
  args+=(-S "$d")
done
for d in "$B"/aar/*/; do
  if [ -d "$d/res" ] && [ -s "$d/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
assets=(); [ -d "$P/src/main/assets" ] && assets=(-A "$P/src/main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$P/src/main/AndroidManifest.xml" \
  -S "$P/src/main/res" "${args[@]}" "${assets[@]}" -I /usr/share/android-framework-res/framework-res.apk \
  -J "$R" --extra-packages "$extra" -F "$B/resources.ap_"
touch "$stamp"
