#!/usr/bin/env bash
# The LAN the app searches, kept off the machine's real network (needs root and iproute2):
# the app's JVM runs in network namespace $APP_NS, the stand-in devices (standin.lan.LanDevice)
# in $DEV_NS, joined by one veth pair on 10.77.0.0/24 (app 10.77.0.1, the devices at the
# addresses of stubs/lan/devices.txt). Neither namespace has any other link.
#   netns.sh up     make both namespaces (again, if they exist)
#   netns.sh down   remove them
set -e
APP_NS=${APP_NS:-camlan-app}
DEV_NS=${DEV_NS:-camlan-dev}
APP_IP=10.77.0.1
DEVICES=$(dirname "$0")/devices.txt

down() {
  for ns in "$APP_NS" "$DEV_NS"; do
    if ip netns list | grep -qw "$ns"; then ip netns pids "$ns" | xargs -r kill; ip netns del "$ns"; fi
  done
}

up() {
  down
  ip netns add "$APP_NS"
  ip netns add "$DEV_NS"
  ip link add lan-app netns "$APP_NS" type veth peer name lan-dev netns "$DEV_NS"
  ip -n "$APP_NS" addr add "$APP_IP/24" brd + dev lan-app
  grep -v '^#' "$DEVICES" | while read -r ip _; do
    [ -n "$ip" ] && ip -n "$DEV_NS" addr add "$ip/24" brd + dev lan-dev
  done
  for ns in "$APP_NS" "$DEV_NS"; do
    ip -n "$ns" link set lo up
  done
  ip -n "$APP_NS" link set lan-app up
  ip -n "$DEV_NS" link set lan-dev up
  # the app's search broadcast (255.255.255.255) leaves by the default route
  ip -n "$APP_NS" route add default via "$(grep -v '^#' "$DEVICES" | head -1 | cut -d' ' -f1)" dev lan-app
}

case "$1" in
  up) up ;;
  down) down ;;
  *) echo "usage: $0 up|down" >&2; exit 2 ;;
esac
