#!/usr/bin/env bash
# Resource step of the build (run by Maven in generate-sources, from the project's root).
# Unpacks the AARs that dependency:copy-dependencies put in target/aars, puts their classes on
# the class path, compiles the app's and the AARs' resources and assets into one package with
# Debian's aapt 1, writes and compiles the R classes of the libraries (the app keeps its own
# R.java), and tells Robolectric where the package is.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar" "$T/gen" "$T/aar-ids" "$T/aar-id-names"
mkdir -p "$T/aar" "$T/gen" "$T/classes" "$T/aar-ids/values" "$T/test-classes/com/android/tools"

res_args=()
packages=()
for aar in "$T"/aars/*.aar; do
    dir="$T/aar/$(basename "$aar" .aar)"
    unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$T/classes"
    if [ -d "$dir/res" ]; then
        # aapt 1 knows no <id> tag, nor a format on an android: attr inside declare-styleable.
        find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
            -e 's/<id name=/<item type="id" name=/g' -e 's#</id>#</item>#g' \
            -e 's/(<attr name="android:[A-Za-z_]+") format="[^"]*"/\1/g' \
            -e 's/<attr format="[^"]*" (name="android:)/<attr \1/g' {} +
        res_args+=(-S "$dir/res")
    fi
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
        # Layouts may name an id before the file that makes it; declaring all of them first helps.
        awk '$1 == "int" && $2 == "id" { print $3 }' "$dir/R.txt" >> "$T/aar-id-names"
    fi
done
{ echo '<resources>'; sort -u "$T/aar-id-names" | sed 's/.*/    <item type="id" name="&"\/>/'; echo '</resources>'; } \
    > "$T/aar-ids/values/ids.xml"

extra=$(IFS=:; echo "${packages[*]:1}")
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" -S "$T/aar-ids" \
    -A src/main/assets -I "$FRAMEWORK" \
    --custom-package "${packages[0]}" --extra-packages "$extra" \
    -J "$T/gen" -F "$T/resources.ap_"
javac -nowarn -d "$T/classes" $(find "$T/gen" -name R.java)

cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.Garvevan.kinz
EOF
