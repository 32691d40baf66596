#!/usr/bin/env bash
# Build step before compile (GUIDE §1): unpacks the AARs that Maven copied to $T/aars, mends the
# library resources aapt v1 can't read, runs aapt to make R for the app and each library package and
# the resource table Robolectric loads, and writes Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
T=${BSUW_BUILD:-$(sed -n 's:.*<bsuw.build>\(.*\)</bsuw.build>.*:\1:p' pom.xml)}
[ -n "${1:-}" ] && T=$1
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r" "$T/unpacked"
pkgs=() ; resdirs=()
for aar in "$T"/aars/*.aar; do
  name=$(basename "$aar" .aar); u="$T/unpacked/$name"
  if [ ! -f "$u/.done" ]; then
    rm -rf "$u"; mkdir -p "$u"; unzip -qo "$aar" -d "$u"
    case "$name" in monitor-*|espresso-*) dest="$T/test-classes" ;; *) dest="$T/classes" ;; esac
    for j in "$u"/classes.jar "$u"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$dest" -x "META-INF/*" 2>/dev/null || true; done
    if [ -d "$u/res" ]; then
      find "$u/res" -name '*.xml' -path '*values*' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g; s#(<attr) format="[a-z|]*" (name="android:translation[XYZ]")#\1 \2#g' {} +
      find "$u/res" -name '*.xml' \( -path '*layout*' -o -path '*/xml*' \) -exec sed -i 's#"@id/#"@+id/#g' {} +
    fi
    touch "$u/.done"
  fi
  if [ -d "$u/res" ] && [ -s "$u/R.txt" ]; then
    resdirs+=(-S "$u/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$u/AndroidManifest.xml" | head -1)")
  fi
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${resdirs[@]}" "${assets[@]}" \
  -I "$FW" -J "$T/generated-sources/r" --extra-packages "$extra" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_resources=$PWD/src/main/res
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.quanonor.bsuw
PROPS
