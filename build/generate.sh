#!/usr/bin/env bash
# Does what Android's build tools would: R.java and the resource apk (Debian's aapt), the AIDL
# interfaces (Debian's aidl), the classes of the aar dependencies, and the test config through which
# Robolectric finds the manifest and resources.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target
G=$T/generated-sources/android
mkdir -p "$G" "$T/classes" "$T/test-classes/com/android/tools" "$T/aar"
aapt package -f -m -M src/main/AndroidManifest.xml -S src/main/res \
  -I /usr/share/android-framework-res/framework-res.apk -J "$G" -F "$T/app.ap_"
aidl --lang=java -I src/main/aidl -o "$G" $(find src/main/aidl -name '*.aidl')
for a in "$T"/aars/*.aar; do
  (cd "$T/aar" && unzip -qo "$a" classes.jar && cd "$T/classes" && jar xf "$T/aar/classes.jar")
done
cat > "$T/test-classes/com/android/tools/test_config.properties" <<END
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_resources=$PWD/src/main/res
android_resource_apk=$T/app.ap_
android_custom_package=com.lorvezo.savevpn
END
