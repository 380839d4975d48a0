#!/bin/bash
# Build step run by Maven (generate-sources): unpacks the AAR dependencies onto the class path
# and runs Debian's aapt to make R (app and library packages) and target/resources.ap_.
# Usage: bash android-build.sh <framework-res.apk>
set -euo pipefail
FRAMEWORK=$1
T=target
mkdir -p $T/aar $T/classes $T/test-classes $T/generated-sources/r

# Unpack each AAR once: classes.jar and libs/*.jar into the class folders, res kept for aapt.
unpack() { # <aar> <class folder>
	local aar=$1 out=$2 dir=$T/aar/$(basename "$1" .aar)
	[ -f "$dir/.done" ] && return
	rm -rf "$dir"; mkdir -p "$dir/classes"
	unzip -q -o "$aar" -d "$dir"
	for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
		[ -f "$jar" ] && unzip -q -o "$jar" -d "$dir/classes"
	done
	rm -rf "$dir/classes/META-INF"
	cp -r "$dir/classes/." "$out/"
	# Debian's aapt rejects <id name=".."/> in values files
	[ -d "$dir/res" ] && find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
	touch "$dir/.done"
}
for aar in $T/aars/*.aar; do unpack "$aar" $T/classes; done
for aar in $T/test-aars/*.aar; do [ -f "$aar" ] && unpack "$aar" $T/test-classes; done

# Library packages whose classes refer to their own R get an R of their own.
RES=() PKGS=()
for aar in $T/aars/*.aar; do
	dir=$T/aar/$(basename "$aar" .aar)
	[ -d "$dir/res" ] && RES+=(-S "$dir/res")
	pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
	if [ -s "$dir/R.txt" ] && grep -rlq --include='*.class' "${pkg//.//}/R\\$" "$dir/classes" 2>/dev/null; then
		PKGS+=("$pkg")
	fi
done
EXTRA=$(IFS=:; echo "${PKGS[*]}")

ASSETS=()
[ -d src/main/assets ] && ASSETS=(-A src/main/assets)
rm -rf $T/r-new; mkdir -p $T/r-new
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FRAMEWORK" \
	-J $T/r-new -F $T/resources.ap_ -S src/main/res "${RES[@]}" "${ASSETS[@]}" \
	${EXTRA:+--extra-packages "$EXTRA"}

# Copy only the R files that changed, so javac does not recompile them each build.
(cd $T/r-new && find . -name '*.java') | while read -r f; do
	if ! cmp -s "$T/r-new/$f" "$T/generated-sources/r/$f"; then
		mkdir -p "$(dirname "$T/generated-sources/r/$f")"; cp "$T/r-new/$f" "$T/generated-sources/r/$f"
	fi
done
