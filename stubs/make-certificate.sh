#!/usr/bin/env bash
# Makes the stand-in server's self-signed certificate for portal.example and gate.example, once.
# Usage: make-certificate.sh <keystore.p12> <password>
set -eu
[ -f "$1" ] && exit 0
mkdir -p "$(dirname "$1")"
keytool -genkeypair -keystore "$1" -storetype PKCS12 -storepass "$2" -alias stub \
  -keyalg RSA -keysize 2048 -validity 365 -dname "CN=portal.example" \
  -ext "SAN=dns:portal.example,dns:gate.example,dns:localhost" -noprompt
