#!/usr/bin/env bash
# Android build steps that Maven has no plugin for here:
#  - the classes.jar of each AAR (copied to target/aar) goes into target/classes;
#  - Debian's aapt compiles the manifest, res/ and assets/ into target/app.ap_ and writes R.java;
#  - Robolectric is told where they are (com/android/tools/test_config.properties).
set -euo pipefail
target=$1; framework=$2
main=$(cd "$(dirname "$0")/../src/main" && pwd)
mkdir -p "$target/classes/com/android/tools" "$target/generated-sources/r" "$target/aar"
for aar in "$target"/aar/*.aar; do
  tmp=$(mktemp -d)
  (cd "$tmp" && jar xf "$aar" classes.jar 2>/dev/null || true)
  [ -f "$tmp/classes.jar" ] && (cd "$target/classes" && jar xf "$tmp/classes.jar")
  rm -rf "$tmp"
done
rm -rf "$target/classes/META-INF/MANIFEST.MF"
assets=(); [ -d "$main/assets" ] && assets=(-A "$main/assets")
aapt package -f -m --auto-add-overlay -M "$main/AndroidManifest.xml" -S "$main/res" "${assets[@]}" \
  -I "$framework" -J "$target/generated-sources/r" -F "$target/app.ap_"
cat > "$target/classes/com/android/tools/test_config.properties" <<CONF
android_resource_apk=$target/app.ap_
android_merged_manifest=$main/AndroidManifest.xml
android_merged_assets=$main/assets
android_custom_package=com.raldeto.king
CONF
