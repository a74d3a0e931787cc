#!/usr/bin/env bash
# Starts the app under Robolectric (the device here) with the content server stand-in of stubs/,
# up to its home screen. Build first with the README's command.
cd "$(dirname "$0")" && mvn -q -B test -Dtest=Launcher
