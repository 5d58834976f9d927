#!/usr/bin/env bash
# Does what the Android Gradle plugin would: puts the classes of the AARs that Maven copied into
# target/aar on the class path, and links the app's resources with theirs by Debian's aapt into a
# resource apk that Robolectric loads (com/android/tools/test_config.properties).
# Usage: android-resources.sh <project dir> <target dir>
set -euo pipefail
base=$1
target=$2
aar=$target/aar
gen=$target/generated-sources/aapt

# AAR classes: main ones beside the app's classes, test-only ones beside the tests.
unpack() { # $1 folder of .aar files, $2 classes folder, $3 where to unpack them
  mkdir -p "$2"
  for f in "$1"/*.aar; do
    [ -e "$f" ] || continue
    d=$3/$(basename "$f" .aar)
    rm -rf "$d" && mkdir -p "$d"
    unzip -qo "$f" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -e "$j" ] && unzip -qo "$j" -d "$2"
    done
    # aapt v1 does not know the <id name="x"/> short form.
    if [ -f "$d/res/values/values.xml" ]; then
      sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' "$d/res/values/values.xml"
    fi
  done
}
unpack "$aar/main" "$target/classes" "$aar/unpacked"
unpack "$aar/test" "$target/test-classes" "$aar/unpacked-test"

# Framework resources to link against: those of android-all 14 (androidx.core uses android:lStar,
# which the framework-res.apk of Debian lacks; the android-all 15 table is too new for aapt v1).
framework=$aar/framework-res.apk
if [ ! -f "$framework" ]; then
  rm -rf "$aar/framework" && mkdir -p "$aar/framework"
  unzip -qo "$aar/framework.jar" resources.arsc AndroidManifest.xml -d "$aar/framework"
  jar --create --no-compress --no-manifest --file "$framework" -C "$aar/framework" .
fi

res=(-S "$base/src/main/res")
packages=()
for d in "$aar"/unpacked/*; do
  [ -d "$d/res" ] && res+=(-S "$d/res")
  if [ -s "$d/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")

rm -rf "$gen" && mkdir -p "$gen"
aapt package -f -m --auto-add-overlay -0 m4a \
  -M "$base/src/main/AndroidManifest.xml" "${res[@]}" -A "$base/src/main/assets" \
  -I "$framework" -J "$gen" --extra-packages "$extra" -F "$target/resources.ap_"
# The app compiles against its own checked-in R.java, whose ids res/values/public.xml pins.
rm -rf "$gen/kr"

config=$target/test-classes/com/android/tools
mkdir -p "$config"
cat > "$config/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=kr.dalranor.smartyimdo
EOF
