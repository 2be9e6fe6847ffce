#!/usr/bin/env bash
# generate-sources step (exec-maven-plugin), after dependency:build-classpath wrote the AAR lists
# target/aars-{main,test}.txt. 1) AAR classes.jar + libs/*.jar -> target/classes (test-classes for
# test scope); 2) aapt v1 compiles app + AAR res against Debian's framework-res.apk into
# target/resources.ap_ + R.java for the app, cz.dorvezo.gui and every AAR package with an R class;
# 3) writes com/android/tools/test_config.properties for Robolectric's binary resources mode.
set -euo pipefail
base=$1 target=$2 java_home=$3
fw=/usr/share/android-framework-res/framework-res.apk
gen=$target/generated-sources/r
rm -rf "$gen" "$target/aar"
mkdir -p "$gen" "$target/aar" "$target/classes" "$target/test-classes/com/android/tools" "$target/tmp"

extract() {  # archive (absolute path) into dir; unzip is much faster than one JVM per archive
  if command -v unzip >/dev/null; then unzip -qo "$1" -d "$2"
  else mkdir -p "$2" && (cd "$2" && "$java_home/bin/jar" xf "$1"); fi
}

res_args=(-S "$base/src/main/res")
pkgs=cz.dorvezo.gui
for scope in main test; do
  out=$target/classes; [ $scope = test ] && out=$target/test-classes
  [ -s "$target/aars-$scope.txt" ] || continue
  IFS=: read -r -a aars < "$target/aars-$scope.txt" || true   # file has no trailing newline
  for aar in "${aars[@]}"; do
    d=$target/aar/$(basename "$aar" .aar)
    extract "$aar" "$d"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      if [ -f "$j" ]; then extract "$j" "$out"; fi
    done
    if [ -n "$(find "$d/res" -type f 2>/dev/null | head -1)" ]; then
      # aapt2-only syntax that aapt v1 rejects: <id name=".."/>, a format on a framework attr,
      # and references to ids declared further down a layout ("@id/x" before "@+id/x")
      find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i \
        -e 's/<id name="\([^"]*\)"\/>/<item type="id" name="\1"\/>/g' \
        -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' {} +
      find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's/"@id\//"@+id\//g' {} +
      res_args+=(-S "$d/res")
    fi
    if [ -s "$d/R.txt" ] || [ "${res_args[-1]}" = "$d/res" ]; then
      pkgs=$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    fi
  done
done

assets=$base/src/main/assets
[ -d "$assets" ] || { assets=$target/empty-assets; mkdir -p "$assets"; }
# the PDF viewer's two PDF.js scripts (npm pdfjs-dist, legacy build for older WebViews) beside its page
pdfjs=pdfjs-dist-3.11.174
if [ -d "$assets/PDF.js" ] && [ ! -f "$assets/PDF.js/pdf.worker.min.js" ]; then
  [ -f "$target/$pdfjs.tgz" ] || (cd "$target" && npm pack -q --silent pdfjs-dist@${pdfjs##*-} >/dev/null)
  tar xzf "$target/$pdfjs.tgz" -C "$assets/PDF.js" --strip-components=3 \
    package/legacy/build/pdf.min.js package/legacy/build/pdf.worker.min.js
fi
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" "${res_args[@]}" \
  -A "$assets" -I "$fw" -J "$gen" --extra-packages "$pkgs" -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$assets
android_resource_apk=$target/resources.ap_
android_custom_package=cz.dorvezo.gui.softphone
PROPS
