#!/usr/bin/env bash
# Builds each stand-in native library (stubs/native/<name>/*.c -> target/native/lib<name>.so) with gcc.
set -e
cd "$(dirname "$0")"
out=../../target/native
mkdir -p "$out"
jh=$(dirname "$(dirname "$(readlink -f "$(which javac)")")")
for d in */; do
  name=${d%/}
  ls "$name"/*.c >/dev/null 2>&1 || continue
  gcc -shared -fPIC -O2 -I"$jh/include" -I"$jh/include/linux" -o "$out/lib$name.so" "$name"/*.c
done
