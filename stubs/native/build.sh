#!/usr/bin/env bash
# Builds the stand-in for the app's native library libAudioProcessing.so for the machine it runs on (x86 or Arm).
set -eu
OUT=${1:-target/native}
JAVA_HOME=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
mkdir -p "$OUT"
gcc -shared -fPIC -O2 -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" \
  -o "$OUT/libAudioProcessing.so" "$(dirname "$0")"/*.c -lm
