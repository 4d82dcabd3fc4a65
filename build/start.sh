#!/usr/bin/env bash
# The README's start command: the update server stand-in on 127.0.0.1, then the app in Robolectric
# (AppLauncher), which saves a PNG of each screen under target/screens/.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -q test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
port=$(sed -n 's|.*"url": *"http://127.0.0.1:\([0-9]*\).*|\1|p' src/main/config/apk-comment.json)
java -cp "target/classes:$(cat target/classpath.txt)" updateserver.UpdateServer "$port" target/prinovex.ap_ stubs/updateserver/release.json &
server=$!
trap 'kill $server' EXIT
mvn -B -q surefire:test -Dtest=AppLauncher
