#!/bin/bash
# Stands in for the map data broker's database: installs PostgreSQL with PostGIS from Debian's
# packages when missing, starts the cluster (pg_ctlcluster, as root, no systemd), creates the role
# and the database, and (re)loads stubs/gmx.sql: schema and sample data. Safe to run again.
# Settings (environment): GMX_DB, GMX_USER, GMX_PASSWORD (all default "gmx"), PGPORT (5432).
set -e
DB=${GMX_DB:-gmx}
DBUSER=${GMX_USER:-gmx}
DBPASS=${GMX_PASSWORD:-gmx}
PORT=${PGPORT:-5432}
DIR=$(cd "$(dirname "$0")" && pwd)

if [ "$(id -u)" != 0 ]; then echo "db.sh: run as root" >&2; exit 1; fi

# 1. packages
if ! ls /usr/lib/postgresql/*/bin/postgres >/dev/null 2>&1; then
	apt-get update
	DEBIAN_FRONTEND=noninteractive apt-get install -y postgresql
fi
VER=$(ls /usr/lib/postgresql | sort -V | tail -1)
if [ ! -f /usr/share/postgresql/$VER/extension/postgis.control ]; then
	apt-get update
	DEBIAN_FRONTEND=noninteractive apt-get install -y postgresql-$VER-postgis-3
fi

# 2. cluster
if ! pg_lsclusters -h | awk '{print $1"/"$2}' | grep -qx "$VER/main"; then
	pg_createcluster -p "$PORT" "$VER" main
fi
if ! pg_lsclusters -h | awk -v v="$VER" '$1==v && $2=="main"{print $4}' | grep -q online; then
	pg_ctlcluster "$VER" main start
fi
for i in $(seq 1 30); do
	pg_isready -q -h 127.0.0.1 -p "$PORT" && break
	sleep 1
done

# 3. role, database, extension (as the postgres superuser; values go in as psql variables)
PSQL="runuser -u postgres -- psql -p $PORT -v ON_ERROR_STOP=1 -qtA"
if [ -z "$($PSQL -v r="$DBUSER" <<<"SELECT 1 FROM pg_roles WHERE rolname = :'r';")" ]; then
	$PSQL -v r="$DBUSER" -v p="$DBPASS" <<<"CREATE ROLE :\"r\" LOGIN PASSWORD :'p';"
else
	$PSQL -v r="$DBUSER" -v p="$DBPASS" <<<"ALTER ROLE :\"r\" LOGIN PASSWORD :'p';"
fi
if [ -z "$($PSQL -v d="$DB" <<<"SELECT 1 FROM pg_database WHERE datname = :'d';")" ]; then
	$PSQL -v d="$DB" -v r="$DBUSER" <<<"CREATE DATABASE :\"d\" OWNER :\"r\";"
fi
$PSQL -d "$DB" <<<"SET client_min_messages = warning; CREATE EXTENSION IF NOT EXISTS postgis;"

# 4. schema and sample data, loaded by the owner over TCP as the broker connects
PGPASSWORD="$DBPASS" psql -h 127.0.0.1 -p "$PORT" -U "$DBUSER" -d "$DB" -v ON_ERROR_STOP=1 -q -f "$DIR/gmx.sql"
echo "db.sh: database $DB ready on 127.0.0.1:$PORT (user $DBUSER)"
