#!/usr/bin/env bash
# Chrome for the bots here: Debian's chromium and chromium-driver must be installed. chromedriver
# starts /usr/lib/chromium/chromium directly, so that file becomes a wrapper (dpkg-divert keeps
# the real binary as chromium.real) that runs it as root, headless, trusting the stand-ins'
# certificate and resolving the names of stubs/hosts to their loopback addresses.
# Usage: bash stubs/chrome-setup.sh [bot working directory ...]   (each gets a chromedriver link)
set -e
cd "$(dirname "$0")/.."
bin=/usr/lib/chromium/chromium
if [ ! -e $bin.real ]; then
  dpkg-divert --local --rename --divert $bin.real --add $bin
fi
rules=$(grep -v '^#' stubs/hosts | awk '{for (i = 2; i <= NF; i++) printf "MAP %s %s,", $i, $1}')
cat > $bin <<WRAPPER
#!/bin/sh
exec $bin.real --no-sandbox --headless=new --ignore-certificate-errors --disable-gpu \\
  --disable-background-networking --disable-component-update --disable-sync --no-first-run \\
  --host-resolver-rules="${rules%,}" "\$@"
WRAPPER
chmod +x $bin
for d in "$@"; do
  mkdir -p "$d"
  ln -sf /usr/bin/chromedriver "$d/chromedriver"
done
