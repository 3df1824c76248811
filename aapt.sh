#!/usr/bin/env bash
# Build step (run by Maven in generate-sources): puts the classes of each unpacked AAR on the class
# path, then compiles the project's and the AARs' resources with Debian's aapt into R classes and
# the resources file that Robolectric loads. aapt reads no <id> tag, so those become <item type="id">;
# it knows the framework of API 29 only, so resources for API 30 and later are dropped, and so are
# Material's time picker layouts, written for a ConstraintLayout 2 whose attributes clash under aapt.
set -euo pipefail
framework=${1:-/usr/share/android-framework-res/framework-res.apk}
cd "$(dirname "$0")"
out=target
mkdir -p "$out/classes/com/android/tools" "$out/generated-sources/r"
res=(-S src/main/res)
packages=()
for aar in "$out"/aar/*.aar; do
  dir=${aar%.aar}/
  [ "$aar" -nt "$dir" ] && rm -rf "$dir" && unzip -qo "$aar" -d "$dir" \
    && { [ ! -d "$dir"res ] || find "$dir"res -name '*.xml' -path '*values*' -exec sed -i 's/<id name=/<item type="id" name=/g' {} + \
    && rm -rf "$dir"res/*-v3[0-9]* "$dir"res/layout*/material_{clock,radial,textinput_timepicker,timepicker}*; }
  for jar in "$dir"classes.jar "$dir"libs/*.jar; do
    [ -f "$jar" ] && unzip -qn "$jar" -d "$out/classes"
  done
  [ -d "$dir"res ] && res+=(-S "$dir"res)
  package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir"AndroidManifest.xml | head -n 1)
  [ -n "$package" ] && [ -d "$dir"res ] && packages+=("$package")
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml "${res[@]}" \
  -I "$framework" -J "$out/generated-sources/r" -F "$out/resources.ap_" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")"
cat > "$out/classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$out/resources.ap_
android_custom_package=br.com.melvovo.android
PROPS
