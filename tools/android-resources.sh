#!/usr/bin/env bash
# Prepares the AARs that maven-dependency-plugin copied to <build dir>/aar/ and runs Debian's aapt2:
#  - every AAR's classes.jar is unzipped into <build dir>/classes (so it is on all compile and test class paths)
#  - every AAR's res/ is unpacked to <build dir>/aar-x/<name>/res and compiled with aapt2
#  - aapt2 links src/main/res + all AAR res against framework-res.apk into <build dir>/resources.ap_
#    and writes R.java for the app and for every library package to <build dir>/generated-sources/aapt
#  - Debian's framework-res.apk is API 29: a second, tiny "android" package (<build dir>/fw-extra.apk) adds the newer
#    framework attributes that the manifest and the AARs name (android:localeConfig API 33, android:lStar API 31)
#  - tools/stable-ids.txt pins resource ids (aapt2 --stable-ids) to those of the committed R.java files of
#    com.telvovio.hokm and androidx.viewpager; aapt2's own R.java for those two packages is deleted
# Usage: tools/android-resources.sh <project.build.directory>   (run from the project base dir)
set -euo pipefail
T=${1:-target}
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
GEN=$T/generated-sources/aapt
mkdir -p "$T/aar-x" "$T/classes" "$GEN"
R=(); P=()
for aar in "$T"/aar/*.aar; do
  n=$(basename "$aar" .aar); d=$T/aar-x/$n
  if [ ! -f "$d/.done" ]; then
    rm -rf "$d"; mkdir -p "$d"
    unzip -qo "$aar" -d "$d" classes.jar AndroidManifest.xml 'res/*' 2>/dev/null || [ $? -eq 11 ]
    if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d "$T/classes" -x 'META-INF/MANIFEST.MF'; fi
    if [ -d "$d/res" ]; then
      aapt2 compile --dir "$d/res" -o "$d/res.zip"
    fi
    touch "$d/.done"
  fi
  if [ -f "$d/res.zip" ]; then R+=(-R "$d/res.zip"); fi
  P+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
if [ ! -f src/main/AndroidManifest.xml ]; then echo "android-resources: no src/main/AndroidManifest.xml, aapt2 skipped"; exit 0; fi
if [ -d src/main/res ]; then aapt2 compile --dir src/main/res -o "$T/app-res.zip"; R+=(-R "$T/app-res.zip"); fi
IDS=(); if [ -f tools/stable-ids.txt ]; then IDS=(--stable-ids tools/stable-ids.txt); fi
# Manifest that aapt2 links into resources.ap_ (Robolectric takes the activity list from the binary manifest in the
# .ap_, not from the text file in test_config.properties): the app manifest plus the ComponentActivity entry that
# androidx.compose.ui:ui-test-manifest would merge in (createComposeRule() launches ComponentActivity).
if grep -q 'androidx.activity.ComponentActivity"' src/main/AndroidManifest.xml; then
  cp src/main/AndroidManifest.xml "$T/test-manifest.xml"
else
  sed 's|</application>|    <activity android:name="androidx.activity.ComponentActivity" android:exported="true"/>\n    </application>|' \
    src/main/AndroidManifest.xml > "$T/test-manifest.xml"
fi
# framework attributes newer than API 29, with their platform ids
mkdir -p "$T/fw-extra/res/values"
cat > "$T/fw-extra/res/values/attrs.xml" <<'EOF_ATTRS'
<resources>
    <attr name="lStar" format="float"/>
    <attr name="localeConfig" format="reference"/>
    <public type="attr" name="lStar" id="0x01010647"/>
    <public type="attr" name="localeConfig" id="0x0101065b"/>
</resources>
EOF_ATTRS
echo '<manifest package="android"/>' > "$T/fw-extra/AndroidManifest.xml"
aapt2 compile --dir "$T/fw-extra/res" -o "$T/fw-extra/res.zip"
aapt2 link --manifest "$T/fw-extra/AndroidManifest.xml" "$T/fw-extra/res.zip" -o "$T/fw-extra.apk"
aapt2 link -I "$FW" -I "$T/fw-extra.apk" --manifest "$T/test-manifest.xml" --auto-add-overlay "${R[@]}" "${IDS[@]}" \
  --java "$GEN" --extra-packages "$(IFS=:; echo "${P[*]}")" -o "$T/resources.ap_"
# the committed R.java files (same ids, see tools/stable-ids.txt) are these packages' R classes
rm -f "$GEN/com/telvovio/hokm/R.java" "$GEN/androidx/viewpager/R.java"
