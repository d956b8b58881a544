#!/usr/bin/env bash
# Run by Maven before compiling: links the app's resources with those of the AARs through
# Debian's aapt, writes the R classes of the library packages, puts the AARs' classes on the
# class path and tells Robolectric where the manifest and the resource package are.
set -euo pipefail
t=$PWD/target
rm -rf "$t/aar" "$t/r" && mkdir -p "$t/aar" "$t/r/values" "$t/generated-sources/r" "$t/classes" "$t/test-classes/com/android/tools"
# The committed R classes keep their ids: each of their entries becomes a public resource id, but
# for attr and anim, since Debian's aapt always makes attr the first type (0x7f01).
awk 'BEGIN { print "<resources>" }
    /static final class/ { type = $5 }
    /static int [A-Za-z0-9_]+ = [0-9]+;/ && type !~ "^(styleable|attr|anim)$" {
        name = $4; if (type == "style") gsub("_", ".", name)
        printf "<public type=\"%s\" name=\"%s\" id=\"0x%x\"/>\n", type, name, $6 + 0
        if (type == "id") printf "<item type=\"id\" name=\"%s\"/>\n", name
    }
    END { print "</resources>" }' src/main/java/com/example/englishvoice/R.java src/main/java/androidx/fragment/R.java > "$t/r/values/public.xml"
res=() packages=()
for scope in main test; do
    for f in "$t/aar-files/$scope"/*.aar; do
        d="$t/aar/$(basename "$f" .aar)"
        unzip -qo "$f" -d "$d"
        unzip -qo "$d/classes.jar" -d "$t/$([ $scope = main ] && echo classes || echo test-classes)"
        if [ $scope = main ] && [ -d "$d/res" ]; then
            # Debian's aapt reads ids declared as <item type="id">, not as <id>.
            find "$d/res" -path '*values*' -name '*.xml' -exec sed -i 's|<id name="\([^"]*\)"/>|<item type="id" name="\1"/>|g' {} +
            res+=(-S "$d/res")
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
        fi
    done
done
extra=$(printf '%s\n' "${packages[@]}" | grep -vx androidx.fragment | paste -sd:)
aapt package -f -m --non-constant-id --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res -S "$t/r" "${res[@]}" \
    --extra-packages "$extra" -J "$t/generated-sources/r" -F "$t/app.ap_"
rm "$t/generated-sources/r/com/example/englishvoice/R.java"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$t/app.ap_
android_custom_package=com.example.englishvoice
PROPS
