#!/usr/bin/env bash
# Makes MariaDB ready for the database tests (run as root): installs it when missing, starts it
# when it is not running, and creates database, user and password "slib" on localhost and
# 127.0.0.1. Running it twice is harmless.
set -euo pipefail

if ! command -v mariadbd-safe >/dev/null 2>&1; then
	apt-get update
	DEBIAN_FRONTEND=noninteractive apt-get install -y mariadb-server
fi

if ! mariadb-admin ping --silent >/dev/null 2>&1; then
	mkdir -p /run/mysqld
	chown mysql:mysql /run/mysqld
	nohup mariadbd-safe --user=mysql </dev/null >/tmp/mariadb.log 2>&1 &
	for i in $(seq 1 60); do
		mariadb-admin ping --silent >/dev/null 2>&1 && break
		sleep 1
	done
	mariadb-admin ping --silent
fi

mariadb -uroot <<'SQL'
CREATE DATABASE IF NOT EXISTS slib;
CREATE USER IF NOT EXISTS 'slib'@'localhost' IDENTIFIED BY 'slib';
CREATE USER IF NOT EXISTS 'slib'@'127.0.0.1' IDENTIFIED BY 'slib';
GRANT ALL PRIVILEGES ON slib.* TO 'slib'@'localhost';
GRANT ALL PRIVILEGES ON slib.* TO 'slib'@'127.0.0.1';
FLUSH PRIVILEGES;
SQL
