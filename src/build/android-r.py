#!/usr/bin/env python3
"""Runs aapt over the app's res/ and the libraries' res/ folders, then writes R.java for each library package.

Usage: android-r.py TARGET -S libres1 -S libres2 ...  (the app's src/main/res comes first, so it wins)
"""
import os, re, subprocess, sys

T = sys.argv[1]
lib_res = sys.argv[2:]
APP_PACKAGE = "com.gartetec.speedadjuster"
FRAMEWORK = os.path.join(T, "aapt", "android-all-14.jar")
out = os.path.join(T, "generated-sources", "r")
os.makedirs(os.path.join(T, "r-txt"), exist_ok=True)
cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
       "-M", "src/main/AndroidManifest.xml", "--custom-package", APP_PACKAGE,
       "-S", "src/main/res", *lib_res, "-I", FRAMEWORK,
       "-J", out, "--output-text-symbols", os.path.join(T, "r-txt"),
       "-F", os.path.join(T, "resources.ap_")]
subprocess.run(cmd, check=True)

values = {}
with open(os.path.join(T, "r-txt", "R.txt")) as f:
    for line in f:
        kind, rtype, name, value = line.rstrip("\n").split(" ", 3)
        values[(rtype, name)] = (kind, value)


def write_r(package, symbols):
    types = {}
    for rtype, name in symbols:
        if (rtype, name) in values:
            types.setdefault(rtype, []).append(name)
    path = os.path.join(out, *package.split("."), "R.java")
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, "w") as w:
        w.write(f"package {package};\n\npublic final class R {{\n")
        for rtype in sorted(types):
            w.write(f"  public static final class {rtype} {{\n")
            for name in sorted(set(types[rtype])):
                kind, value = values[(rtype, name)]
                if kind == "int[]":
                    w.write(f"    public static final int[] {name} = {{ {value.strip('{} ')} }};\n")
                else:
                    w.write(f"    public static final int {name} = {value};\n")
            w.write("  }\n")
        w.write("}\n")


done = {APP_PACKAGE}
for res in lib_res:
    if res == "-S":
        continue
    lib = os.path.dirname(res)
    manifest = os.path.join(lib, "AndroidManifest.xml")
    rtxt = os.path.join(lib, "R.txt")
    if not (os.path.exists(manifest) and os.path.exists(rtxt)):
        continue
    m = re.search(r'package="([^"]+)"', open(manifest).read())
    if not m or m.group(1) in done:
        continue
    done.add(m.group(1))
    syms = []
    for line in open(rtxt):
        parts = line.split(" ", 3)
        if len(parts) >= 3:
            syms.append((parts[1], parts[2]))
    write_r(m.group(1), syms)
