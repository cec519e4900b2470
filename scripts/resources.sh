#!/usr/bin/env bash
# Unpacks the libraries' aars (classes into target/classes, res for aapt), then has Debian's aapt
# make R (and the libraries' R classes) and the resource APK that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
out=${OUT:-$t}
mkdir -p $t/classes $out/generated-sources/r $t/aar-x
res=(-S src/main/res)
pkgs=()
for aar in $t/aar/*.aar; do
  n=$(basename "$aar" .aar)
  d=$t/aar-x/$n
  if [ ! -d "$d" ]; then
    mkdir -p "$d" && unzip -qo "$aar" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $t/classes -x 'META-INF/*'
  fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
# the backend stand-in's TLS keystore, which the test JVM trusts
if [ ! -f $t/stubs.p12 ]; then
  keytool -genkeypair -keystore $t/stubs.p12 -storetype PKCS12 -storepass stubpass -keypass stubpass \
    -alias stubs -keyalg RSA -keysize 2048 -validity 3650 -dname CN=service.example \
    -ext SAN=dns:service.example,dns:backend.example,dns:maps.google.com,dns:schedule-api.example,dns:api-host.example,dns:app-backend.example,dns:reports.example >/dev/null 2>&1
fi
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --extra-packages "$extra" -J $out/generated-sources/r \
  -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -F $out/braviza.ap_
