#!/usr/bin/env bash
# Run by the pom in generate-sources, from target/: unpacks the AARs' classes onto the class path
# and runs Debian's aapt once over the app's and the libraries' resources, making R (for the app
# and every library package with resources) and the resource APK that Robolectric reads.
set -e
base=$1
rm -rf aar generated-sources/r
mkdir -p aar classes test-classes generated-sources/r assets
res=(); pkgs=()
for f in aars/*.aar test-aars/*.aar; do
  d=aar/$(basename "$f" .aar)
  unzip -qo "$f" -d "$d"
  case $f in test-*) out=test-classes ;; *) out=classes ;; esac
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $out
  [ $out = classes ] || continue
  [ -d "$d/res" ] && res+=(-S "$d/res")
  [ -f "$d/R.txt" ] && pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)")
done
aapt package -f -m -J generated-sources/r -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --auto-add-overlay \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F resources.apk
mkdir -p test-classes/com/android/tools
cat > test-classes/com/android/tools/test_config.properties <<EOT
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$PWD/resources.apk
android_merged_assets=$PWD/assets
android_custom_package=com.landevex.stylephonex.free
EOT
