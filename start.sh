#!/usr/bin/env bash
# Starts the app (README): MainActivity under Robolectric against the in-process mall-server
# stand-in; prints each screen's text and saves target/screenshots/NN.png.
# Usage: ./start.sh ['text to tap' '@0=typed value' ...]
set -euo pipefail
cd "$(dirname "$0")"
python3 prepare.py >/dev/null
taps=$(IFS='|'; echo "$*")
mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -DtrimStackTrace=true "-Dtaps=$taps" \
  | grep -v '^\[INFO\]' || true
