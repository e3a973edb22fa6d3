#!/usr/bin/env bash
# Maven 的 Android 预构建（exec-maven-plugin 于 generate-sources 调用）：
# 解开 AAR（类进 target/classes，资源参与合并），用 aapt 生成 R 与 Robolectric 读取的资源包，
# 并把 kotlin-android-extensions 还原为普通 kotlin-compiler 可加载的包名。
# 参数: <basedir> <build-dir> <冒号分隔的额外 R 包>
set -euo pipefail
base=$1; out=$2; extra=${3:-}
fw=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null && [ -f "$fw" ] || { echo "need: apt-get install -y aapt android-framework-res" >&2; exit 1; }
mkdir -p "$out/classes" "$out/generated-sources/r" "$out/android"

rm -rf "$out/aar"
for a in "$out"/aars/*.aar; do n=$(basename "$a" .aar); mkdir -p "$out/aar/$n"; unzip -qo "$a" -d "$out/aar/$n"; done

S=(-S "$base/src/main/res"); pk=$extra
for d in "$out"/aar/*/; do
  for j in "$d"classes.jar "$d"libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$out/classes"; fi
  done
  if [ -d "$d"res ]; then S+=(-S "${d}res"); fi
  if [ -s "$d"R.txt ]; then
    p=$(grep -o 'package="[^"]*"' "$d"AndroidManifest.xml | head -1 | cut -d'"' -f2)
    pk="${pk:+$pk:}$p"
  fi
done

aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" "${S[@]}" -I "$fw" \
  -J "$out/generated-sources/r" -F "$out/android/resources.ap_" \
  ${pk:+--extra-packages "$pk"}

t=$out/tools
echo 'rule org.jetbrains.kotlin.com.intellij.** com.intellij.@1' > "$t/rules.txt"
java -cp "$t/jarjar.jar:$t/asm.jar:$t/asm-commons.jar" org.pantsbuild.jarjar.Main \
  process "$t/rules.txt" "$t/kotlin-android-extensions.jar" "$t/kotlin-android-extensions-unshaded.jar"
