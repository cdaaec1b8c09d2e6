#!/usr/bin/env bash
# Starts a second MariaDB server on 127.0.0.1:${LOWERCASE_DB_PORT:-3307} that compares table
# names without case (lower_case_table_names=1), as DatabaseCopier and DatabaseImporter need.
# Its data folder is ${LOWERCASE_DB_DIR:-/tmp/mariadb-lowercase}; root has an empty password.
# Does nothing when a server already answers on that port.
set -eu
port=${LOWERCASE_DB_PORT:-3307}
dir=${LOWERCASE_DB_DIR:-/tmp/mariadb-lowercase}
if mariadb -uroot -h127.0.0.1 -P"$port" -e 'select 1' >/dev/null 2>&1; then
  exit 0
fi
if [ ! -d "$dir/data/mysql" ]; then
  mkdir -p "$dir"
  mariadb-install-db --no-defaults --datadir="$dir/data" --user=root \
    --auth-root-authentication-method=normal --skip-test-db >"$dir/install.log" 2>&1
fi
nohup mariadbd --no-defaults --datadir="$dir/data" --user=root --port="$port" \
  --bind-address=127.0.0.1 --socket="$dir/mysqld.sock" --pid-file="$dir/mysqld.pid" \
  --lower-case-table-names=1 --log-error="$dir/error.log" >/dev/null 2>&1 &
for _ in $(seq 1 60); do
  if mariadb -uroot -h127.0.0.1 -P"$port" -e 'select 1' >/dev/null 2>&1; then
    exit 0
  fi
  sleep 1
done
echo "MariaDB on port $port did not start; see $dir/error.log" >&2
exit 1
