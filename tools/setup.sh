#!/usr/bin/env bash
# Installs the Debian packages that the build and the tests use, listed one a line in
# tools/debian-packages/*.txt (run as root; skipped when all are present).
set -euo pipefail
cd "$(dirname "$0")"
missing=""
for p in $(cat debian-packages/*.txt); do dpkg -s "$p" >/dev/null 2>&1 || missing="$missing $p"; done
if [ -n "$missing" ]; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq $missing >/dev/null
fi
