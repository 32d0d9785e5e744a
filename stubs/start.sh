#!/usr/bin/env bash
# The start of the app (README), after the build (mvn -B test-compile): runs the app under
# Robolectric from TgApplication and the manifest's launcher (com.tg.yj.personal.AppStart, a
# test class), which starts the web API stand-in in its JVM (the platform stand-in is the native
# library in the same process) and prints each screen that comes to the front; then it takes
# commands from stdin (see AppStart). It needs root and iproute2: the app's JVM runs in a network
# namespace of its own with the LAN of stubs/lan (the stand-in LAN devices in another), so that
# nothing of the app reaches the machine's real network; without them it refuses to run.
# Arguments go to AppStart, e.g. --account 13800000000 --password 123456 (a remembered login).
set -e
cd "$(dirname "$0")/.."
[ -d target/test-classes ] || { echo "build first: mvn -B test-compile" >&2; exit 1; }
[ "$(id -u)" = 0 ] && command -v ip >/dev/null ||
  { echo "the start needs root and iproute2 (the app runs in network namespaces of its own)" >&2; exit 1; }
mvn -B -q -o dependency:build-classpath -Dmdep.outputFile=target/start-classpath.txt >/dev/null
run=(java --add-opens java.base/java.io=ALL-UNNAMED -Drobolectric.usePreinstrumentedJars=false -Djava.library.path=target/native
  -Djdk.net.hosts.file=stubs/hosts -Dstub.web.port="${STUB_WEB_PORT:-18080}"
  -cp "target/test-classes:target/classes:$(cat target/start-classpath.txt)"
  com.tg.yj.personal.AppStart "$@")
APP_NS=${APP_NS:-camlan-app} DEV_NS=${DEV_NS:-camlan-dev}
export APP_NS DEV_NS
trap 'bash stubs/lan/netns.sh down' EXIT
bash stubs/lan/netns.sh up
ip netns exec "$DEV_NS" java -cp target/test-classes standin.lan.LanDevice stubs/lan/devices.txt > target/lan-device.log 2>&1 &
ip netns exec "$APP_NS" "${run[@]}"
