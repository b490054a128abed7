#!/bin/sh
# Builds each stand-in native library: stubs/native/<name>.c becomes <out>/lib<name>.so.
# $1: output folder, $2: the JDK's home (for the JNI headers).
set -e
out="$1"; jdk="$2"
mkdir -p "$out"
for src in "$(dirname "$0")"/*.c; do
  [ -e "$src" ] || continue
  name=$(basename "$src" .c)
  gcc -shared -fPIC -O2 -I"$jdk/include" -I"$jdk/include/linux" -o "$out/lib$name.so" "$src"
done
