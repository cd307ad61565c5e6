#!/bin/bash
# Builds the app and starts MainActivity under Robolectric through its test.
set -e
T=target C=node_modules/@capacitor/android/capacitor/src/main
npm ci -s
mvn -q dependency:copy -Dartifact=org.apache.ivy:ivy:2.5.2 -DoutputDirectory=$T
java -jar $T/ivy-2.5.2.jar -ivy ivy.xml -retrieve "$T/lib/[artifact]-[revision].[ext]" -types jar aar bundle -warn
mkdir -p $T/aar $T/gen $T/classes/com/android/tools
CP=$(ls $T/lib/*.jar | tr '\n' :) S= P=com.getcapacitor.android
for a in $T/lib/*.aar; do
  d=$T/aar/$(basename $a .aar); unzip -qo $a -d $d; CP=$CP$d/classes.jar:
  [ -d $d/res ] && S="$S -S $d/res" && { grep -rl '<id name=' $d/res | xargs -r sed -i 's/<id name=/<item type="id" name=/'; }
  P=$P:$(grep -o 'package="[^"]*' $d/AndroidManifest.xml | cut -c10-)
done
aapt package -f --auto-add-overlay -M src/main/AndroidManifest.xml -I $T/lib/android-all-*.jar -S src/main/res -S $C/res $S \
  -A src/main/assets -A $C/assets -F $T/app.apk -m -J $T/gen --custom-package com.getcapacitor.android --extra-packages $P
javac -d $T/classes -cp $CP $(find src/main/java src/test/java $C/java $T/gen -name '*.java')
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' $PWD/src/main/AndroidManifest.xml $PWD/$T/app.apk >$T/classes/com/android/tools/test_config.properties
java -cp $T/classes:$CP org.junit.runner.JUnitCore ir.dalrora.app.MainActivityTest
