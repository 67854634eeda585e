#!/usr/bin/env bash
# Android build steps Maven has no plugin for here: unpack the AARs, make R and the resource apk with aapt,
# and tell Robolectric where they are.
set -euo pipefail
FRAMEWORK_RES=$1
T=target
rm -rf $T/aar $T/generated-sources/r
mkdir -p $T/aar $T/classes $T/test-classes/com/android/tools $T/generated-sources/r

res_dirs=()
packages=()
for aar in $(find $T/aars -name '*.aar' | sort); do
    scope=$(echo "$aar" | cut -d/ -f3)
    name=$(basename "$aar" .aar)
    dir=$T/aar/$name
    unzip -q -o "$aar" -d "$dir"
    dest=$T/classes
    [ "$scope" = test ] && dest=$T/test-classes
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$dest" -x 'META-INF/*' 2>/dev/null || true
    done
    [ "$scope" = test ] && continue
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        # aapt v1 cannot read some newer value syntax: same meaning, older spelling
        find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
            -e 's/<id name=/<item type="id" name=/g' \
            -e 's/(<attr name="android:[^"]*") format="[^"]*"/\1/g' \
            -e 's/<attr format="[^"]*" (name="android:)/<attr \1/g' {} +
        res_dirs+=(-S "$dir/res")
    fi
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && packages+=("$pkg")
done

# Ids that library layouts use with @id/ before any @+id/
ids=$T/aar/ids/res/values
mkdir -p $ids
{
    echo '<?xml version="1.0" encoding="utf-8"?><resources>'
    cat $T/aar/*/R.txt 2>/dev/null | awk '$2 == "id" {print $3}' | sort -u | sed 's/.*/<item type="id" name="&"\/>/'
    echo '</resources>'
} > $ids/ids.xml

extra=$(printf '%s\n' "${packages[@]}" | sort -u | grep -v '^com.ksher.ksherboss.pro$' | paste -sd: -)
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -I "$FRAMEWORK_RES" \
    -S src/main/res "${res_dirs[@]}" -S $T/aar/ids/res -A src/main/assets \
    --extra-packages "$extra" -J $T/generated-sources/r -F $T/resources.ap_

cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_resource_apk=$(pwd)/$T/resources.ap_
android_custom_package=com.ksher.ksherboss.pro
PROPS
