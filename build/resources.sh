#!/usr/bin/env bash
# Compiles the app's resources with the Android libraries' (AARs') resources into a resources apk that
# Robolectric loads, generates the libraries' R classes, and puts the AARs' classes on the classpath.
# Called by Maven (pom.xml, generate-sources) with the build folder; Maven copies the AARs to <build>/aar.
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
build=$1
aars=$build/aar
framework=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f "$framework" ] || {
    echo "resources.sh: needs Debian's aapt and android-framework-res (apt-get install aapt android-framework-res)" >&2
    exit 1
}

classes=$build/classes
gen=$build/generated-sources/r
res=$build/aar-res
mkdir -p "$classes" "$gen" "$res"

resource_dirs=()
packages=()
for file in "$aars"/*.aar; do
    name=$(basename "$file" .aar)
    aar=$build/aar-unpacked/$name/
    rm -rf "$aar" && mkdir -p "$aar"
    unzip -qo "$file" -d "$aar"
    # the AARs' classes, and the jars some of them carry in libs/
    for jar in "$aar"classes.jar "$aar"libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$classes"
    done
    # material's resources are left out: aapt 1 cannot compile them
    case "$name" in material*) continue ;; esac
    [ -d "$aar"res ] && [ -n "$(ls -A "$aar"res)" ] || continue
    # aapt 1 knows only <item type="id" name="x"/>
    rm -rf "$res/$name"
    cp -r "$aar"res "$res/$name"
    find "$res/$name" -path '*/values*' -name '*.xml' -exec \
        sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    resource_dirs+=(-S "$res/$name")
    packages+=("$(sed -n -E 's/.*package="([^"]*)".*/\1/p' "$aar"AndroidManifest.xml | head -n 1)")
done

apk=$build/resources.ap_
rm -rf "$gen"/*
aapt package -f -m --auto-add-overlay \
    -M "$root/src/main/AndroidManifest.xml" \
    -S "$root/src/main/res" "${resource_dirs[@]}" \
    -A "$root/src/main/assets" \
    -I "$framework" \
    -F "$apk" -J "$gen" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")"
# the app's own R classes are committed (their ids are pinned by res/values/public.xml)
rm -rf "$gen/grant"

config=$build/test-classes/com/android/tools
mkdir -p "$config"
printf 'android_resource_apk=%s\nandroid_custom_package=grant.contacts.export\n' "$apk" > "$config/test_config.properties"
