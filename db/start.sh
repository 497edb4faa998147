#!/bin/bash
# Brings up the program's database: starts MariaDB on the host and port of conf/app-config.xml
# (data in db/data/) unless it is already running, then creates the database and its user and
# loads db/schema.sql and db/seed.sql (beside a server started from another folder, the program's
# user drops and creates the database over TCP). The database is dropped and made again on every
# run, so each run gives the same state.
set -e
cd "$(dirname "$0")/.."

# A key of the database section of conf/app-config.xml.
setting() {
    sed -n "/<database>/,/<\/database>/s/.*<$1>\(.*\)<\/$1>.*/\1/p" conf/app-config.xml
}
HOST=$(setting host)
PORT=$(setting port)
NAME=$(setting name)
DBUSER=$(setting user)
DBPASS=$(setting password)

DATA="$PWD/db/data"
SOCKET="$DATA/mariadb.sock"
OSUSER=$(id -un)

if ! command -v mariadbd >/dev/null && [ ! -x /usr/sbin/mariadbd ]; then
    apt-get update && apt-get install -y mariadb-server
fi
export PATH="$PATH:/usr/sbin"

if ! mariadb-admin --protocol=tcp -h "$HOST" -P "$PORT" ping >/dev/null 2>&1; then
    mkdir -p "$DATA"
    if [ -z "$(ls -A "$DATA")" ]; then
        mariadb-install-db --user="$OSUSER" --datadir="$DATA" --skip-test-db >"$DATA/install.log" 2>&1
    fi
    setsid mariadbd --user="$OSUSER" --datadir="$DATA" --socket="$SOCKET" --pid-file="$DATA/mariadb.pid" \
        --bind-address="$HOST" --port="$PORT" --log-error="$DATA/mariadb.err" </dev/null >/dev/null 2>&1 &
fi

for i in $(seq 60); do
    mariadb-admin --protocol=tcp -h "$HOST" -P "$PORT" ping >/dev/null 2>&1 && break
    sleep 1
done
mariadb-admin --protocol=tcp -h "$HOST" -P "$PORT" ping >/dev/null 2>&1 || { echo "MariaDB does not answer on $HOST:$PORT" >&2; exit 1; }

if [ -S "$SOCKET" ]; then
    # The server's own account (made by mariadb-install-db for the user running it) over the socket.
    mariadb --socket="$SOCKET" -u "$OSUSER" <<EOF
DROP DATABASE IF EXISTS \`$NAME\`;
CREATE DATABASE \`$NAME\` CHARACTER SET utf8mb4;
CREATE USER IF NOT EXISTS '$DBUSER'@'localhost' IDENTIFIED BY '$DBPASS';
CREATE USER IF NOT EXISTS '$DBUSER'@'127.0.0.1' IDENTIFIED BY '$DBPASS';
GRANT ALL ON \`$NAME\`.* TO '$DBUSER'@'localhost';
GRANT ALL ON \`$NAME\`.* TO '$DBUSER'@'127.0.0.1';
EOF
else
    # A server started from another folder: the program's user, which holds ALL on the database there.
    mariadb --protocol=tcp -h "$HOST" -P "$PORT" -u "$DBUSER" -p"$DBPASS" \
        -e "DROP DATABASE IF EXISTS \`$NAME\`; CREATE DATABASE \`$NAME\` CHARACTER SET utf8mb4;"
fi

# Loaded as the program's user, the way the program connects.
mariadb --protocol=tcp -h "$HOST" -P "$PORT" -u "$DBUSER" -p"$DBPASS" "$NAME" < db/schema.sql
mariadb --protocol=tcp -h "$HOST" -P "$PORT" -u "$DBUSER" -p"$DBPASS" "$NAME" < db/seed.sql
echo "Database $NAME ready on $HOST:$PORT"
