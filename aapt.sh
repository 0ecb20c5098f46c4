#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, generate-sources) after dependency:copy-dependencies has copied
# every AAR (direct and transitive) to target/aar/. Needs: apt-get install aapt android-framework-res
set -euo pipefail
cd "$(dirname "$0")"
T=target A=target/aar GEN=target/generated-sources/r
FRAMEWORK=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
APP=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' src/main/AndroidManifest.xml | head -1)
mkdir -p $T/classes
rm -rf $GEN && mkdir -p $GEN
S=() P=()
for aar in $A/*.aar; do
  d=${aar%.aar}
  rm -rf "$d" && unzip -qo "$aar" -d "$d"
  # 1. classes: Maven puts no AAR on a class path, but target/classes is on every one of them
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d $T/classes; fi
  done
  # 2. resources: aapt v1 knows no <id> tag, rejects a format on an android: attr in a styleable,
  #    an @id/ used above its @+id/ in the same layout, and a <dimen> holding a fraction (30%)
  if [ -d "$d/res" ]; then
    # ... and resources for API 30+ (values-v31 ...) may use framework resources API 29 lacks
    find "$d/res" -maxdepth 1 -type d -regex '.*-v\(3[0-9]\|[4-9][0-9]\)' -exec rm -rf {} +
    find "$d/res" -name '*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/g' \
      -e 's/<attr format="[^"]*" name="\(android:[^"]*\)"/<attr name="\1"/g' -e 's#"@id/#"@+id/#g' \
      -e 's#<dimen name="\([^"]*\)">\([-0-9.]*%p\?\)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g' {} +
    S+=(-S "$d/res")
  fi
  P+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
# The app's own components read R from their packages too
P+=(com.brilatia.components.installer com.synetix.components.clientupdate com.synetix.components.dialog
    com.synetix.components.downloader com.synetix.components.ultradownloader)
# App res first (the first -S wins), then each AAR's res. R.java for the app package only.
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${S[@]}" \
  -I "$FRAMEWORK" -J $GEN -F $T/resources.ap_
# Each AAR's code reads its own <package>.R: make those tiny subclasses of the app's R (static
# fields resolve through the superclass) instead of aapt --extra-packages (a full 2 MB R per package).
R=$GEN/${APP//.//}/R.java
sed -i 's/public static final class /public static class /' "$R"
TYPES=$(sed -n 's/^ *public static class \([a-z_]*\) {.*/\1/p' "$R")
for p in $(printf '%s\n' "${P[@]}" | sort -u); do
  mkdir -p "$GEN/${p//.//}"
  { echo "package $p;"; echo "public final class R {"
    for t in $TYPES; do echo "  public static final class $t extends $APP.R.$t {}"; done
    echo "}"; } > "$GEN/${p//.//}/R.java"
done
