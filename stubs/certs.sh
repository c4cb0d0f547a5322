#!/usr/bin/env bash
# Stand-ins' certificate: makes, under target/stubs, one key pair whose certificate names every
# host of stubs/hosts, the keystore of the https stand-ins (keystore.p12) and the trust store of
# the Java clients (truststore.p12). Password of both: changeit. Nothing here is committed.
set -e
cd "$(dirname "$0")/.."
out=target/stubs
[ -f $out/truststore.p12 ] && exit 0
mkdir -p $out
san=$(grep -v '^#' stubs/hosts | awk '{for (i = 2; i <= NF; i++) printf "dns:%s,", $i; printf "ip:%s,", $1}')
keytool -genkeypair -noprompt -alias stubs -keyalg RSA -keysize 2048 -validity 3650 \
  -dname "CN=stand-ins" -ext "SAN=${san%,}" \
  -keystore $out/keystore.p12 -storetype PKCS12 -storepass changeit -keypass changeit
keytool -exportcert -rfc -alias stubs -keystore $out/keystore.p12 -storepass changeit -file $out/stubs.pem
keytool -importcert -noprompt -alias stubs -file $out/stubs.pem \
  -keystore $out/truststore.p12 -storetype PKCS12 -storepass changeit
