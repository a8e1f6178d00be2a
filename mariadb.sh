#!/usr/bin/env bash
# Starts a private MariaDB on localhost:3307 (where crawler.properties points), installing it when it is
# missing, and loads a fresh teeshope database from src/main/resources/teeshope.sql.
set -e
cd "$(dirname "$0")"
dir=/tmp/eway-crawler-mariadb
if ! command -v mariadbd >/dev/null; then
	apt-get update
	DEBIAN_FRONTEND=noninteractive apt-get install -y mariadb-server
fi
if ! mariadb-admin --socket=$dir/socket ping >/dev/null 2>&1; then
	rm -rf $dir
	mariadb-install-db --no-defaults --user=root --datadir=$dir/data >/dev/null
	mariadbd --no-defaults --user=root --datadir=$dir/data --socket=$dir/socket --port=3307 \
		--bind-address=127.0.0.1 >$dir/log 2>&1 &
	for i in $(seq 30); do
		mariadb-admin --socket=$dir/socket ping >/dev/null 2>&1 && break
		sleep 1
	done
fi
mariadb --socket=$dir/socket -u root <<'SQL'
DROP DATABASE IF EXISTS teeshope;
CREATE DATABASE teeshope CHARACTER SET utf8mb4;
CREATE USER IF NOT EXISTS 'teeshope'@'localhost' IDENTIFIED BY 'teeshope';
GRANT ALL ON teeshope.* TO 'teeshope'@'localhost';
SQL
mariadb --socket=$dir/socket -u root teeshope <src/main/resources/teeshope.sql
echo "MariaDB is serving teeshope on localhost:3307"
