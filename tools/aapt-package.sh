#!/usr/bin/env bash
# Packages src/main/res with Debian's aapt so that each resource keeps the id that R.java gives it.
# Pass 1 lists the names that res/ defines; each becomes a <public> line with R.java's id; pass 2 packages
# res/ plus those lines, and src/main/assets (Robolectric reads assets from the package), into resources.ap_ for Robolectric. A name that R.java lacks fails the build.
set -euo pipefail
framework=$1 out=$2
root=$(cd "$(dirname "$0")/.." && pwd)
res=$root/src/main/res manifest=$root/src/main/AndroidManifest.xml
rjava=$root/src/main/java/com/norberen/jiayu/merchant/R.java
rm -rf "$out" && mkdir -p "$out/gen" "$out/public/values"
aapt package -f -M "$manifest" -S "$res" -I "$framework" -F "$out/pass1.ap_" -J "$out/gen"
# type/name pairs as res/ names them (styles keep their dots)
aapt dump resources "$out/pass1.ap_" | sed -n 's/^ *spec resource 0x[0-9a-f]* [^:]*:\([a-z]*\)\/\([^:]*\):.*/\1 \2/p' > "$out/names"
# type/name/id from R.java
awk '/public static final class/ { type = $5 } /public static final int [A-Za-z_0-9]*=0x/ { sub(/.*int /, ""); sub(/;.*/, ""); split($0, kv, "="); print type, kv[1], kv[2] }' "$rjava" > "$out/ids"
awk 'NR == FNR { id[$1 " " $2] = $3; next }
     { key = $1 " " $2; gsub(/\./, "_", key)
       if (!(key in id)) { print "R.java lacks " $1 "/" $2 > "/dev/stderr"; bad = 1; next }
       if ($1 == "id") print "    <item type=\"id\" name=\"" $2 "\"/>"
       print "    <public type=\"" $1 "\" name=\"" $2 "\" id=\"" id[key] "\"/>" }
     END { exit bad }' "$out/ids" "$out/names" > "$out/lines"
{ echo '<?xml version="1.0" encoding="utf-8"?>'; echo '<resources>'; cat "$out/lines"; echo '</resources>'; } > "$out/public/values/public.xml"
aapt package -f -M "$manifest" -S "$res" -S "$out/public" -A "$root/src/main/assets" --auto-add-overlay -I "$framework" -F "$out/resources.ap_"
