#!/usr/bin/env python3
"""Recomputes the staged compile's list: the source files that don't compile yet.

Runs Maven up to process-sources (libraries, R, Kotlin), then javac over every source file, drops each
file that has an error and compiles again, until nothing fails. The files dropped are written as the
compiler's excludes in pom.xml, between BEGIN EXCLUDES and END EXCLUDES.
app/storage2/RegistrationsDao.kt joins (pom property kotlin.compile.phase) when kotlinc takes it.
Usage: python3 tools/staged_compile.py              recompute and write the list
       python3 tools/staged_compile.py --report P..  write nothing; print the errors of the files under
                                                    the paths P (as they show when the rest is dropped)
       --no-maven                                   reuse target/ as the last run left it
"""
import os, re, subprocess, sys, tempfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
SOURCE_ROOTS = ["src/main/java", "stubs/lib"]
T = os.path.join(ROOT, "target")


def sources():
    files = []
    for root in SOURCE_ROOTS:
        base = os.path.join(ROOT, root)
        for d, _, names in os.walk(base):
            files += [os.path.join(d, n) for n in names if n.endswith(".java")]
    return sorted(files)


def relative(path):
    for root in SOURCE_ROOTS:
        base = os.path.join(ROOT, root) + os.sep
        if path.startswith(base):
            return path[len(base):]
    return path


def maven():
    """Libraries, R and, when it compiles, the Kotlin file; returns whether Kotlin compiled."""
    mvn = ["mvn", "-q", "-B", "process-sources"]
    if subprocess.run(mvn + ["-Dkotlin.compile.phase=process-sources"], cwd=ROOT,
                      capture_output=True).returncode == 0:
        return True
    subprocess.run(["rm", "-rf", os.path.join(T, "classes")])
    subprocess.run(mvn, cwd=ROOT, check=True)
    return False


def main():
    argv = sys.argv[1:]
    report = [os.path.abspath(a) for a in argv if not a.startswith("--")] if "--report" in argv else None
    kotlin = None if "--no-maven" in argv else maven()
    errors = {}
    classpath = open(os.path.join(T, "classpath.txt")).read().strip()
    classpath += os.pathsep + os.path.join(T, "aar/classes.jar") + os.pathsep + os.path.join(T, "classes")
    generated = [os.path.join(d, n) for d, _, ns in os.walk(os.path.join(T, "generated-sources/r")) for n in ns]
    todo, excluded = sources(), set()
    out = tempfile.mkdtemp(prefix="staged-")  # also the (empty) source path
    while True:
        args = os.path.join(out, "files.txt")
        open(args, "w").write("\n".join(todo + generated))
        r = subprocess.run(["javac", "--release", "17", "-nowarn", "-proc:none", "-Xmaxerrs", "100000",
                            "-encoding", "UTF-8", "-d", out, "-cp", classpath, "-sourcepath", out, "@" + args],
                           capture_output=True, text=True)
        bad = {m for m in re.findall(r"^(/\S+\.java):\d+: error:", r.stderr, re.M)}
        for block in re.split(r"\n(?=/\S+\.java:\d+: error:)", r.stderr):
            f = block.split(":", 1)[0]
            if f in bad and f not in excluded:
                errors.setdefault(f, []).append(block.strip())
        if r.returncode == 0 or not bad:
            if r.returncode != 0:
                sys.exit(r.stderr[-5000:])
            break
        print("%d files with errors, %d left" % (len(bad), len(todo) - len(bad)), flush=True)
        excluded |= bad
        todo = [f for f in todo if f not in bad]
    if report is not None:
        for f in sorted(errors):
            if any(f == p or f.startswith(p + os.sep) for p in report):
                print("\n".join(errors[f][:15]))
        mine = [f for f in sources() if any(f == p or f.startswith(p + os.sep) for p in report)]
        print("%d of %d files under the given paths compile" % (len([f for f in mine if f not in excluded]), len(mine)))
        return
    lines = "".join("            <exclude>%s</exclude>\n" % relative(f) for f in sorted(excluded))
    pom = open(os.path.join(ROOT, "pom.xml")).read()
    pom = re.sub(r"(<!-- BEGIN EXCLUDES -->\n).*?(\s*<!-- END EXCLUDES -->)", lambda m: m.group(1) + lines.rstrip("\n") + m.group(2),
                 pom, flags=re.S)
    if kotlin is not None:
        pom = re.sub(r"<kotlin.compile.phase>\S*?</kotlin.compile.phase>",
                     "<kotlin.compile.phase>%s</kotlin.compile.phase>" % ("process-sources" if kotlin else "none"), pom)
    open(os.path.join(ROOT, "pom.xml"), "w").write(pom)
    print("%d of %d files compile; %d excluded" % (len(todo), len(todo) + len(excluded), len(excluded)))


if __name__ == "__main__":
    main()
