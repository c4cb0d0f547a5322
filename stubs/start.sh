#!/usr/bin/env bash
# Starts, in the background, the servers that stay up for every run and test: the stand-ins'
# certificate (stubs/certs.sh), Debian's mosquitto on 127.0.0.1:1883 (anonymous) and s3proxy.
set -e
cd "$(dirname "$0")/.."
bash stubs/certs.sh
mkdir -p target/stubs
if ! (echo > /dev/tcp/127.0.0.1/1883) 2>/dev/null; then
  printf 'listener 1883 127.0.0.1\nallow_anonymous true\n' > target/stubs/mosquitto.conf
  mosquitto -d -c target/stubs/mosquitto.conf
fi
# s3proxy (Maven Central, org.gaul:s3proxy) on https://127.0.0.2:443 with stubs/s3proxy.conf; the
# bucket acquire is a folder of its filesystem store.
if ! (echo > /dev/tcp/127.0.0.2/443) 2>/dev/null; then
  jar=target/stubs/s3proxy-2.6.0-jar-with-dependencies.jar
  [ -f $jar ] || mvn -B -q dependency:copy -Dartifact=org.gaul:s3proxy:2.6.0:jar:jar-with-dependencies -DoutputDirectory=target/stubs
  mkdir -p target/stubs/s3/acquire
  nohup java -jar $jar --properties stubs/s3proxy.conf > target/stubs/s3proxy.log 2>&1 &
  for i in $(seq 60); do (echo > /dev/tcp/127.0.0.2/443) 2>/dev/null && break; sleep 1; done
fi
