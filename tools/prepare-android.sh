#!/bin/bash
# Unpacks the AAR dependencies, runs Debian's aapt over the app's and the AARs' resources
# (R classes and the resources apk for Robolectric), and makes the stand-in server's
# hosts file and TLS certificate.  Called by the pom in generate-sources.
set -e
base="$1"; target="$2"
gen="$target/generated-sources/r"
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$gen" "$target/aar"
res=(-S "$base/src/main/res")
packages=""
for scope in main test; do
  out="$target/classes"; [ "$scope" = test ] && out="$target/test-classes"
  for aar in "$target/aars/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    dir="$target/aar/$(basename "$aar" .aar)"
    if [ ! -d "$dir" ]; then
      mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    fi
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      # exit 11: a jar with nothing but META-INF
      [ -e "$jar" ] && { unzip -q -o "$jar" -d "$out" -x 'META-INF/*' || [ $? = 11 ]; }
    done
    if [ "$scope" = main ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      res+=(-S "$dir/res")
      pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
      packages="${packages:+$packages:}$pkg"
    fi
  done
done
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" -J "$gen" \
  --extra-packages "$packages" -F "$target/resources.apk"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.apk
android_custom_package=com.altarel.localhero
PROPS
# every host name the code calls, to this machine
hosts="localhost backend.example markers.example markerapp.example app.example localhero.example api.backend.example api.suburbs.example www.studio.example api.example agency.example maps.googleapis.com"
for h in $hosts; do echo "127.0.0.1 $h"; done > "$target/hosts"
if [ ! -f "$target/stub-truststore.jks" ]; then
  keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=app.example \
    -ext SAN=dns:app.example,dns:backend.example,dns:markers.example,dns:markerapp.example,dns:localhero.example,dns:api.backend.example,dns:api.suburbs.example,dns:api.example,dns:maps.googleapis.com -keystore "$target/stub-keystore.jks" \
    -storepass changeit -keypass changeit -storetype JKS >/dev/null 2>&1
  keytool -exportcert -alias stub -keystore "$target/stub-keystore.jks" -storepass changeit -file "$target/stub.cer" >/dev/null 2>&1
  keytool -importcert -noprompt -alias stub -file "$target/stub.cer" -keystore "$target/stub-truststore.jks" \
    -storepass changeit -storetype JKS >/dev/null 2>&1
fi
