#!/usr/bin/env bash
# Starts the Eclipse workbench (stubs/runtime/target/eclipse, built by `mvn -B verify`) with the ten
# plug-ins and the Designer/Notes stand-ins, on a Notes install: $NOTES_DIR when set (made there as
# a fresh copy of stubs/notes when it does not exist yet), else a fresh copy in a new temporary
# folder. The workspace and the configuration area are kept beside the install's program and data
# folders. Uses $DISPLAY (on a machine without one: xvfb-run -a stubs/run.sh); extra arguments go
# to the Eclipse launcher, e.g. -application update.standalone.application -command ...
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
eclipse=$here/runtime/target/eclipse
if [ ! -f "$eclipse/configuration/config.ini" ]; then
	echo "The runtime is not built yet: run 'mvn -B verify' (or 'mvn -B package -DskipTests') first." >&2
	exit 1
fi
notes=${NOTES_DIR:-$(mktemp -d "${TMPDIR:-/tmp}/notes.XXXXXX")}
if [ ! -f "$notes/program/notes.ini" ]; then
	mkdir -p "$notes"
	cp -R "$here/notes/." "$notes/"
	notes=$(cd "$notes" && pwd)
	sed -i -e "s|^Directory=.*|Directory=$notes/data|" -e "s|^NotesProgram=.*|NotesProgram=$notes/program|" \
		"$notes/program/notes.ini"
fi
notes=$(cd "$notes" && pwd)
echo "Notes install: $notes (reuse it with NOTES_DIR=$notes)"
mkdir -p "$notes/configuration"
cp "$eclipse/configuration/config.ini" "$notes/configuration/config.ini"
exec java -Xmx1g -Djava.library.path="$notes/program:$here/native/target/lib" \
	-jar "$(ls "$eclipse"/plugins/org.eclipse.equinox.launcher_*.jar)" \
	-configuration "file:$notes/configuration/" -data "$notes/workspace" -consoleLog "$@"
