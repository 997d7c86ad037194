#!/bin/bash
# ./run.sh start   build the plug-in and start Eclipse (Oxygen) with it, beside the toolkit stand-in
# ./run.sh test    build, then run the plug-in's tests inside Eclipse; prints "N passed, N failed"
# Everything a run writes stays under target/: eclipse/ (the runtime), toolkit/ (the toolkit
# installation folder), run/ (workspace, home, temp folder and logs; run/test/ for the tests, made
# afresh each time). The display is a private Xvfb.
set -u
mode=${1:-}
case "$mode" in start|test) ;; *) echo "usage: $0 start|test" >&2; exit 2;; esac
root=$(cd "$(dirname "$0")" && pwd)
cd "$root"
T=$root/target E=$root/target/eclipse K=$root/target/toolkit R=$root/target/run
[ "$mode" = test ] && R=$R/test

out=$(mvn -q -B package 2>&1) || { echo "$out"; echo "build failed" >&2; exit 1; }

# Eclipse runtime: plugins/ and lib/ come from the build; configuration/ holds only config.ini.
bundles=
for j in "$E"/plugins/*.jar; do
	case "${j##*/}" in
	org.eclipse.osgi-[0-9]*) continue;;
	org.apache.servicemix.bundles.junit-*) [ "$mode" = test ] || continue; bundles+=",reference:file:$j";;
	org.apache.felix.scr-*|org.eclipse.equinox.common-*|org.eclipse.equinox.event-*) bundles+=",reference:file:$j@2:start";;
	org.eclipse.core.runtime-*) bundles+=",reference:file:$j@4:start";;
	*) bundles+=",reference:file:$j";;
	esac
done
bundles+=",reference:file:$T/com.lanvebex.InfraTools.jar"
bundles+=",reference:file:$root/stubs/j2ee"
app=org.eclipse.ui.ide.workbench
if [ "$mode" = test ]; then
	bundles+=",reference:file:$T/com.lanvebex.InfraTools-tests.jar"
	app=com.lanvebex.InfraTools.testapp
	rm -rf "$R"
fi
rm -rf "$E/configuration"
mkdir -p "$E/configuration" "$R/home" "$R/tmp" "$R/xdg"
chmod 700 "$R/xdg"
cat > "$E/configuration/config.ini" <<EOF
osgi.bundles=${bundles#,}
osgi.bundles.defaultStartLevel=4
osgi.startLevel=6
eclipse.application=$app
org.osgi.framework.system.packages.extra=org.apache.batik.css.parser;version="1.8.0",org.apache.batik.util;version="1.8.0",org.apache.batik.i18n;version="1.8.0",org.w3c.css.sac;version="1.3.0",org.w3c.css.sac.helpers;version="1.3.0"
org.osgi.framework.system.capabilities.extra=osgi.wiring.bundle;osgi.wiring.bundle=org.apache.batik.css;bundle-version:Version="1.8.0",osgi.wiring.bundle;osgi.wiring.bundle=org.w3c.css.sac;bundle-version:Version="1.3.0"
EOF

# The toolkit installation folder: the stand-in's files and the message catalogs.
rm -rf "$K"
mkdir -p "$K/resources"
[ -d stubs/toolkit ] && cp -r stubs/toolkit/. "$K/"
[ -d resources/msgcatalog ] && cp -r resources/msgcatalog "$K/resources/"

pids=()
cleanup() {
	for ((i = ${#pids[@]} - 1; i >= 0; i--)); do kill "${pids[i]}" 2>/dev/null; done
}
trap cleanup EXIT
trap 'exit 130' INT TERM

if [ -f stubs/ToolkitStandIn.java ]; then
	rm -f "$K/CATRPC.port"
	java -cp "$T/classes" stubs/ToolkitStandIn.java "$K" > "$R/standin.log" 2>&1 &
	pids+=($!)
	for i in $(seq 100); do [ -s "$K/CATRPC.port" ] || ! kill -0 $! 2>/dev/null && break; sleep 0.2; done
	[ -s "$K/CATRPC.port" ] || { echo "the toolkit stand-in did not start, see $R/standin.log" >&2; exit 1; }
fi

# A display of our own (the first free one) with a window manager; no other display is used.
rm -f "$R/display"
Xvfb -displayfd 3 -screen 0 1280x1024x24 -nolisten tcp 3> "$R/display" > "$R/xvfb.log" 2>&1 &
pids+=($!)
for i in $(seq 50); do [ -s "$R/display" ] && break; sleep 0.2; done
[ -s "$R/display" ] || { echo "Xvfb did not start, see $R/xvfb.log" >&2; exit 1; }
export DISPLAY=:$(cat "$R/display") HOME=$R/home TMPDIR=$R/tmp XDG_RUNTIME_DIR=$R/xdg NO_AT_BRIDGE=1
unset WAYLAND_DISPLAY DBUS_SESSION_BUS_ADDRESS
openbox > "$R/openbox.log" 2>&1 &
pids+=($!)
sleep 1

cmd=(java -Dosgi.frameworkParentClassloader=app -Dosgi.framework="file:$(ls "$E"/plugins/org.eclipse.osgi-[0-9]*.jar)" -Duser.home="$HOME" -Djava.io.tmpdir="$TMPDIR"
	-Dcaa.server.install="$K" -cp "$(ls "$E"/lib/*.jar | paste -sd:)"
	org.eclipse.equinox.launcher.Main -install "$E" -configuration "$E/configuration"
	-data "$R/workspace" -application $app -consoleLog -nosplash)
if [ "$mode" = start ]; then
	"${cmd[@]}"
	exit
fi

timeout 900 "${cmd[@]}" 2>&1 | tee "$R/eclipse.log"
rc=${PIPESTATUS[0]}
line=$(grep -E '^[0-9]+ passed, [0-9]+ failed$' "$R/eclipse.log" | tail -1)
if [ -z "$line" ]; then
	[ $rc = 124 ] && echo "the test run timed out" >&2 || echo "the test run broke (exit $rc)" >&2
	exit 1
fi
[ $rc = 0 ] && [ "${line#* passed, }" = "0 failed" ]
