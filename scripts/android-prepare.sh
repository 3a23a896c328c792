#!/usr/bin/env bash
# Build step (run by pom.xml at generate-sources): puts each AAR's classes on the class path and makes R and the
# resource package with Debian's aapt. Usage: scripts/android-prepare.sh <framework-res.apk>
set -euo pipefail
framework=$1
target=target
mkdir -p "$target/classes" "$target/aar-test-classes" "$target/generated-sources/aapt"
for aar in "$target"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    jar="$target/aar-jars/$name.jar"
    [ -f "$jar" ] && continue
    mkdir -p "$target/aar-jars/$name"
    (cd "$target/aar-jars/$name" && jar xf "../../../$aar" classes.jar)
    mv "$target/aar-jars/$name/classes.jar" "$jar"
    rmdir "$target/aar-jars/$name"
    case "$name" in
        androidx.test*) out="$target/aar-test-classes" ;;
        *) out="$target/classes" ;;
    esac
    (cd "$out" && jar xf "$OLDPWD/$jar")
done
rm -rf "$target"/classes/META-INF "$target"/aar-test-classes/META-INF
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m -J "$target/generated-sources/aapt" -M src/main/AndroidManifest.xml -S src/main/res "${assets[@]}" \
    -I "$framework" --custom-package com.raltaren.core -F "$target/resources.ap_"
# The stand-in server's host names point at this machine; its certificate is trusted beside the JDK's own.
cat > "$target/hosts" <<HOSTS
127.0.0.1 localhost
${STANDIN_ADDRESS:-127.0.0.1} api.vendor-one.example files-s3.vendor-one.example graph.facebook.com www.googleapis.com api.twitter.com
HOSTS
if [ ! -f "$target/standin.p12" ]; then
    keytool -genkeypair -keystore "$target/standin.p12" -storetype PKCS12 -storepass standin -alias standin \
        -keyalg RSA -validity 3650 -dname CN=standin \
        -ext SAN=dns:api.vendor-one.example,dns:files-s3.vendor-one.example,dns:graph.facebook.com,dns:www.googleapis.com,dns:api.twitter.com
    keytool -exportcert -keystore "$target/standin.p12" -storepass standin -alias standin -file "$target/standin.crt"
    cacerts=$(dirname "$(dirname "$(readlink -f "$(command -v java)")")")/lib/security/cacerts
    cp "$cacerts" "$target/truststore.jks"
    chmod u+w "$target/truststore.jks"
    keytool -importcert -noprompt -keystore "$target/truststore.jks" -storepass changeit -alias standin -file "$target/standin.crt"
fi
