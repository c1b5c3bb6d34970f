#!/bin/bash
# Starts the app under Robolectric (its host here) with the server stand-in, prints what the screen
# shows and reads commands from standard input (see README.md).
set -e
cd "$(dirname "$0")"
mvn -q -B -DskipTests test-compile dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/test.classpath </dev/null
cp=$(cat target/test.classpath)
android_all=$(tr ':' '\n' <<<"$cp" | grep '/android-all-')
exec java -Drobolectric.usePreinstrumentedJars=false -Drobolectric.dependency.dir="$(dirname "$android_all")" \
  -cp "target/test-classes:target/classes:$cp" com.zy16163.cloudphone.host.Launcher
