#!/bin/sh
# Builds the stand-in device library (komposti.c) for the host architecture (x86 or Arm alike)
# into target/native/libkomposti.so, plus the same library as libkomposti-ng.so, the name that
# SDSInternalWrapper loads. Needs gcc and a JDK (JAVA_HOME, or found from javac on the PATH).
set -e
here=$(cd "$(dirname "$0")" && pwd)
root=$(cd "$here/../.." && pwd)
out="$root/target/native"
if [ -z "$JAVA_HOME" ]; then
    JAVA_HOME=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
fi
os=$(uname -s | tr '[:upper:]' '[:lower:]')
mkdir -p "$out"
${CC:-gcc} -shared -fPIC -O2 -Wall \
    -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/$os" \
    -o "$out/libkomposti.so" "$here/komposti.c"
cp "$out/libkomposti.so" "$out/libkomposti-ng.so"
echo "built $out/libkomposti.so and $out/libkomposti-ng.so"
