#!/usr/bin/env bash
# Called by exec-maven-plugin in generate-sources, after maven-dependency-plugin wrote every AAR's path to target/aars.txt.
# 1) unzip each AAR; its classes.jar goes into target/classes (so kotlinc, javac and surefire all see it)
# 2) aapt: R.java for the app and every AAR package with resources (compiled into target/classes) + target/resources.ap_
# 3) Robolectric's com/android/tools/test_config.properties (binary resources)
set -euo pipefail
cd "$(dirname "$0")"
command -v aapt >/dev/null && command -v unzip >/dev/null && [ -f /usr/share/android-framework-res/framework-res.apk ] ||
  { apt-get update -qq && apt-get install -y -qq aapt android-framework-res unzip >/dev/null; }
B=$PWD/target; rm -rf "$B/aar" "$B/r"; mkdir -p "$B/aar" "$B/classes" "$B/r" "$B/test-classes/com/android/tools"
res=(-S src/main/res); pkgs=(); i=0
for aar in $(tr ':' ' ' < "$B/aars.txt"); do
  d=$B/aar/$((i+=1))-$(basename "$aar" .aar); unzip -qo "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$B/classes"
  [ -d "$d/res" ] && res+=(-S "$d/res") && pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)")
done
# Debian's aapt is aapt1 with API 29 framework-res: drop newer framework attrs, rewrite aapt2's <id name=".."/>
find "$B/aar" -path '*/res/values*/*.xml' -exec sed -i -e '/android:lStar/d' \
  -e 's|<id name="\([^"]*\)"/>|<item name="\1" type="id"/>|' {} +
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
  "${res[@]}" -A src/main/assets -J "$B/r" --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)" -F "$B/resources.ap_"
javac -nowarn -d "$B/classes" $(find "$B/r" -name R.java)
cat > "$B/test-classes/com/android/tools/test_config.properties" <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$B/resources.ap_
android_custom_package=com.valtatia.drivetutor
P
