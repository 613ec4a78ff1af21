#!/bin/bash
# Installs what the build and the tests need when it is missing (Debian's aapt and framework-res.apk,
# mariadb-server), then starts MariaDB and creates its database and user (stubs/backend/mariadb.sh).
set -euo pipefail
cd "$(dirname "$0")/.."

SUDO=""
if [ "$(id -u)" != "0" ]; then SUDO="sudo"; fi

MISSING=""
command -v aapt >/dev/null 2>&1 || MISSING="$MISSING aapt"
[ -f /usr/share/android-framework-res/framework-res.apk ] || MISSING="$MISSING android-framework-res"
command -v mariadbd >/dev/null 2>&1 || command -v mysqld >/dev/null 2>&1 || MISSING="$MISSING mariadb-server"
if [ -n "$MISSING" ]; then
    $SUDO apt-get update
    DEBIAN_FRONTEND=noninteractive $SUDO apt-get install -y $MISSING
fi

bash stubs/backend/mariadb.sh
