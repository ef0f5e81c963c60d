#!/usr/bin/env bash
# Run by the pom at generate-sources: unpacks the AndroidX AARs that Maven copied to $1, merges their
# classes into target/classes, and has aapt build target/res.apk and the R classes in $2.
set -euo pipefail
aars=$1 rdir=$2 out=$PWD/target/aar classes=$PWD/target/classes
rm -rf "$out" && mkdir -p "$out" "$classes" "$rdir"
res=(-S src/main/res -S stubs/host/res)
packages=ly.img.android.pesdk.ui.audio_composition
for aar in "$aars"/*.aar; do
  dir=$out/$(basename "$aar" .aar)
  mkdir -p "$dir" && (cd "$dir" && jar xf "$aar") && (cd "$classes" && jar xf "$dir/classes.jar")
  if [ -d "$dir/res" ]; then
    # This aapt knows neither <id name="x"/> nor android:lStar (framework-res is API 29).
    find "$dir/res" -path '*values*' -name '*.xml' -exec sed -i \
      -e 's#<id name="\([^"]*\)"/>#<item name="\1" type="id"/>#g' -e '/android:lStar/d' {} +
    res+=(-S "$dir/res")
  fi
  if [ -s "$dir/R.txt" ]; then
    packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$packages" -J "$rdir" -F target/res.apk
# androidx.core reads ColorStateListItem_android_lStar, whose attribute was dropped above.
sed -i 's#^\(\s*\)public static final int ColorStateListItem_lStar=\(.*\);#&\n\1public static final int ColorStateListItem_android_lStar=\2;#' \
  "$rdir/androidx/core/R.java"
