#!/bin/bash
# Compiles the sources aapt.sh listed: kotlinc (embeddable compiler with the kotlin-android-extensions plugin) sees the
# Java sources too, then javac. Both are skipped when the list, the sources and the resources are unchanged since the
# last build that passed. Arguments: the build folder, the compile class path, and 1 to go on to javac after kotlinc
# errors (kotlinc.ok).
out=$1; cp=$2; ok=$3
stamp=$out/compiled.stamp
if [ -f $stamp ] && cmp -s $out/sources.txt $out/sources.prev && [ -z "$(find src/main/java stubs/java src/main/res \
    src/main/AndroidManifest.xml excluded-sources.txt -newer $stamp -print -quit)" ]; then
  echo "compile: up to date"; exit 0
fi
rm -f $stamp
java -Xmx3g -cp "$out/kotlinc/*" org.jetbrains.kotlin.cli.jvm.K2JVMCompiler -Xskip-metadata-version-check \
  -Xnullability-annotations=@android.annotation:ignore -no-stdlib -no-reflect -nowarn -jvm-target 1.8 \
  -classpath "$cp" -d $out/kotlin-classes -Xplugin=$out/kotlinc/kotlin-android-extensions.jar \
  -P plugin:org.jetbrains.kotlin.android:package=com.lanvavio.android.design591 \
  -P "plugin:org.jetbrains.kotlin.android:variant=main;$PWD/src/main/res" @$out/sources.txt
k=$?
[ $k -eq 0 ] || [ "$ok" = 1 ] || exit $k
cp -r $out/kotlin-classes/. $out/classes
javac -nowarn -Xlint:none -Xmaxerrs 10000 -proc:none -encoding UTF-8 -source 1.8 -target 1.8 -classpath "$cp" \
  -d $out/classes @$out/java-sources.txt || exit 1
[ $k -eq 0 ] || exit $k
cp $out/sources.txt $out/sources.prev && touch $stamp
