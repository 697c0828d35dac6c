#!/bin/bash
# Stands in for the servers' public TLS certificates: makes one self-signed PKCS12 key for every name
# in stubs/hosts, at build time (Maven, generate-test-resources). The JVM trusts it through
# -Djavax.net.ssl.trustStore and StubServers serves it. Usage: tls.sh <basedir> <build dir>.
set -euo pipefail
p12=$2/stubs-tls.p12
[ -f "$p12" ] && exit 0
mkdir -p "$2"
rm -f "$p12.tmp"
san=$(awk '/^[0-9]/ && $2 != "localhost" {printf "%sdns:%s", (n++ ? "," : ""), $2}' "$1/stubs/hosts")
keytool -genkeypair -keystore "$p12.tmp" -storetype PKCS12 -storepass stubs-tls -alias stubs \
  -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stubs -ext "SAN=$san" >/dev/null 2>&1
mv "$p12.tmp" "$p12"
