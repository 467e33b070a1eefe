#!/usr/bin/env bash
# Puts the AAR dependencies on the class path and builds the Android resources with Debian's aapt.
# Run by Maven (generate-sources) after maven-dependency-plugin copied the AARs to target/aars.
#  1. unzips each AAR to target/aar/<name>, rewrites <id name=".."/> (which aapt 1 rejects)
#     and extracts classes.jar and libs/*.jar into target/classes (test-only AARs into test-classes);
#  2. merges the SDK manifest into the host's (example/AndroidManifest.xml) when there is one;
#  3. runs aapt over src/main/res and each AAR's res: the R classes of the SDK and of every
#     library, and the resource table that Robolectric loads (test_config.properties).
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
t="$base/target"
fwres=/usr/share/android-framework-res/framework-res.apk
[ -f "$fwres" ] || { echo "missing $fwres: apt-get install -y aapt android-framework-res" >&2; exit 1; }
mkdir -p "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r" "$t/aar"

res_args=() ; pkgs=()
[ -d "$base/src/main/res" ] && res_args+=(-S "$base/src/main/res")
for aar in "$t"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$t/aar/$name"
  case "$name" in monitor-*|espresso-idling-resource-*) out="$t/test-classes" ;; *) out="$t/classes" ;; esac
  if [ ! -f "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    (cd "$dir" && jar xf "$aar")
    if [ -d "$dir/res" ]; then
      # aapt 1 also rejects a format on an android: attribute and an @id/ used before its @+id/
      find "$dir/res" -name '*.xml' -path '*values*' -print0 | xargs -0 -r sed -i -E \
        -e 's#<id name="([^"]*)"( */>|>[^<]*</id>)#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g'
      find "$dir/res" -name '*.xml' -path '*layout*' -print0 | xargs -0 -r sed -i 's#"@id/#"@+id/#g'
    fi
    for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$j" ] && (cd "$out" && jar xf "$j")
    done
    touch "$dir/.done"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
# drop the jars' META-INF but the Kotlin module files, without which Kotlin finds no top-level function
find "$t/classes/META-INF" "$t/test-classes/META-INF" -type f ! -name '*.kotlin_module' -delete 2>/dev/null || true

manifest="$base/src/main/AndroidManifest.xml"
if [ -f "$base/example/AndroidManifest.xml" ]; then
  manifest="$t/merged/AndroidManifest.xml"; mkdir -p "$t/merged"
  python3 - "$base/src/main/AndroidManifest.xml" "$base/example/AndroidManifest.xml" "$manifest" <<'PY'
import re, sys
sdk, host, out = open(sys.argv[1]).read(), open(sys.argv[2]).read(), sys.argv[3]
top = "\n".join(re.findall(r"^\s*(?:<uses-permission\b[^>]*/>|<queries>.*?</queries>)", sdk, re.S | re.M))
app = re.search(r"<application\b[^>]*>(.*)</application>", sdk, re.S)
merged = re.sub(r"(<application\b)", top.replace("\\", "\\\\") + "\n    \\1", host, count=1)
if app:
    merged = merged.replace("</application>", app.group(1).replace("\\", "\\\\") + "</application>", 1)
open(out, "w").write(merged)
PY
fi

extra=$(printf '%s\n' "${pkgs[@]}" | grep -v '^com\.auth\.app16\.sdk$' | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay --non-constant-id \
  -M "$manifest" --custom-package com.auth.app16.sdk "${res_args[@]}" \
  -I "$fwres" -J "$t/generated-sources/r" --extra-packages "$extra" -F "$t/resources.ap_"

cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$manifest
android_resource_apk=$t/resources.ap_
android_custom_package=com.auth.app16.sdk
PROPS
