#!/usr/bin/env bash
# Build step (run by Maven in generate-sources): unpacks the support library AARs, puts their classes
# on the class path, makes R with Debian's aapt, tells Robolectric where the resources are, and makes
# the stand-in server's certificate.
set -euo pipefail
target=$1
keystore=$2
mkdir -p "$target/classes" "$target/gen" "$target/aar" "$target/test-classes/com/android/tools"
res_args=()
packages=()
for aar in "$target"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$target/aar/$name"
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -qo "$aar" -d "$dir"
        # Robolectric's own AARs (androidx.test) go on the test class path only.
        classes="$target/classes"
        case "$name" in androidx.test.*) classes="$target/test-classes" ;; esac
        [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$classes" -x 'META-INF/*'
    fi
    case "$name" in androidx.test.*) continue ;; esac
    if [ -d "$dir/res" ] && [ -n "$(find "$dir/res" -type f | head -1)" ]; then
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
[ -d src/main/assets ] && res_args+=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -J "$target/gen" -M src/main/AndroidManifest.xml \
    -S src/main/res "${res_args[@]}" --extra-packages "$extra" \
    -I /usr/share/android-framework-res/framework-res.apk -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_custom_package=com.welmeto.nineonenine
PROPS
if [ ! -f "$keystore" ]; then
    keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -storetype PKCS12 \
        -keystore "$keystore" -storepass changeit -keypass changeit \
        -dname CN=localhost -ext san=dns:localhost,ip:127.0.0.1 >/dev/null 2>&1
fi
