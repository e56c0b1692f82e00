#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied to target/aar/{main,test} (their classes
# into target/classes or target/aar-test-classes), then runs aapt over the app's and the AARs'
# resources: it writes every R class to target/generated-sources/aapt and the resource apk that
# Robolectric reads to target/aapt/resources.ap_.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
mkdir -p $t/classes $t/aar-test-classes $t/generated-sources/aapt $t/aapt
res=() packages=()
for scope in main test; do
  dest=$t/classes; [ $scope = test ] && dest=$t/aar-test-classes
  for aar in $t/aar/$scope/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    [ $scope = test ] && [ -e $t/aar/main/$name.aar ] && continue
    dir=$t/aar/unpacked/$name
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -e "$jar" ] && unzip -qo "$jar" -d $dest
    done
    if [ $scope = main ]; then
      [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res+=(-S "$dir/res")
      if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
      fi
    fi
  done
done
extra=$(IFS=:; echo "${packages[*]}${packages:+:}io.vov.vitamio")
rm -f $t/aapt/resources.ap_
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J $t/generated-sources/aapt -F $t/aapt/resources.ap_ \
  -S src/main/res "${res[@]}" --extra-packages "$extra"
