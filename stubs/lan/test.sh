#!/usr/bin/env bash
# The test run (needs root for the network namespaces): builds outside, sets up the LAN of
# stubs/lan/netns.sh, starts the stand-in devices in the device namespace, runs the tests inside
# the app's namespace (offline; the other stand-ins start from the tests on its loopback), and
# takes the LAN down again. Arguments go to surefire, e.g. -Dtest=DeviceLocalSetActivityTest.
set -e
cd "$(dirname "$0")/../.."
APP_NS=${APP_NS:-camlan-app}
DEV_NS=${DEV_NS:-camlan-dev}
export APP_NS DEV_NS
mvn -B test-compile
# the tests run offline: fetch surefire's JUnit 4 provider first
mvn -B -q dependency:get -Dartifact=org.apache.maven.surefire:surefire-junit4:3.2.5
trap 'bash stubs/lan/netns.sh down' EXIT
bash stubs/lan/netns.sh up
cp=target/test-classes
ip netns exec "$DEV_NS" java -cp "$cp" standin.lan.LanDevice stubs/lan/devices.txt > target/lan-device.log 2>&1 &
for i in $(seq 50); do grep -q "router" target/lan-device.log && break; sleep 0.2; done
ip netns exec "$APP_NS" mvn -o -B surefire:test "$@"
