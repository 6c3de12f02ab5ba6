#!/usr/bin/env bash
# Android part of the Maven build, run by exec-maven-plugin in generate-sources, after
# maven-dependency-plugin copied the AARs/apklibs to <build>/aar-files (compile scope) and
# <build>/test-aar-files (test scope: Robolectric's androidx.test monitor etc.).
#  1. unpack each AAR into <build>/aars/<group.artifact-version> (test ones: <build>/test-aars/...);
#  2. put its classes.jar + libs/*.jar contents into <build>/classes (test ones: <build>/test-classes);
#     apklibs (ViewPagerIndicator): their src/ goes to <build>/generated-sources/apklib;
#  3. aapt (v1): app res + every AAR res -> <build>/resources.ap_ (binary resources + assets, read by
#     Robolectric through com/android/tools/test_config.properties) and the app's R.java and R.txt;
#  4. one R.java per library package, holding just the symbols of that library's R.txt with the
#     app's final ids (as AGP did); packages without R.txt (apklibs) get aapt's full R (--extra-packages).
# usage: android-build.sh <basedir> <build-dir> <framework-res.apk> [regex of AAR dir names whose res/ to leave out]
#        [colon list of other packages that get the app's full R (aapt --extra-packages)]
#   (AndroidX 1.0.0 AARs carry the same resources as their support 28.0.0 twins, declared in ways aapt 1
#    rejects: "Attribute "fontStyle" already defined with incompatible format". Leave their res/ out;
#    their R classes are still generated, from the twins' identical symbols.)
set -euo pipefail
base=$1; out=$2; fw=$3; skipres=${4:-'^$'}; appextra=${5:-}

unpack() { # <aar-file-dir> <unpack-dir> <classes-dir>
  local src=$1 dst=$2 cls=$3 f d j
  rm -rf "$dst"; mkdir -p "$dst" "$cls"
  [ -d "$src" ] || return 0
  for f in "$src"/*.aar; do
    [ -e "$f" ] || continue
    d=$dst/$(basename "$f" .aar)
    mkdir -p "$d"; unzip -q -o "$f" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -q -o "$j" -d "$cls"; fi
    done
  done
  rm -f "$cls/META-INF/MANIFEST.MF"
}
unpack "$out/aar-files"      "$out/aars"      "$out/classes"
unpack "$out/test-aar-files" "$out/test-aars" "$out/test-classes"

# apklibs (old android-maven-plugin format: AndroidManifest.xml, res/, src/ as Java sources; libs/ left out)
apksrc=$out/generated-sources/apklib
rm -rf "$apksrc"; mkdir -p "$apksrc"
for f in "$out"/aar-files/*.apklib; do
  [ -e "$f" ] || continue
  d=$out/aars/$(basename "$f" .apklib)
  mkdir -p "$d"; unzip -q -o "$f" -d "$d" -x 'libs/*' || [ $? -eq 11 ]
  if [ -d "$d/src" ]; then cp -r "$d/src/." "$apksrc/"; fi
done
# ViewPagerIndicator 2.4.1: IcsLinearLayout's private hasDividerBeforeChildAt(int) clashes with the
# protected LinearLayout method of API 29+ (javac: "attempting to assign weaker access privileges"): rename it.
vpi=$apksrc/com/viewpagerindicator/IcsLinearLayout.java
if [ -f "$vpi" ]; then sed -i 's/\bhasDividerBeforeChildAt\b/vpiHasDividerBeforeChildAt/g' "$vpi"; fi

gen=$out/generated-sources/r
rm -rf "$gen" "$out/rtxt"; mkdir -p "$gen" "$out/rtxt"
args=(package -f -m --auto-add-overlay
      -M "$base/src/main/AndroidManifest.xml"
      -I "$fw" -J "$gen" -F "$out/resources.ap_" --output-text-symbols "$out/rtxt"
      -S "$base/src/main/res")
[ -d "$base/src/main/assets" ] && args+=(-A "$base/src/main/assets")
extra=()
[ -n "$appextra" ] && extra+=(${appextra//:/ })
declare -A rtxts=()
for d in "$out"/aars/*/; do
  [ -d "$d" ] || continue
  d=${d%/}
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && ! [[ $(basename "$d") =~ $skipres ]]; then
    args+=(-S "$d/res")
  fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)
  [ -n "$p" ] || continue
  if [ -f "$d/R.txt" ]; then
    if [ -s "$d/R.txt" ]; then rtxts[$p]="${rtxts[$p]:-} $d/R.txt"; fi
  else
    extra+=("$p")
  fi
done
if [ ${#extra[@]} -gt 0 ]; then
  args+=(--extra-packages "$(printf '%s\n' "${extra[@]}" | sort -u | paste -sd: -)")
fi
echo "aapt ${args[*]}"
aapt "${args[@]}"

# library R classes: names from the library's R.txt, values from the app's R.txt. Symbols that no
# resource here defines (an AAR built against an older appcompat lists e.g. Base_V11_* styles) are left out.
for p in "${!rtxts[@]}"; do
  dir=$gen/${p//.//}; mkdir -p "$dir"
  # shellcheck disable=SC2086
  awk -v pkg="$p" '
    FNR == NR { k = $2 " " $3
                if ($1 == "int[]") { v = $0; sub(/^[^{]*/, "", v); arr[k] = v } else val[k] = $4
                next }
    { k = $2 " " $3
      if (k in seen) next; seen[k] = 1
      if ($1 == "int[]") { if (!(k in arr)) { miss++; next }
                           line = "public static final int[] " $3 " = " arr[k] ";" }
      else               { if (!(k in val)) { miss++; next }
                           line = "public static final int " $3 " = " val[k] ";" }
      if (!($2 in body)) types[++n] = $2
      body[$2] = body[$2] "    " line "\n" }
    END { print "package " pkg ";"
          print "public final class R {"
          for (i = 1; i <= n; i++) { t = types[i]; print "  public static final class " t " {"; printf "%s", body[t]; print "  }" }
          print "}"
          if (miss) printf "%s.R: %d symbols of its R.txt are in no resource here (left out)\n", pkg, miss > "/dev/stderr" }
  ' "$out/rtxt/R.txt" ${rtxts[$p]} > "$dir/R.java"
done
echo "R classes: app + ${#rtxts[@]} library packages from R.txt + ${#extra[@]} via --extra-packages"
