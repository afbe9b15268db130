#!/usr/bin/env bash
# Unpacks the AAR dependencies (classes into target/classes, resources for aapt), runs Debian's aapt to
# make one R class per package the code imports (all with the same ids) and the resource apk that
# Robolectric reads, and writes Robolectric's test_config.properties. Called by the pom.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
target="$base/target"
framework=/usr/share/android-framework-res/framework-res.apk
app_package=com.tortatix.mail
own_packages="com.tortatix.lib.base:com.tortatix.module.user:com.tortatix.module.mail:com.tortatix.module.calendar:com.tortatix.module.cooperate:com.tortatix.module.discovery:com.tortatix.mail.module.sns:com.melletix.k9.ui:com.bigkoo.pickerview"

# Libraries built against the support library (Gradle would run its jetifier on them).
jetify_names='arouter-api-* glide* refresh-* rxbus-*'
tools_cp=$(ls "$target"/tools/*.jar | tr '\n' ':')

unpack_classes() { # $1 = jar, $2 = library file name
  local jar=$1
  for pattern in $jetify_names; do
    case "$2" in $pattern)
      java -cp "$tools_cp" org.pantsbuild.jarjar.Main process "$base/tools/jetify.rules" "$1" "$1.jetified"
      jar="$1.jetified";;
    esac
  done
  (cd "$target/aar-classes" && jar xf "$jar" && rm -rf META-INF/MANIFEST.MF)
}

mkdir -p "$target/aar" "$target/aar-classes" "$target/generated-sources/r"
for lib in "$target"/aars/*.jar; do
  [ -f "$lib" ] || continue
  [ -f "$target/aar/$(basename "$lib").done" ] && continue
  unpack_classes "$lib" "$(basename "$lib")"
  touch "$target/aar/$(basename "$lib").done"
done
# The push SDK imports Gson relocated to com.brimemex.google.gson: made from the served Gson.
if [ ! -f "$target/relocate/gson.done" ]; then
  echo 'rule com.google.gson.** com.brimemex.google.gson.@1' > "$target/relocate/gson.rules"
  java -cp "$tools_cp" org.pantsbuild.jarjar.Main process "$target/relocate/gson.rules" \
    "$target/relocate/gson.jar" "$target/relocate/gson-relocated.jar"
  (cd "$target/aar-classes" && jar xf "$target/relocate/gson-relocated.jar" com/brimemex)
  touch "$target/relocate/gson.done"
fi
res_args=(-S "$base/src/main/res")
packages="$own_packages"
for aar in "$target"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$target/aar/$name"
  if [ ! -f "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    (cd "$dir" && jar xf "$aar")
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unpack_classes "$jar" "$name"
    done
    if [ -d "$dir/res" ]; then
      # aapt v1 reads neither <id name=".."/>, nor format on android: attrs in a styleable,
      # nor a forward @id reference: rewrite the unpacked copies.
      find "$dir/res" -name '*.xml' -print0 | xargs -0 -r sed -i -E \
        -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' \
        -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g' \
        -e 's#"@id/#"@+id/#g'
    fi
    touch "$dir/.done"
  fi
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res_args+=(-S "$dir/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && packages="$packages:$pkg"
done

assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
rm -rf "$target/generated-sources/r"; mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" -I "$framework" "${res_args[@]}" "${assets[@]}" \
  --extra-packages "$packages" -J "$target/generated-sources/r" -F "$target/resources.ap_"

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=$app_package
PROPS
