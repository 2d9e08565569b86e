#!/usr/bin/env bash
# Run by Maven (antrun, initialize) with the build directory. Unpacks the AARs that the
# dependency plugin copied to target/aar: their classes go to target/classes, their resources
# go with the app's to Debian's aapt, which writes R for com.example and for each library and
# the resource package that Robolectric loads through com/android/tools/test_config.properties.
set -euo pipefail
target=$1
project=$(cd "$target/.." && pwd)
mkdir -p "$target/classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools"
res=(-S "$project/src/main/res")
packages=()
for aar in "$target"/aar/*.aar; do
  dir=$target/aar-unpacked/$(basename "$aar" .aar)
  rm -rf "$dir" && mkdir -p "$dir"
  unzip -qo "$aar" -d "$dir"
  if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -d "$target/classes"; fi
  if [ -d "$dir/res" ]; then
    # aapt 10 knows neither aapt2's <id name="x"/> nor android:lStar (API 31)
    find "$dir/res" -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#\s*android:lStar="[^"]*"##g' -e '/<attr name="android:lStar"\/>/d' {} +
    res+=(-S "$dir/res")
    packages+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
find "$target/classes" -name module-info.class -delete
aapt package -f -m --auto-add-overlay -M "$project/src/main/AndroidManifest.xml" "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$target/generated-sources/r" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$project/src/main/AndroidManifest.xml
android_merged_resources=$project/src/main/res
android_merged_assets=$project/src/main/assets
android_resource_apk=$target/resources.ap_
android_custom_package=com.example
PROPS
