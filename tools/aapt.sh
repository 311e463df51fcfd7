#!/bin/bash
# Resources: Debian's aapt builds com.zaldanex.R (and the two apklibs' R) into
# <build dir>/generated-sources/r, the resource package <build dir>/resources.ap_ and the
# test_config.properties that points Robolectric at both (binary resource mode).
# Every resource whose name the given com.solrovel.R holds gets exactly its id there, through a
# values/public.xml made here in a copy of res, so both R classes agree.
set -e
base=$(cd "$(dirname "$0")/.." && pwd)
out=$(cd "$1" && pwd)
libs="$out/apklib/pulltorefresh/res $out/apklib/viewpagerindicator/res"
res=$out/res
rm -rf "$res" && cp -r "$base/src/main/res" "$res"

# "type name" of every resource in the app's and the libraries' res (styles keep their dots here).
for d in "$res" $libs; do
  for f in "$d"/*/*; do
    t=${f%/*}; t=${t##*/}; t=${t%%-*}; n=${f##*/}
    [ "$t" = values ] || echo "$t ${n%%.*}"
  done
  cat "$d"/values*/*.xml | grep -oE '<(string|color|dimen|style|attr|bool|integer|string-array|integer-array|array|enum|flag|item type="[a-z]+") name="[^":]+"' |
    sed -E 's/^<item type="//; s/^<//; s/(string-|integer-)?array/array/; s/^(enum|flag)/id/; s/"? name="/ /; s/"$//'
  grep -rhoIE '@\+id/[A-Za-z0-9_]+' "$d" | sed 's#@+id/#id #'
done | sort -u > "$out/res-names.txt"

# public.xml: the ids com.solrovel.R gives the names that exist (aapt rejects undefined ones).
# An @+id of a layout is made after public symbols are checked, so ids are declared here too.
awk 'NR == FNR { k = $1 " " $2; gsub(/\./, "_", k); name[k] = $2; next }
  /final class [a-z]+ \{/ { type = $5 }
  /public static int / && type != "styleable" && (type " " $4) in name {
    if (type == "id") printf "  <item type=\"id\" name=\"%s\" />\n", $4
    printf "  <public type=\"%s\" name=\"%s\" id=\"0x%08x\" />\n", type, name[type " " $4], $6 }' \
  "$out/res-names.txt" "$base/src/main/java/com/solrovel/R.java" |
  { echo '<resources>'; cat; echo '</resources>'; } > "$res/values/public.xml"

mkdir -p "$out/generated-sources/r" "$out/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay --extra-packages com.handmark.pulltorefresh.library:com.viewpagerindicator \
  -M "$base/src/main/AndroidManifest.xml" -S "$res" $(printf -- '-S %s ' $libs) \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$out/generated-sources/r" -F "$out/resources.ap_"
# com.zaldanex.Manifest is given in src (aapt's copies of it would clash)
find "$out/generated-sources/r" -name Manifest.java -delete
cat > "$out/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$out/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.zaldanex
EOF
