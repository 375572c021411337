#!/usr/bin/env bash
# Runs the stand-in server alone: scripts/server.sh <port> [user password]   (port 0 = any free port)
set -euo pipefail
cd "$(dirname "$0")/.."
mkdir -p target/standin
javac -d target/standin stubs/standin/*.java
exec java -cp target/standin standin.StandInServer "$@"
