#!/usr/bin/env bash
# Stand-in for the smart card and its reader: a SoftHSM2 token (a real PKCS#11 library)
# set up as the card in reader 2, "Certum (Linux)", that SignerDriver opens with
# /usr/lib/libcryptoCertum3PKCS.so and slot 3. Run as root; it may be run again.
# The card's user PIN is 1234.
set -euo pipefail

LABEL=Security
PIN=1234
SO_PIN=87654321

if ! command -v softhsm2-util >/dev/null; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq --no-install-recommends softhsm2
fi

# one token only: the one made here last time goes first
softhsm2-util --delete-token --token "$LABEL" >/dev/null 2>&1 || true
softhsm2-util --init-token --free --label "$LABEL" --so-pin "$SO_PIN" --pin "$PIN"

# SoftHSM takes the slot ID from the last 8 hex digits of the token's serial number
serial=$(softhsm2-util --show-slots | awk -v l="$LABEL" '/Serial number:/ {s=$3} /Label:/ && $2 == l {print s; exit}')
object=$(grep -l --binary-files=text "$serial" /var/lib/softhsm/tokens/*/token.object)
sed -i "s/$serial/${serial:0:${#serial}-8}00000003/" "$object"
softhsm2-util --show-slots | grep -q '^Slot 3$' || { echo "the token is not in slot 3" >&2; exit 1; }

ln -sf /usr/lib/softhsm/libsofthsm2.so /usr/lib/libcryptoCertum3PKCS.so

# the test person's key and self-signed certificate, with QCStatements holding QcCompliance
work=$(mktemp -d)
trap 'rm -rf "$work"' EXIT
printf 'name = card\nlibrary = /usr/lib/libcryptoCertum3PKCS.so\nslot = 3\n' > "$work/pkcs11.cfg"
keytool -genkeypair -keystore "$work/person.p12" -storetype PKCS12 -storepass changeit -alias person \
  -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=Jan Testowy, O=Brasalor, C=PL" \
  -ext KeyUsage:critical=digitalSignature,nonRepudiation -ext 1.3.6.1.5.5.7.1.3=300a3008060604008e460101
keytool -importkeystore -noprompt -srckeystore "$work/person.p12" -srcstoretype PKCS12 -srcstorepass changeit \
  -destkeystore NONE -deststoretype PKCS11 -addprovider SunPKCS11 -providerArg "$work/pkcs11.cfg" -deststorepass "$PIN"
keytool -list -keystore NONE -storetype PKCS11 -addprovider SunPKCS11 -providerArg "$work/pkcs11.cfg" -storepass "$PIN"
