#!/usr/bin/env bash
# Starts the game in MicroEmulator's phone window (needs a display; builds the jar first if missing).
set -e
cd "$(dirname "$0")"
[ -f target/game-1.0.0.jar ] || mvn -q -B package -DskipTests
mvn -q -B dependency:build-classpath -Dmdep.includeScope=runtime -Dmdep.outputFile=target/classpath.txt
exec java -cp "target/game-1.0.0.jar:$(cat target/classpath.txt)" org.microemu.app.Main unnamed.TomYumGoong
