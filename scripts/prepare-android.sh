#!/usr/bin/env bash
# Build step (run by Maven at initialize): unpacks the AARs that copy-dependencies put in
# target/aar, runs aapt for R and the resource apk, writes Robolectric's test_config.properties
# and compiles the C libraries under stubs/native and src/main/c into target/native.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r $T/native $T/aar-x
res_args=(); pkgs=(com.midaza.outlinelibrary)
for aar in $T/aar/*.aar; do
  name=$(basename "$aar" .aar); dir=$T/aar-x/$name
  if [ ! -d "$dir" ]; then mkdir -p "$dir"; unzip -q -o "$aar" -d "$dir"; fi
  # test-only AARs (androidx.test) go to the test classes, the others to the main classes
  case "$name" in androidx.*) out=$T/test-classes ;; *) out=$T/classes ;; esac
  [ -f "$dir/classes.jar" ] && { unzip -q -o "$dir/classes.jar" -d "$out" -x 'META-INF/*' 2>/dev/null || [ $? = 11 ]; }
  [ -d "$dir/res" ] && case "$name" in androidx.*) ;; *)
    res_args+=(-S "$dir/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)") ;; esac
done
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  --extra-packages "$extra" -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/r -F $T/resources.ap_ "${assets[@]}"
top=$(pwd)
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$top/$T/resources.ap_
android_merged_assets=$top/src/main/assets
android_custom_package=com.garretix.waicproject
PROPS
# native libraries: each folder under stubs/native and src/main/c with C files is one lib<folder>.so
JH=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
for d in stubs/native/*/ src/main/c/*/; do
  [ -d "$d" ] || continue
  ls "$d"*.c >/dev/null 2>&1 || continue
  gcc -shared -fPIC -O2 -I"$JH/include" -I"$JH/include/linux" -o "$T/native/lib$(basename "$d").so" "$d"*.c -lm
done
# stand-in server: every *.example host the code names resolves to STUB_ADDR through the JVM's
# hosts file; a self-signed certificate for those names, and a trust store holding it
addr=${STUB_ADDR:-127.0.0.1}
hosts=$(grep -rhoE '[a-z0-9][a-z0-9.-]*\.example' src/main stubs 2>/dev/null | sort -u)
{ echo "127.0.0.1 localhost"; for h in $hosts; do echo "$addr $h"; done; } > $T/hosts
san=$(for h in $hosts; do printf 'dns:%s,' "$h"; done)ip:127.0.0.1
if [ ! -f $T/stub-keystore.p12 ] || [ "$(cat $T/stub-san 2>/dev/null)" != "$san" ]; then
  rm -f $T/stub-keystore.p12 $T/stub-truststore.p12 $T/stub.cer
  keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stub \
    -ext "SAN=$san" -keystore $T/stub-keystore.p12 -storetype PKCS12 -storepass changeit -keypass changeit >/dev/null 2>&1
  keytool -exportcert -alias stub -keystore $T/stub-keystore.p12 -storepass changeit -file $T/stub.cer >/dev/null 2>&1
  keytool -importcert -noprompt -alias stub -file $T/stub.cer -keystore $T/stub-truststore.p12 \
    -storetype PKCS12 -storepass changeit >/dev/null 2>&1
  echo "$san" > $T/stub-san
fi
