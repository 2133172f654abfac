#!/usr/bin/env bash
# Runs in Maven's generate-sources phase: puts the classes of the unpacked AARs on the class path
# (target/classes), makes R for the app and for each library package with Debian's aapt, and tells
# Robolectric where the manifest and the resource apk are.
set -euo pipefail
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/aar $T/classes $T/generated-sources/r $T/test-classes/com/android/tools

res=(-S src/main/res)
packages=()
for file in $T/aar-files/*.aar; do
  name=$(basename "$file" .aar)
  [ -d $T/aar/"$name" ] || unzip -qo "$file" -d $T/aar/"$name"
done
for aar in $T/aar/*/; do
  package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar"AndroidManifest.xml | head -1)
  # The old support library lends material-dialogs its classes only, never in place of androidx's.
  case "$aar:$package" in *-28.0.0/:*|*:android.support.*|*:android.arch.*) continue ;; esac
  for jar in "$aar"classes.jar "$aar"libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d $T/classes; fi
  done
  packages+=("$package")
  if [ -d "$aar"res ]; then
    # aapt knows neither android:lStar (API 31; its R field is added below) nor the <id> tag.
    grep -rlE 'name="android:lStar"|<id ' "$aar"res | xargs -r sed -i -e '/<attr name="android:lStar"\/>/d' \
      -e 's/<id name=/<item type="id" name=/g' || true
    res+=(-S "$aar"res)
  fi
done
# Then the rest (the old support library), leaving every class that is there already.
for aar in $T/aar/*/; do
  for jar in "$aar"classes.jar "$aar"libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qn "$jar" -d $T/classes; fi
  done
done

aapt package -f -m --auto-add-overlay -J $T/generated-sources/r -M src/main/AndroidManifest.xml \
  "${res[@]}" -A src/main/assets -I $FRAMEWORK -F $T/resources.ap_ \
  --extra-packages "$(IFS=:; echo "${packages[*]}")"

# androidx.core reads ColorStateListItem_android_lStar: give it the index of the app's lStar.
grep -rl 'ColorStateListItem_lStar' $T/generated-sources/r | xargs -r sed -i \
  's/\(\s*public static \(final \)\?int ColorStateListItem_lStar\s*=\s*\)\([0-9]*\);/&\n    public static final int ColorStateListItem_android_lStar=\3;/'

cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=xu.two.tv.app
PROPS
