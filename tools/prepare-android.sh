#!/usr/bin/env bash
# Puts the classes of the AARs that Maven copied into target/aars (and target/aars-test) on the
# class paths, and runs Debian's aapt over src/main/res and the AARs' resources: R for the app,
# the library and the AARs whose code reads its own R, and the resource package that Robolectric
# loads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/generated-sources/r" "$T/classes" "$T/test-classes"
res="-S src/main/res"
pkgs="com.android.longzhiye.lib"
with_res="recyclerview-v7 drawee pagerslidingtabstrip" # the others' resources are unused, and androidx.core's clash
unpack() { # $1 = aar folder, $2 = class folder
  for a in "$1"/*.aar; do
    [ -e "$a" ] || continue
    d="$T/aar/$(basename "$a" .aar)"
    mkdir -p "$d"
    unzip -qo "$a" -d "$d" 'classes.jar' 'AndroidManifest.xml' 'res/*' 2>/dev/null || true
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$2"
    if [[ " $with_res " == *" $(basename "$a" | sed 's/^.*\.\([^.]*\)-[0-9.]*\.aar$/\1/') "* ]]; then
      res="$res -S $d/res"
      pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"
    fi
  done
}
unpack "$T/aars" "$T/classes"
unpack "$T/aars-test" "$T/test-classes"
aapt package -f -m --auto-add-overlay --extra-packages "$pkgs" $res \
  -M src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
  -J "$T/generated-sources/r" -F "$T/app.ap_"
# Manifest.java is a checked-in source; aapt's copy would be a second class of that name.
rm -f "$T"/generated-sources/r/com/{garrolia/mgcommunity,android/longzhiye/lib}/Manifest.java
