#!/usr/bin/env bash
# Run by Maven in generate-sources, with Maven's local repository as argument. Unpacks the AndroidX /
# Material libraries' classes into target/classes, makes R with Debian's aapt from src/main/res and
# the AARs' res, and writes the config that Robolectric reads the resources and manifest from.
set -euo pipefail
repo=$1
cd "$(dirname "$0")/.."
stamp=target/android.stamp
if [ -f $stamp ] && [ -z "$(find src/main/res src/main/AndroidManifest.xml "$0" -newer $stamp)" ]; then
  exit 0
fi
libs="com.google.android.material:material:1.4.0 androidx.appcompat:appcompat:1.3.1
androidx.appcompat:appcompat-resources:1.3.1 androidx.core:core:1.6.0
androidx.recyclerview:recyclerview:1.2.1 androidx.cardview:cardview:1.0.0
androidx.coordinatorlayout:coordinatorlayout:1.1.0 androidx.constraintlayout:constraintlayout:2.0.1
androidx.fragment:fragment:1.3.6 androidx.activity:activity:1.2.4
androidx.lifecycle:lifecycle-runtime:2.3.1 androidx.lifecycle:lifecycle-viewmodel:2.3.1
androidx.savedstate:savedstate:1.1.0 androidx.arch.core:core-runtime:2.1.0
androidx.customview:customview:1.0.0 androidx.vectordrawable:vectordrawable:1.1.0
androidx.test:monitor:1.8.0 androidx.lifecycle:lifecycle-common:2.3.1:jar
androidx.arch.core:core-common:2.1.0:jar androidx.collection:collection:1.1.0:jar
androidx.annotation:annotation:1.2.0:jar"
rm -rf target/aar target/gen
mkdir -p target/aar target/gen target/classes target/test-classes/com/android/tools
res=() pkgs=()
for a in $libs; do
  IFS=: read -r g n v t <<< "$a"
  t=${t:-aar}
  f=$repo/${g//.//}/$n/$v/$n-$v.$t
  [ -f "$f" ] || mvn -q dependency:get -Dartifact="$g:$n:$v:$t" -Dtransitive=false -Dmaven.repo.local="$repo"
  if [ $t = jar ]; then
    unzip -qo "$f" -d target/classes -x 'META-INF/*'
    continue
  fi
  d=target/aar/$n
  unzip -qo "$f" -d "$d"
  [ ! -f "$d/classes.jar" ] || unzip -qo "$d/classes.jar" -d target/classes -x 'META-INF/*'
  if [ -d "$d/res" ]; then
    # aapt v1 reads none of these aapt2-era forms.
    find "$d/res" -name '*.xml' -exec sed -i -e 's|"@id/|"@+id/|g' -e 's|<id name=|<item type="id" name=|g' \
      -e 's|\(<attr name="android:[^"]*"\) format="[^"]*"|\1|g' -e 's|<attr format="[^"]*" name="android:|<attr name="android:|g' {} +
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -I /usr/share/android-framework-res/framework-res.apk \
  -J target/gen -F target/resources.ap_
javac -nowarn -d target/classes $(find target/gen -name R.java)
cat > target/test-classes/com/android/tools/test_config.properties <<EOT
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/target/resources.ap_
android_custom_package=com.example.GaberApp
EOT
touch $stamp
