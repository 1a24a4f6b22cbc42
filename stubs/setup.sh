# Set-up shared by .ci/run and stubs/start.sh (sourced, as root, on Linux):
# the stand-ins' libraries, Xvfb :99, the namespaces ains (server) and ainstab (tablets),
# and DCS World's folders in the work folder $1, where the program runs.
# teardown stops Xvfb (if started here) and removes the namespaces.
AINS_ROOT=$(cd "$(dirname "${BASH_SOURCE[0]}")/.." && pwd)
AINS_WORK=$(mkdir -p "$1" && cd "$1" && pwd)

mkdir -p "$AINS_ROOT/stubs/lib"
gcc -shared -fPIC -O2 -o "$AINS_ROOT/stubs/lib/libgdi32.so" "$AINS_ROOT/stubs/win32.c" -lX11
gcc -shared -fPIC -O2 -o "$AINS_ROOT/stubs/lib/libuser32.so" "$AINS_ROOT/stubs/win32.c" -lX11

XVFB_PID=
if [ -z "${DISPLAY:-}" ]; then
    Xvfb :99 -screen 0 1920x1080x24 -nolisten tcp >/dev/null 2>&1 &
    XVFB_PID=$!
    export DISPLAY=:99
    for _ in $(seq 50); do [ -S /tmp/.X11-unix/X99 ] && break; sleep 0.1; done
fi

# the program searches every address of its subnet: only these two namespaces ever see it
ip netns del ains 2>/dev/null || true
ip netns del ainstab 2>/dev/null || true
ip netns add ains
ip netns add ainstab
ip link add ains0 netns ains type veth peer name ainstab0 netns ainstab
ip -n ains addr add 10.213.0.1/29 dev ains0
for adresa in 10.213.0.2 10.213.0.3 10.213.0.4 10.213.0.5; do
    ip -n ainstab addr add $adresa/29 dev ainstab0
done
for ns in ains ainstab; do
    ip -n $ns link set lo up
done
ip -n ains link set ains0 up
ip -n ainstab link set ainstab0 up

# DCS World's folders as Main looks for them: USERPROFILE\Saved Games, USERPROFILE\Saved Games\DCS
# and ProgramFiles\Eagle Dynamics\DCS World, each one folder name here
export USERPROFILE=dcs-user ProgramFiles=dcs-programs
DCS_USER="$AINS_WORK/dcs-user\\Saved Games\\DCS"
mkdir -p "$AINS_WORK/dcs-user\\Saved Games" "$DCS_USER/Config" "$AINS_WORK/dcs-programs\\Eagle Dynamics\\DCS World/Config/MonitorSetup"
cat > "$DCS_USER/Config/options.lua" <<'LUA'
options = {
	["graphics"] = {
		["multiMonitorSetup"] = "1camera",
		["width"] = 1024,
		["height"] = 768,
	},
}
LUA

export AINSTRUMENTS_KEYLOG="$AINS_WORK/keys.log"
export TESSDATA_PREFIX=$(dirname "$(ls /usr/share/tesseract-ocr/*/tessdata/eng.traineddata | head -n 1)")
export JNA_LIBRARY_PATH="$AINS_ROOT/stubs/lib"

teardown() {
    ip netns del ains 2>/dev/null || true
    ip netns del ainstab 2>/dev/null || true
    [ -n "$XVFB_PID" ] && kill "$XVFB_PID" 2>/dev/null
    return 0
}
