#!/usr/bin/env bash
# Builds the stand-in native libraries of stubs/native into $1 (JAVA_HOME given as $2).
set -euo pipefail
OUT=$1; JH=$2
S=$(cd "$(dirname "$0")" && pwd)
mkdir -p "$OUT"
srcs=("$S"/torbera/*.c)
[ -e "${srcs[0]}" ] || exit 0
gcc -shared -fPIC -O2 -I"$JH/include" -I"$JH/include/linux" -o "$OUT/libtorbera.so" "${srcs[@]}"
