#!/usr/bin/env bash
# Starts aInstruments here (root, Linux) with the stand-ins: the server from the jar inside
# namespace ains in the repo root, the DCS World stand-in, and one tablet stand-in at
# 10.213.0.2 in the foreground: type its messages (DAJKODY10.213.0.2, 24710.213.0.2, LCLA5,
# MAP10.213.0.2); it connects itself with DIS10.213.0.2 first. Ctrl-D ends it and stops the rest.
set -u
cd "$(dirname "$0")/.."
. stubs/setup.sh .
[ -f target/aInstruments.jar ] || mvn -q -B package -DskipTests
trap 'kill $SERVER $DCS 2>/dev/null; teardown' EXIT
ip netns exec ains java -Djna.library.path="$JNA_LIBRARY_PATH" -Dawt.robot.gtk=false -jar target/aInstruments.jar "$@" &
SERVER=$!
sleep 3
java stubs/DcsStandIn.java "N41-55-22.13 E41-48-02.45, 1234m" &
DCS=$!
mkdir -p target/tablet
{ echo DIS10.213.0.2; cat; } | (cd target/tablet && ip netns exec ainstab java ../../stubs/TabletStandIn.java 10.213.0.2 10.213.0.1)
