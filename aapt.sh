#!/bin/bash
# Unpacks the AARs, compiles their resources and the app's with aapt2, writes R.java and the resource apk,
# and lists the sources both compilers take: src/main/java and stubs/java, less those in excluded-sources.txt
# (or in the file $EXCLUDED names). Its argument is the build folder.
set -e
out=${1:-$PWD/target}; mkdir -p $out/flat $out/aar-x $out/generated-sources/r $out/classes $out/test-classes
# The AARs are unpacked again only when Maven copied newer ones.
if [ ! -f $out/aar-x.stamp ] || [ -n "$(find $out/aar $out/aar-test -newer $out/aar-x.stamp -print -quit)" ]; then
  rm -rf $out/flat/* $out/aar-x/*
  for aar in $out/aar/*.aar; do
    n=$(basename "$aar" .aar); d=$out/aar-x/$n
    unzip -qqo "$aar" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qqo "$d/classes.jar" -d $out/classes
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then aapt2 compile --dir "$d/res" -o $out/flat/$n.zip; fi
  done
  for aar in $out/aar-test/*.aar; do unzip -p "$aar" classes.jar > $out/t.jar && unzip -qqo $out/t.jar -d $out/test-classes; done
  rm -rf $out/classes/META-INF $out/test-classes/META-INF
  # kotlin-android-extensions binds synthetic views to androidx.fragment's Fragment when that class is on the compile
  # class path; the app's fragments are the support library's, so androidx.fragment (pulled in by Firebase) runs from
  # the test class path only.
  rm -rf $out/test-classes/androidx/fragment; mkdir -p $out/test-classes/androidx
  [ -d $out/classes/androidx/fragment ] && mv $out/classes/androidx/fragment $out/test-classes/androidx/
  touch $out/aar-x.stamp
fi
pkgs=(); for f in $out/flat/*.zip; do
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/aar-x/$(basename "$f" .zip)/AndroidManifest.xml" | head -1)")
done
aapt2 compile --dir ${RES:-src/main/res} -o $out/app.zip
libs=(); for f in $out/flat/*.zip; do libs+=(-R "$f"); done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt2 link -I /usr/share/android-framework-res/framework-res.apk --manifest src/main/AndroidManifest.xml \
  --auto-add-overlay "${libs[@]}" -R $out/app.zip --java $out/generated-sources/r ${extra:+--extra-packages $extra} \
  -o $out/resources.ap_
mkdir -p $out/test-classes/com/android/tools
cat > $out/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=com.lanvavio.android.design591
P
find src/main/java stubs/java -name '*.java' -o -name '*.kt' | sort | grep -vxF -f <(grep -v '^#' ${EXCLUDED:-excluded-sources.txt}) > $out/sources.txt || true
find $out/generated-sources/r -name '*.java' >> $out/sources.txt
grep '\.java$' $out/sources.txt > $out/java-sources.txt
