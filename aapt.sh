#!/usr/bin/env bash
# Run by exec-maven-plugin in generate-sources with cwd=target/.
#   $1 = project basedir, $2 = framework-res.apk (Debian android-framework-res, API 29)
# - unzips every AAR copied to target/aar by maven-dependency-plugin
# - merges each AAR's classes.jar (+ libs/*.jar) into target/aar-classes (added to kotlinc/javac/surefire classpaths by the pom)
# - runs aapt (v1, Debian) over the app res + all AAR res -> generated R.java (app + every library package)
#   and target/resources.ap_ (binary resources for Robolectric)
set -euo pipefail
BASE="$1"; FRAMEWORK="$2"
mkdir -p aar-classes generated-sources/r
res_args=(); pkgs=()
for f in aar/*.aar; do
  aar="${f%.aar}/"
  if [ ! -f "$aar.unpacked" ]; then
    rm -rf "$aar"
    unzip -qo "$f" -d "$aar"
    if [ -d "$aar"res ]; then
      # aapt v1 vs aapt2-era AAR sources:
      #  - format= on <attr name="android:..."> inside declare-styleable is an error ("already defined")
      #  - <id name="x"/> is not known (only <item type="id" name="x"/>)
      find "$aar"res -path '*/values*/*.xml' -exec sed -i -E \
        -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
        -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' \
        -e 's#<id name="([^"]*)" */>#<item type="id" name="\1"/>#g' {} +
      #  - forward references need @+id/ (material 1.4 layouts use @id/ before the id is declared)
      find "$aar"res -name '*.xml' -not -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
    fi
    # an AAR built on the old support library: its classes and layouts take the AndroidX names
    if [ "$(unzip -p "$aar"classes.jar | grep -ac 'android/support/v7')" -gt 0 ]; then
      java "$BASE/build-tools/Relocate.java" "$aar"classes.jar "$aar"classes-androidx.jar
      mv "$aar"classes-androidx.jar "$aar"classes.jar
      find "$aar"res -path '*/layout*/*.xml' -exec java "$BASE/build-tools/Relocate.java" {} +
    fi
    touch "$aar.unpacked"
  fi
  for jar in "$aar"classes.jar "$aar"libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d aar-classes
  done
  [ -d "$aar"res ] && res_args+=(-S "$aar"res)
  pkg=$(tr '\n' ' ' < "$aar"AndroidManifest.xml | sed -n 's/.*<manifest[^>]*package="\([^"]*\)".*/\1/p')
  [ -n "$pkg" ] && pkgs+=("$pkg")
done
# plain jars built on the old support library (copied to target/support-jars by the pom): AndroidX names, into aar-classes
for jar in support-jars/*.jar; do
  [ -f "$jar.androidx" ] || java "$BASE/build-tools/Relocate.java" "$jar" "$jar.androidx"
  unzip -qo "$jar.androidx" -d aar-classes
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)

# aapt v1 does not know the 'navigation' resource type: stage app res, move navigation*/ -> xml*/,
# rewrite @navigation/ references to @xml/, and add an R.navigation alias class afterwards.
rm -rf res-app && cp -r "$BASE/src/main/res" res-app
navnames=()
for d in res-app/navigation*; do
  [ -d "$d" ] || continue
  x="res-app/xml${d#res-app/navigation}"; mkdir -p "$x"
  for n in "$d"/*.xml; do navnames+=("$(basename "$n" .xml)"); mv "$n" "$x"/; done
  rmdir "$d"
done
{ grep -rlZ '@navigation/' res-app || true; } | xargs -0 -r sed -i 's#@navigation/#@xml/#g'
# aapt v1 needs @+id for forward id references (aapt2 accepts @id): rewrite outside values*/
find res-app -name '*.xml' -not -path 'res-app/values*' -print0 | xargs -0 -r sed -i 's#"@id/#"@+id/#g'

set -x
aapt package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -I "$FRAMEWORK" \
  -S res-app "${res_args[@]}" \
  --extra-packages "$extra" \
  -J generated-sources/r \
  -F resources.ap_
set +x

if [ ${#navnames[@]} -gt 0 ]; then
  pkgdir=$(sed -n 's/.*<manifest[^>]*package="\([^"]*\)".*/\1/p' <(tr '\n' ' ' < "$BASE/src/main/AndroidManifest.xml") | tr . /)
  R="generated-sources/r/$pkgdir/R.java"
  xmlblock=$(awk '/public static final class xml \{/{f=1} f{print} f&&/^    \}/{f=0}' "$R")
  { echo "    public static final class navigation {"
    for n in "${navnames[@]}"; do echo "$xmlblock" | grep -E "int $n=0x" ; done
    echo "    }"; echo "}"; } > nav.tmp
  sed -i '$d' "$R"   # drop final '}'
  cat nav.tmp >> "$R" && rm nav.tmp
fi

# app.main.ViewIds and app.main.StyleableAttrs are R.id and R.styleable under other names:
# copy those two blocks of the app's R into classes of that package.
R=generated-sources/r/ua/gov/lanrodex/R.java
mkdir -p generated-sources/r/app/main
for pair in id:ViewIds styleable:StyleableAttrs; do
  block=${pair%%:*}; name=${pair##*:}
  { echo "package app.main;"; echo "public final class $name {"
    awk -v b="$block" '$0 ~ "public static final class " b " \\{" {f=1; next} f && /^    \}/ {f=0} f {print}' "$R"
    echo "}"; } > generated-sources/r/app/main/$name.java
done

# The libraries' R classes (tens of MB of constants) are compiled here once, into aar-classes, and
# kept out of the Kotlin and Java source roots; only the app's R stays a source.
mkdir -p generated-sources/r-lib
find generated-sources/r -name R.java -not -path 'generated-sources/r/ua/gov/lanrodex/*' -print0 |
  while IFS= read -r -d '' f; do d="generated-sources/r-lib/${f#generated-sources/r/}"; mkdir -p "$(dirname "$d")"; mv "$f" "$d"; done
sum=$(find generated-sources/r-lib -name R.java -print0 | sort -z | xargs -0 cat | md5sum | cut -d' ' -f1)
if [ "$(cat r-lib.stamp 2>/dev/null)" != "$sum" ]; then
  find generated-sources/r-lib -name R.java -print0 | xargs -0 javac -nowarn -encoding UTF-8 -d aar-classes
  echo "$sum" > r-lib.stamp
fi
