#!/bin/bash
# Run by Maven: puts the AARs' classes on the class path and packages their resources with the
# app's through Debian's aapt into target/app.ap_, with an R class for each library package.
set -e
cd target
mkdir -p classes test-classes/com/android/tools gen
S= P=
for a in aar/*.aar; do
  d=${a%.aar}; rm -rf $d; mkdir $d; (cd $d && jar xf ../../$a)
  [ -f $d/classes.jar ] && (cd classes && jar xf ../$d/classes.jar)
  if [ -d $d/res ]; then
    grep -rl '<id ' $d/res | xargs -r sed -i 's/<id /<item type="id" /g'
    S="$S -S $d/res"
  fi
  if [ -s $d/R.txt ] || [ -d $d/res ]; then
    P=$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)
  fi
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M ../src/main/AndroidManifest.xml -S ../src/main/res $S \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages ${P#:} -F app.ap_ -J gen
rm gen/com/briveren/org/R.java
javac -nowarn -d classes $(find gen -name R.java)
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.briveren.org\n' \
  "$(realpath ../src/main/AndroidManifest.xml)" "$PWD/app.ap_" > test-classes/com/android/tools/test_config.properties
