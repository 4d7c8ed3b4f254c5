#!/usr/bin/env bash
# Unpacks the AAR libraries that Maven copied into target/aars, puts their classes into target/classes,
# and runs Debian's aapt over the app's resources and theirs: R.java for the app's package, the project's
# other packages and each library, and the resource APK that Robolectric reads.
# Usage: android-resources.sh <framework-res.apk>
set -euo pipefail
cd "$(dirname "$0")/.."
framework=${1:-/usr/share/android-framework-res/framework-res.apk}
target=target
aars=$target/aar
classes=$target/classes
gen=$target/generated-sources/r
mkdir -p "$aars" "$classes" "$gen" "$target/test-classes/com/android/tools"

# Packages whose R the project imports; the five androidx R classes of src/main/java keep their own values.
packages=(com.calvitia.positioning com.calvitia.map com.calvitia.ui com.calvitia.alerts com.calvitia.locmarketing com.calvitia.inapp_notification com.calvitia.template_core)
own_r=" androidx.cardview androidx.coordinatorlayout androidx.lifecycle.process androidx.lifecycle.service androidx.lifecycle.viewmodel.savedstate "

res_args=(-S src/main/res)
for aar in "$target"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$aars/$name
    if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
        rm -rf "$dir"
        unzip -q -o "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qq -o "$jar" -x 'META-INF/*' -d "$classes"
        done
        # A library older than androidx: its classes are pointed at androidx's RecyclerView.
        case "$name" in expandablerecyclerview-*) python3 build-tools/jetify.py "$classes/com/thoughtbot" ;; esac
        if [ -d "$dir/res" ]; then
            # aapt (v1) has no res/navigation; no library graph is used by the app.
            rm -rf "$dir/res/navigation"
            # Text fixes that Debian's aapt (v1) needs in library resources.
            find "$dir/res" -name '*.xml' -exec sed -i -E \
                -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
                -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' \
                -e 's#<attr format="[^"]*" (name="android:)#<attr \1#g' \
                -e 's#"@id/#"@+id/#g' {} +
        fi
        touch "$dir"
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
        case "$own_r" in *" $package "*) ;; *) packages+=("$package") ;; esac
    fi
done

extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml -I "$framework" "${res_args[@]}" "${assets[@]}" \
    -J "$gen" --extra-packages "$extra" -F "$target/resources.ap_"

base=$(pwd)
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$base/$target/resources.ap_
android_custom_package=com.calvitia.template_campus
EOF
