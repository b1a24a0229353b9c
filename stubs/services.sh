#!/usr/bin/env bash
# Starts what stands for the app's outside world on this machine: the TLS certificate and trust store
# for every host name in stubs/hosts, and Prosody (the XMPP server) with stubs/prosody/prosody.cfg.lua.
# Usage: stubs/services.sh start|stop. Writes under target/services/. The replacement HTTP server runs
# inside the JVM that runs the app (tests and ./run start it), with target/services/server.p12.
set -euo pipefail
cd "$(dirname "$0")/.."
RUN=$PWD/target/services
export PROSODY_RUN=$RUN/prosody
case "${1:-start}" in
start)
  mkdir -p "$RUN" "$PROSODY_RUN/data" "$PROSODY_RUN/certs"
  if [ ! -f "$RUN/truststore.jks" ] || [ stubs/hosts -nt "$RUN/truststore.jks" ]; then
    rm -f "$RUN/truststore.jks"
    names=$(grep -v '^#' stubs/hosts | cut -d' ' -f2- | tr ' ' '\n' | grep -v '^$' | grep -v localhost)
    san=$(for n in $names; do printf 'DNS:%s,' "$n"; done)
    openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj /CN=node0.chat.example \
      -addext "subjectAltName=${san%,}" -keyout "$RUN/server.key" -out "$RUN/server.crt" 2>/dev/null
    openssl pkcs12 -export -in "$RUN/server.crt" -inkey "$RUN/server.key" -out "$RUN/server.p12" -passout pass:changeit
    keytool -importcert -noprompt -alias lanlaria -file "$RUN/server.crt" -keystore "$RUN/truststore.jks" -storepass changeit >/dev/null
  fi
  cp "$RUN/server.crt" "$PROSODY_RUN/certs/node0.chat.example.crt"
  cp "$RUN/server.key" "$PROSODY_RUN/certs/node0.chat.example.key"
  if ! { [ -f "$PROSODY_RUN/prosody.pid" ] && kill -0 "$(cat "$PROSODY_RUN/prosody.pid")" 2>/dev/null; }; then
    prosody -F --config "$PWD/stubs/prosody/prosody.cfg.lua" >"$PROSODY_RUN/stdout" 2>&1 &
    for _ in $(seq 50); do (exec 3<>/dev/tcp/127.0.0.1/5222) 2>/dev/null && break; sleep 0.2; done
  fi
  ;;
stop)
  [ -f "$PROSODY_RUN/prosody.pid" ] && kill "$(cat "$PROSODY_RUN/prosody.pid")" 2>/dev/null || true
  ;;
esac
