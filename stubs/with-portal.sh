#!/bin/bash
# Starts the portal stand-in (stubs/portal.py) on 127.0.0.1:443 with a certificate made now for the
# portal's names, runs the command it is given, and stops the stand-in. The app's JVM trusts the
# certificate through stubs/.run/trust.jks (see surefire's argLine in pom.xml).
set -euo pipefail
cd "$(dirname "$0")"
rm -rf .run && mkdir .run
openssl req -x509 -newkey rsa:2048 -nodes -days 30 -subj /CN=api.example \
  -addext "subjectAltName=DNS:api.example,DNS:complaint-portal.example,DNS:www.complaint-portal.example" \
  -keyout .run/key.pem -out .run/cert.pem 2>/dev/null
keytool -importcert -noprompt -alias portal -file .run/cert.pem -keystore .run/trust.jks -storepass changeit >/dev/null 2>&1
python3 portal.py .run/cert.pem .run/key.pem &
pid=$!
trap 'kill $pid' EXIT
for i in $(seq 50); do
  (exec 3<>/dev/tcp/127.0.0.1/443) 2>/dev/null && break
  kill -0 $pid && sleep 0.2
done
cd ..
"$@"
