#!/usr/bin/env bash
# Run from a checkout's root after `mvn -B -q generate-sources` (R classes, AAR classes in target/classes).
# Compiles every file of src/main/java (plus stubs/java, stubs/databinding and the R classes), drops the files that fail,
# repeats until the rest compiles. Writes target/fp/ok.txt and target/fp/bad.txt (the files that do not compile).
# Then: python3 src/build/set-excludes.py target/fp/bad.txt pom.xml   (writes bad.txt as the pom's excludes)
set -u
FP=target/fp
mkdir -p $FP; rm -rf $FP/out; mkdir -p $FP/out
if [ ! -s $FP/cp.txt ] || [ pom.xml -nt $FP/cp.txt ]; then
  mvn -B -q dependency:build-classpath -Dmdep.outputFile=$FP/cp.txt -Dmdep.includeScope=test >/dev/null 2>&1 || { echo "classpath failed"; exit 1; }
fi
CP="target/classes:$(cat $FP/cp.txt)"
find src/main/java -name '*.java' | sort > $FP/all.txt
EXTRA=$(find target/generated-sources/r stubs -name '*.java' 2>/dev/null)
cp $FP/all.txt $FP/cur.txt
: > $FP/bad.txt
for i in $(seq 1 40); do
  javac -proc:none -nowarn -Xmaxerrs 100000 -encoding UTF-8 --release 17 -cp "$CP" -d $FP/out $EXTRA $(cat $FP/cur.txt) > $FP/log.txt 2>&1
  if grep -qE '^stubs/|^target/' $FP/log.txt; then echo "errors outside src/main/java (stubs or R):"; grep -E '^stubs/|^target/' $FP/log.txt | head -20; fi
  grep -oE '^src/main/java/[^:]+\.java' $FP/log.txt | sort -u > $FP/newbad.txt
  n=$(wc -l < $FP/newbad.txt)
  [ "$i" = 1 ] && cp $FP/log.txt $FP/first-log.txt
  echo "round $i: $(wc -l < $FP/cur.txt) files, $n failing"
  [ "$n" = 0 ] && break
  cat $FP/newbad.txt >> $FP/bad.txt
  comm -23 $FP/cur.txt $FP/newbad.txt > $FP/tmp.txt; mv $FP/tmp.txt $FP/cur.txt
done
cp $FP/cur.txt $FP/ok.txt
sort -u $FP/bad.txt -o $FP/bad.txt
echo "compiling: $(wc -l < $FP/ok.txt), failing: $(wc -l < $FP/bad.txt); first round's errors: $FP/first-log.txt"
