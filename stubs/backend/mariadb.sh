#!/bin/bash
# Stand-in for the app's remote web service: prepares its MariaDB database.
# Installs mariadb-server if missing, starts MariaDB if it is not running, and creates the
# database and user the backend stand-in uses (db `voitures`, user `voitures`/`voitures`).
# Idempotent: safe to run again.
set -e

SUDO=""
if [ "$(id -u)" != "0" ]; then SUDO="sudo"; fi

if ! command -v mysqld >/dev/null 2>&1 && ! command -v mariadbd >/dev/null 2>&1; then
    $SUDO apt-get update
    DEBIAN_FRONTEND=noninteractive $SUDO apt-get install -y mariadb-server
fi

if ! mysqladmin ping >/dev/null 2>&1; then
    $SUDO mkdir -p /run/mysqld
    $SUDO chown mysql:mysql /run/mysqld
    if command -v systemctl >/dev/null 2>&1 && [ -d /run/systemd/system ]; then
        $SUDO systemctl start mariadb
    else
        $SUDO sh -c 'nohup mysqld_safe --user=mysql >/dev/null 2>&1 &'
    fi
    for i in $(seq 1 60); do
        if mysqladmin ping >/dev/null 2>&1; then break; fi
        sleep 1
    done
    mysqladmin ping >/dev/null 2>&1 || { echo "MariaDB did not start" >&2; exit 1; }
fi

$SUDO mysql <<'SQL'
CREATE DATABASE IF NOT EXISTS voitures CHARACTER SET utf8mb4 COLLATE utf8mb4_unicode_ci;
CREATE USER IF NOT EXISTS 'voitures'@'localhost' IDENTIFIED BY 'voitures';
CREATE USER IF NOT EXISTS 'voitures'@'127.0.0.1' IDENTIFIED BY 'voitures';
GRANT ALL PRIVILEGES ON voitures.* TO 'voitures'@'localhost';
GRANT ALL PRIVILEGES ON voitures.* TO 'voitures'@'127.0.0.1';
FLUSH PRIVILEGES;
SQL
