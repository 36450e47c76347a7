#!/bin/sh
# Installs PaperPhotoCube's files under the home of the Java runtime on PATH, where the program
# reads them: the licence file (kept where one exists), the help pages, the folders it writes to,
# and the tools and templates in bin/. Run it as root; it is safe to run again.
set -e
cd "$(dirname "$0")"
home=$(java -XshowSettings:properties -version 2>&1 | sed -n 's/^ *java.home = //p')
mkdir -p "$home/PaperPhotoCube/tmp" "$home/PaperPhotoCube/help" "$home/PaperPhotoCube/MyPhotoCubes"
[ -e "$home/PaperPhotoCube/PPCLicense.dat" ] || cp install/PaperPhotoCube/PPCLicense.dat "$home/PaperPhotoCube/"
cp install/PaperPhotoCube/help/*.htm "$home/PaperPhotoCube/help/"
cp install/bin/*.jpg stubs/bin/*.exe "$home/bin/"
javac -d "$home/bin" stubs/bin/CropJpeg.java
echo "Installed under $home"
