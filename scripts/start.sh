#!/usr/bin/env bash
# Starts the app on this host: builds it, then runs the launcher (src/test/java/com/lorrilix/yourstock/MainScreenStart),
# which starts the stand-in market server, installs the https redirect, launches StockMainActivity under Robolectric,
# waits for the quotes, prints the title, the group line and every row, and saves target/screens/main.png.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -q test -Dtest=MainScreenStart -Dsurefire.failIfNoSpecifiedTests=false "$@"
