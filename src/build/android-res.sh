#!/usr/bin/env bash
# Unpacks the AAR libraries (classes onto Maven's class paths, res/ for aapt), links the app's res/ with theirs through
# Debian's aapt, and writes one R class for the app and one for each library package.
set -eu
T=${1:-target}
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/classes" "$T/test-classes" "$T/generated-sources/r"

unpack() { # $1 = folder of .aar files, $2 = classes folder
  for f in "$1"/*.aar; do
    [ -e "$f" ] || continue
    d="$T/aar/$(basename "$f" .aar)"
    mkdir -p "$d"; unzip -qo "$f" -d "$d"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -qo "$j" -d "$2" -x 'META-INF/*' 2>/dev/null || unzip -qo "$j" -d "$2"; fi
    done
  done
}
unpack "$T/aar-files/main" "$T/classes"
unpack "$T/aar-files/test" "$T/test-classes"

# What aapt v1 rejects in the libraries' resources
# AARs with an R.txt but no res/ (Conductor) still need their R class: give them an empty res/
for a in "$T"/aar/*/; do if [ -f "$a/R.txt" ]; then mkdir -p "$a/res"; fi; done
RES=()
for d in "$T"/aar/*/res; do
  [ -d "$d" ] || continue
  find "$d" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r sed -i -E \
    -e 's#<id name=("[^"]*")/>#<item type="id" name=\1/>#g' \
    -e 's#<id name=("[^"]*")>[^<]*</id>#<item type="id" name=\1/>#g' \
    -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' \
    -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g' \
    -e 's#<dimen name=("[^"]*")>([^<]*%)</dimen>#<item type="dimen" name=\1>\2</item>#g'
  find "$d" -path '*/layout*' -name '*.xml' -print0 | xargs -0 -r sed -i -e 's#"@id/#"@+id/#g'
  # macros (material >= 1.9): expand @macro/x and drop the <macro> lines
  macros=$(grep -rhoE '<macro name="[^"]*">[^<]*</macro>' "$d" 2>/dev/null || true)
  if [ -n "$macros" ]; then
    script=$(echo "$macros" | sed -E 's#<macro name="([^"]*)">([^<]*)</macro>#s|@macro/\1"|\2"|g;s|>@macro/\1<|>\2<|g#')
    grep -rlE '@macro/|<macro ' "$d" | xargs -r sed -i -E -e "$script" -e '/<macro name=/d'
  fi
  RES+=(-S "$d")
done

python3 src/build/android-r.py "$T" "${RES[@]}"
