#!/bin/bash
# Stand-in for the app's remote web service: starts MariaDB if needed, then the backend stand-in
# (backend.Backend, compiled as a test source), which loads schema.sql + seed.sql (fresh data)
# and serves http://127.0.0.1:18080/ws/service until killed (Ctrl+C).
set -e
cd "$(dirname "$0")/../.."
bash stubs/backend/mariadb.sh
exec mvn -q -B test-compile exec:java -Dexec.mainClass=backend.Backend -Dexec.classpathScope=test "$@"
