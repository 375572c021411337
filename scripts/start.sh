#!/usr/bin/env bash
# The start: builds, starts the stand-in server and opens MainView under Robolectric pointed at it,
# typing the account into the login dialog. Screens go to target/screens/*.png.
# Usage: scripts/start.sh [user] [password]     (the stand-in server's account is driver / driver)
set -euo pipefail
cd "$(dirname "$0")/.."
export START_USER=${1:-driver} START_PASSWORD=${2:-driver}
mvn -B -ntp test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false | grep -vE '^\[(INFO|WARNING)\]|^\[Robolectric\]|^$'
