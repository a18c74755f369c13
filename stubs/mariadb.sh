#!/usr/bin/env bash
# Stand-in for the Oracle DBMS on dbserver.example: a MariaDB server on this machine, with the user
# and password that GIS_Database sends, its database and the table GIS_data. Run twice, it does no harm.
set -e
cd "$(dirname "$0")/.."
if [ ! -x /usr/sbin/mariadbd ]; then
	apt-get update
	DEBIAN_FRONTEND=noninteractive apt-get install -y mariadb-server
fi
mariadb-admin ping >/dev/null 2>&1 || service mariadb start
mariadb -e "CREATE DATABASE IF NOT EXISTS DB_USER;
	CREATE USER IF NOT EXISTS 'DB_USER'@'localhost' IDENTIFIED BY 'DB_PASSWORD';
	GRANT ALL ON DB_USER.* TO 'DB_USER'@'localhost';"
mariadb DB_USER < src/main/sql/GIS_data.sql
