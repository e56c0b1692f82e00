#!/usr/bin/env bash
# Makes the replacement server's key pair once: one certificate for every host name in
# stubs/hosts. The tests trust it through -Djavax.net.ssl.trustStore (see the POM).
set -euo pipefail
cd "$(dirname "$0")/.."
ks=target/server.jks
# made anew when stubs/hosts has changed since
[ -f $ks ] && [ $ks -nt stubs/hosts ] && exit 0
rm -f $ks
mkdir -p target
san=$(awk '!/^#/ {for (i = 2; i <= NF; i++) printf "%sdns:%s", (n++ ? "," : ""), $i}' stubs/hosts)
keytool -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 3650 \
  -dname CN=replacement-server -ext "SAN=$san" \
  -keystore $ks -storepass changeit -keypass changeit -noprompt
