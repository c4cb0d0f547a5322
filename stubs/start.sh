#!/usr/bin/env bash
# Starts, in the background, the servers that stay up for every run and test: the stand-ins'
# certificate (stubs/certs.sh) and Debian's mosquitto on 127.0.0.1:1883 (anonymous).
set -e
cd "$(dirname "$0")/.."
bash stubs/certs.sh
mkdir -p target/stubs
if ! (echo > /dev/tcp/127.0.0.1/1883) 2>/dev/null; then
  printf 'listener 1883 127.0.0.1\nallow_anonymous true\n' > target/stubs/mosquitto.conf
  mosquitto -d -c target/stubs/mosquitto.conf
fi
