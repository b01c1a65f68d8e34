#!/usr/bin/env bash
# Installs the Debian packages that the build and the tests use (run as root; skipped when present).
set -euo pipefail
pkgs="aapt android-framework-res gcc unzip"
missing=""
for p in $pkgs; do dpkg -s "$p" >/dev/null 2>&1 || missing="$missing $p"; done
if [ -n "$missing" ]; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq $missing >/dev/null
fi
