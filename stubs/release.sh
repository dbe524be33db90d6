#!/bin/sh
# Makes a newer release of the stand-in miner for the web stand-in to serve (see README): an archive
# in $EASYMINER_HOME/releases (default ~/.easyminer/releases) laid out as the miners' release pages
# and the update dialogs expect it. Usage: stubs/release.sh bfgminer|cgminer VERSION
set -e
STUBS=$(cd "$(dirname "$0")" && pwd)
RELEASES=${EASYMINER_HOME:-$HOME/.easyminer}/releases
case $1 in
  bfgminer) folder=bfgminer-$2; archive=$RELEASES/bfgminer/$2/$folder.tbz2 ;;
  cgminer) folder=cgminer-$2-x86_64-built; archive=$RELEASES/cgminer/$folder.tar.bz2 ;;
  *) echo "usage: $0 bfgminer|cgminer VERSION" >&2; exit 1 ;;
esac
work=$(mktemp -d)
"$STUBS/miner/folder.sh" "$work/$folder" "$1" "$2"
mkdir -p "$(dirname "$archive")"
tar -cjf "$archive" -C "$work" "$folder"
rm -rf "$work"
echo "$archive"
