#!/usr/bin/env bash
# Makes the inputs of examples/device.calls in /tmp/manyun-device (not committed): a WAV sound,
# two signed update archives of this package (version 42), and the app's signing certificate.
set -euo pipefail
rm -rf /tmp/manyun-device && mkdir -p /tmp/manyun-device && cd /tmp/manyun-device
python3 -c "import wave; w = wave.open('tone.wav', 'wb'); w.setnchannels(1); w.setsampwidth(2); w.setframerate(8000); w.writeframes(b'\x00\x40' * 4000); w.close()"
echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="com.manyun.app" android:versionCode="42"/>' > AndroidManifest.xml
for k in app other; do
  keytool -genkeypair -keystore $k.p12 -storepass secret -alias $k -keyalg RSA -dname CN=$k -validity 30
  aapt package -f -M AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk -F $k.apk
  jarsigner -keystore $k.p12 -storepass secret $k.apk $k
done
keytool -exportcert -keystore app.p12 -storepass secret -alias app -file app.cer
