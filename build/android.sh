#!/usr/bin/env bash
# Unpacks the AAR dependencies that maven-dependency-plugin copied into target/aar, puts their classes
# on the class path and compiles every resource with aapt into R.java and target/resources.ap_.
# Called by the pom in generate-sources; $1 is Debian's framework-res.apk.
set -euo pipefail
framework_res=$1
aar=target/aar
mkdir -p target/classes target/test-classes target/generated-sources/r "$aar/assets"
packages=()
res_dirs=()

unpack() { # $1: the .aar, $2: the class folder it feeds
  local name dir
  name=$(basename "$1" .aar)
  dir=$aar/x/$name
  mkdir -p "$dir"
  unzip -qo "$1" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$2"
  done
  rm -f "$2/META-INF/MANIFEST.MF"
  [ "$2" = target/classes ] || return 0
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
  [ -d "$dir/assets" ] && cp -r "$dir/assets/." "$aar/assets/"
  if [ -d "$dir/res" ]; then
    # aapt v1 fixes: <id name/> items, android: attrs with a format, ids used before they are declared
    find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i \
      -e 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' \
      -e 's/\(<attr name="android:[^"]*"\) format="[^"]*"/\1/g' \
      -e 's/<attr format="[^"]*" \(name="android:[^"]*"\)/<attr \1/g' {} +
    find "$dir/res" -path '*/layout*' -name '*.xml' -exec sed -i 's/"@id\//"@+id\//g' {} +
    res_dirs+=(-S "$dir/res")
  fi
}

for f in $(ls "$aar"/main/*.aar | sort); do unpack "$f" target/classes; done
for f in "$aar"/test/*.aar; do [ -f "$f" ] && unpack "$f" target/test-classes; done
[ -d src/main/assets ] && cp -r src/main/assets/. "$aar/assets/"

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework_res" \
  -S src/main/res "${res_dirs[@]}" -A "$aar/assets" \
  -J target/generated-sources/r -F target/resources.ap_ --extra-packages "$extra"
