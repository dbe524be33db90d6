#!/bin/sh
# Lays out a miner folder of the stand-in miner, as an installation or a release archive holds it:
# the launcher named after the miner, Miner.java and a NEWS.txt whose first line gives the version.
# Usage: folder.sh FOLDER bfgminer|cgminer VERSION
set -e
here=$(cd "$(dirname "$0")" && pwd)
mkdir -p "$1"
cp "$here/miner" "$1/$2"
cp "$here/Miner.java" "$1/"
echo "$(echo "$2" | sed 's/^\(..*\)miner$/\U\1\EMiner/') Version $3" > "$1/NEWS.txt"
