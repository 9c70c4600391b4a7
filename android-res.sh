# Unpacks the support library AARs onto the class path and makes R and the resource package with Debian's aapt.
set -euo pipefail
T=target
res=(-S src/main/res)   # first -S wins over the AAR res folders (overlays) on a clash
pkgs=com.lanravo        # R packages besides the manifest's own
unpack() {  # $1 = .aar, $2 = folder that receives the classes of its classes.jar
  local d=${1%.aar}
  rm -rf "$d"; mkdir -p "$d" "$2"
  unzip -qo "$1" -d "$d"
  unzip -qo "$d/classes.jar" -d "$2" -x 'META-INF/*' 2>/dev/null || [ $? = 11 ]  # 11: the jar holds nothing else
}
for aar in $T/aar/*.aar; do
  unpack "$aar" $T/classes
  d=${aar%.aar}
  if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
  pkgs+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
done
for aar in $T/aar-test/*.aar; do unpack "$aar" $T/test-classes; done
rm -rf $T/generated-sources/r; mkdir -p $T/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/r --extra-packages "$pkgs" -F $T/app.ap_ -0 ""
