#!/bin/bash
# Unpacks each AAR's classes into $T/classes and makes R for the app and every library package.
set -e
cd "$(dirname "$0")"; T=${1:-target}
mkdir -p $T/classes $T/generated-sources/r
res=(-S src/main/res); pk=()
# stubs/res: resources of the library stand-ins; stubs/packages names the packages that get an R
[ -d stubs/res ] && res+=(-S stubs/res) && pk+=($(cat stubs/packages 2>/dev/null))
for a in $T/aar/*.aar; do
  d=${a%.aar}; rm -rf "$d"; unzip -qo "$a" classes.jar 'res/*' AndroidManifest.xml -d "$d" 2>/dev/null || true
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/classes -x 'META-INF/*'
  [ -d "$d/res" ] && res+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pk+=("$p")
done
aapt package -f -m --auto-add-overlay --custom-package com.zenvetia.app --extra-packages "$(IFS=:; echo "${pk[*]}")" \
  -M src/main/AndroidManifest.xml -A src/main/assets "${res[@]}" -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/r -F $T/resources.ap_
