#!/usr/bin/env python3
# Writes the given list of failing files (src/main/java/...) as the pom's excludes: python3 src/build/set-excludes.py target/fp/bad.txt
import sys, re
bad = [l.strip().replace("src/main/java/", "") for l in open(sys.argv[1]) if l.strip()]
# classes standing twice: one copy is built (README says which)
bad = sorted(set(bad) | {"playback/Window2.java"})
p = "pom.xml" if len(sys.argv) < 3 else sys.argv[2]
s = open(p).read()
start = s.index("<!-- EXCLUDES:")
start = s.index("\n", start) + 1
end = s.index("          </excludes>")
s = s[:start] + "".join(f"            <exclude>{b}</exclude>\n" for b in sorted(bad)) + s[end:]
open(p, "w").write(s)
print(len(bad), "excludes")
