#!/usr/bin/env bash
# Builds the two shipped Derby databases from src/main/sql with the Derby jars the plug-in ships:
#   target/workdir/MovieManagerEmptyDb/MovieManagerDb   (schema only)
#   target/workdir/MovieManagerSampleDb/MovieManagerDb  (schema + sample rows)
# Each is shut down cleanly; any ij error fails the build.
set -eu
top=$(cd "$(dirname "$0")/.." && pwd)
lib=$top/target/classes/lib
out=$top/target/workdir
build() { # $1 folder, $2.. sql files
  local dir=$out/$1; shift
  rm -rf "$dir"; mkdir -p "$dir"
  local log
  log=$( { echo "connect 'jdbc:derby:$dir/MovieManagerDb;create=true';"; cat "$@";
           echo "disconnect; connect 'jdbc:derby:$dir/MovieManagerDb;shutdown=true';"; } |
         java -cp "$lib/derby.jar:$lib/derbyshared.jar:$lib/derbytools.jar" org.apache.derby.tools.ij)
  if echo "$log" | grep -E '^ERROR' | grep -v 'ERROR 08006'; then echo "$log" >&2; exit 1; fi
  [ -f "$dir/MovieManagerDb/service.properties" ]
}
build MovieManagerEmptyDb "$top/src/main/sql/schema.sql"
build MovieManagerSampleDb "$top/src/main/sql/schema.sql" "$top/src/main/sql/sample.sql"
