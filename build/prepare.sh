#!/usr/bin/env bash
# Maven's generate-sources step: unpacks the AARs that Maven copied into target/aar, runs Debian's aapt
# over the app's and the libraries' resources (writing R for every package with the same ids),
# builds the stand-in VisioMove native library, and tells Robolectric where the resources are.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
t=$base/target
mkdir -p "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r" "$t/native"

packages=com.renvotia.renvotia_android_sdk
resdirs=()
for aar in "$t"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$t/aar/x/$name
  rm -rf "$dir"; mkdir -p "$dir"
  (cd "$dir" && unzip -qo "$aar")
  # Robolectric's own test AARs belong to the tests only
  case $name in *.monitor|*.espresso-idling-resource) out=$t/test-classes ;; *) out=$t/classes ;; esac
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && (cd "$out" && unzip -qo "$jar")
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    resdirs+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    packages=$packages:$pkg
  fi
done

# the assets that ship: the files of src/main/assets, and the databases and data packages built from data/
assets=$t/assets
rm -rf "$assets"; mkdir -p "$assets"
cp -r "$base"/src/main/assets/. "$assets"/
[ -f "$base/build/data.py" ] && python3 "$base/build/data.py" "$base/data" "$assets"

aapt package -f -m --auto-add-overlay --extra-packages "$packages" \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${resdirs[@]}" -A "$assets" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$t/generated-sources/r" -F "$t/resources.ap_" -0 png

cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$t/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$assets
android_custom_package=com.renvotia.palexpo
EOF

# the VisioMove stand-in's native library, which VgMySurfaceView loads by name
if [ -f "$base/stubs/native/VisioMove.c" ]; then
  gcc -shared -fPIC -o "$t/native/libVisioMove.so" "$base/stubs/native/VisioMove.c"
fi
