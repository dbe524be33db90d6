#!/bin/sh
# Starts EasyMiner in the Eclipse runtime (Equinox, the workbench, bundle com.galnero.easyminer) on
# the user's display, with what it needs from stubs/ (see README): builds first if needed, starts
# the web services' stand-in (an HTTP proxy on 127.0.0.1) with its TLS key and the program's trust
# store, lays out the install folder with bfgminer/ and cgminer/ (the stand-in miner and NEWS.txt),
# puts the Windows programs' stand-ins on PATH, and stops the web stand-in when the program ends.
# Settings: EASYMINER_HOME (install folder, workspace, secure storage; default ~/.easyminer),
# FTDI_DEVICES (devices file, default stubs/devices.txt), EASYMINER_PROXY_PORT (default 18080),
# EASYMINER_VMARGS (more JVM options for the program), EASYMINER_WEB_VMARGS (the web stand-in's
# -Dweb.* options, to point its data elsewhere); the arguments go to Equinox.
set -e
ROOT=$(cd "$(dirname "$0")" && pwd)
STUBS=$ROOT/stubs
RCP=$ROOT/target/rcp
HOME_DIR=${EASYMINER_HOME:-$HOME/.easyminer}
PORT=${EASYMINER_PROXY_PORT:-18080}
FTDI_DEVICES=${FTDI_DEVICES:-$STUBS/devices.txt}
JAVA="${JAVA_HOME:+$JAVA_HOME/bin/}java"
export FTDI_DEVICES

[ -f "$RCP/plugins/com.galnero.easyminer.jar" ] || mvn -q -f "$ROOT/pom.xml" package -DskipTests
mkdir -p "$HOME_DIR/install" "$HOME_DIR/workspace" "$HOME_DIR/configuration" "$HOME_DIR/web" "$HOME_DIR/tmp"

# the install folder: one folder per miner, as an installation holds them
for miner in bfgminer:3.10.0 cgminer:3.12.0; do
  [ -d "$HOME_DIR/install/${miner%:*}" ] ||
    "$STUBS/miner/folder.sh" "$HOME_DIR/install/${miner%:*}" "${miner%:*}" "${miner#*:}"
done

# secure storage: a password file instead of a prompt or the OS keyring
PW=$HOME_DIR/.secure-storage-password
[ -f "$PW" ] || { head -c 32 /dev/urandom | od -An -tx1 | tr -d ' \n' > "$PW"; chmod 600 "$PW"; }

# the web stand-in's key for the one https address, and the program's trust store holding it
KEYS=$HOME_DIR/web/keys.p12
TRUST=$HOME_DIR/web/trust.p12
if [ ! -f "$TRUST" ]; then
  keytool -genkeypair -alias web -keyalg RSA -validity 3650 -dname CN=data.mtgox.com \
    -ext san=dns:data.mtgox.com -keystore "$KEYS" -storetype PKCS12 -storepass changeit >/dev/null
  keytool -exportcert -alias web -keystore "$KEYS" -storepass changeit -file "$HOME_DIR/web/web.crt" >/dev/null
  keytool -importcert -noprompt -alias web -file "$HOME_DIR/web/web.crt" -keystore "$TRUST" \
    -storetype PKCS12 -storepass changeit >/dev/null
fi
"$JAVA" -Dweb.releases="$HOME_DIR/releases" ${EASYMINER_WEB_VMARGS:-} "$STUBS/web/WebStandIn.java" \
  "$PORT" "$STUBS/web/data" "$KEYS" changeit > "$HOME_DIR/web/web.log" 2>&1 &
WEB=$!
trap 'kill $WEB 2>/dev/null' EXIT INT TERM
tries=0
until grep -q listening "$HOME_DIR/web/web.log"; do
  tries=$((tries + 1)); [ $tries -lt 100 ] && kill -0 $WEB || { cat "$HOME_DIR/web/web.log"; exit 1; }
  sleep 0.2
done

cp -f "$RCP/configuration/config.ini" "$HOME_DIR/configuration/config.ini"
# the Equinox launcher starts the framework of the build with the install folder above, and ends the
# JVM when the application ends
PATH="$STUBS/bin:$PATH" "$JAVA" -Dosgi.framework="file:$RCP/plugins/org.eclipse.osgi.jar" \
  -Djava.io.tmpdir="$HOME_DIR/tmp" -Dftdi.devices="$FTDI_DEVICES" \
  -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$PORT" -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort="$PORT" \
  -Djavax.net.ssl.trustStore="$TRUST" -Djavax.net.ssl.trustStorePassword=changeit ${EASYMINER_VMARGS:-} \
  -jar "$RCP/plugins/org.eclipse.equinox.launcher.jar" -install "$HOME_DIR/install" \
  -configuration "file:$HOME_DIR/configuration/" -data "$HOME_DIR/workspace" \
  -eclipse.keyring "$HOME_DIR/workspace/.secure_storage" -eclipse.password "$PW" \
  -clean -clearPersistedState -consoleLog "$@"
