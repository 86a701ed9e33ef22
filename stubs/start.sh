#!/usr/bin/env bash
# Stand-in for a Bukkit server's start script: runs the stand-in server (stubs/bukkit) with the built
# plug-in in ./run. Builds nothing; build first. Extra arguments (PlaceholderAPI, Citizens, Residence)
# name stand-in plug-ins to make present; the others are removed from run/plugins.
# Usage, from the repository root: bash stubs/start.sh [PlaceholderAPI] [Citizens] [Residence]
set -e
cd "$(dirname "$0")/.."
mkdir -p run/plugins
cp plugin/target/LocyItem.jar run/plugins/
for name in PlaceholderAPI Citizens Residence; do
    rm -f "run/plugins/$name.jar"
done
for name in "$@"; do
    case "$name" in
        PlaceholderAPI|Citizens|Residence)
            lower=$(echo "$name" | tr '[:upper:]' '[:lower:]')
            cp "stubs/$lower/target/$name.jar" run/plugins/ ;;
        *) echo "unknown stand-in plug-in: $name (PlaceholderAPI, Citizens, Residence)" >&2; exit 1 ;;
    esac
done
cd run
exec java --add-opens java.base/java.lang=ALL-UNNAMED -jar ../stubs/bukkit/target/bukkit-standin.jar
