#!/usr/bin/env bash
# Builds the stand-in native code of stubs/native into $1 (JAVA_HOME given as $2): each folder
# stubs/native/NAME/ becomes lib NAME.so (or, with a file EXECUTABLE in it, an executable of that
# name). A C file names the libraries it links in a line "// LIBS: -l…".
set -euo pipefail
OUT=$1; JH=$2
S=$(cd "$(dirname "$0")" && pwd)
mkdir -p "$OUT"
for d in "$S"/*/; do
  name=$(basename "$d")
  srcs=("$d"*.c)
  [ -e "${srcs[0]}" ] || continue
  libs=$(sed -n 's|^// LIBS:||p' "${srcs[@]}" | tr '\n' ' ')
  if [ -e "$d/EXECUTABLE" ]; then
    gcc -O2 -I"$JH/include" -I"$JH/include/linux" -o "$OUT/lib$name.so" "${srcs[@]}" $libs
  else
    gcc -shared -fPIC -O2 -I"$JH/include" -I"$JH/include/linux" -o "$OUT/lib$name.so" "${srcs[@]}" $libs
  fi
done
