#!/bin/bash
# The start command: brings up the API stand-in (stubs/ApiServer.java) on this machine, then launches MainActivity
# under Robolectric (stubs/host/StartApp.kt), which prints the texts the screen shows and writes a screenshot.
# usage: bash stubs/start.sh [onboarding|home]     (default onboarding: a fresh install)
cd "$(dirname "$0")/.."
PORT=${PORT:-18765}
mkdir -p target && java stubs/ApiServer.java $PORT > target/api-server.log 2>&1 &
SERVER=$!
trap 'kill $SERVER 2>/dev/null' EXIT
mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -Dstart.mode="${1:-onboarding}" -Dapi.port=$PORT \
  | grep -vE '^\[(INFO|WARNING)\]|^WARNING:|^$'
