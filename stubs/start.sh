#!/usr/bin/env bash
# Starts the applet as the browser's page would, with the stand-ins of stubs/:
# builds when target/ is missing, starts the WebServer on the port of the parameter file
# with stubs/www where nothing answers there, then the AppletViewer.
# Run stubs/card.sh once before, as root. Usage: stubs/start.sh stubs/sign.properties
set -euo pipefail
cd "$(dirname "$0")/.."
params=$1

[ -d target ] || mvn -q -DskipTests package

port=$(grep -o 'http://127.0.0.1:[0-9]*' "$params" | head -n 1 | cut -d: -f3)
if [ -n "$port" ] && ! (exec 3<>"/dev/tcp/127.0.0.1/$port") 2>/dev/null; then
  java -cp "target/lib/*" stubs/WebServer.java "$port" stubs/www &
  server=$!
  trap "kill $server" EXIT
  until (exec 3<>"/dev/tcp/127.0.0.1/$port") 2>/dev/null; do sleep 0.5; done
fi

java -cp "target/classes:target/lib/*" stubs/AppletViewer.java "$params"
