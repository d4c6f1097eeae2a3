#!/usr/bin/env bash
# Called by Maven (generate-sources) after maven-dependency-plugin copied every
# .aar dependency (all scopes, transitive) to target/aar.
#  1. explodes each aar, unzips its classes.jar and libs/*.jar into target/classes
#  2. runs Debian's aapt once over the app res + every aar res dir:
#     R.java for the app and every library package -> target/generated-sources/r
#     binary resources apk -> target/android/resources.ap_
#  3. writes com/android/tools/test_config.properties for Robolectric
set -euo pipefail
BASE=$(cd "${1:-.}" && pwd)
T="$BASE/target"; EX="$T/aar-exploded"; OUT="$T/android"; GEN="$T/generated-sources/r"
CFG="$T/generated-test-resources/robolectric/com/android/tools"
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST="$BASE/src/main/AndroidManifest.xml"
command -v aapt >/dev/null || { echo "aapt missing: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK missing: apt-get install android-framework-res" >&2; exit 1; }
rm -rf "$EX" "$OUT" "$GEN"; mkdir -p "$EX" "$OUT/assets" "$GEN" "$T/classes" "$CFG"
pkg_of() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -1; }
RES=(); PKGS=()
for aar in "$T"/aar/*.aar; do
  d="$EX/$(basename "$aar" .aar)"
  unzip -q -o "$aar" -d "$d"
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -q -o "$j" -d "$T/classes"
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then RES+=(-S "$d/res"); PKGS+=("$(pkg_of "$d/AndroidManifest.xml")"); fi
  if [ -d "$d/assets" ]; then cp -R "$d/assets/." "$OUT/assets/"; fi
done
if [ -d "$BASE/src/main/assets" ]; then cp -R "$BASE/src/main/assets/." "$OUT/assets/"; fi
EXTRA=$(IFS=:; echo "${PKGS[*]}")
aapt package -f -m --auto-add-overlay \
  -M "$MANIFEST" -S "$BASE/src/main/res" "${RES[@]}" -A "$OUT/assets" \
  -I "$FRAMEWORK" -J "$GEN" -F "$OUT/resources.ap_" ${EXTRA:+--extra-packages "$EXTRA"}
cat > "$CFG/test_config.properties" <<EOP
android_merged_manifest=$MANIFEST
android_merged_assets=$OUT/assets
android_resource_apk=$OUT/resources.ap_
android_custom_package=$(pkg_of "$MANIFEST")
EOP
