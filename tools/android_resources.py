#!/usr/bin/env python3
"""Build step for the Android parts that Maven doesn't know (run by exec-maven-plugin in generate-sources).

1. Unpacks each Android library (target/aars/*.aar, copied there by maven-dependency-plugin) and merges
   their classes.jar (and libs/*.jar) into target/aar/classes.jar, which the compilers and tests put on
   the class path.
2. Copies each library's res/ through a small filter for what Debian's aapt (Android 10) rejects:
   <macro> (expanded at its uses), <id name=../> in values, an attr named twice in one styleable,
   and references to framework attributes newer than Android 10.
3. Runs aapt over the app's manifest, res/ and assets/ and the libraries' res/: R.java for the app and
   every library package into target/generated-sources/r, and the resource apk that Robolectric loads
   (binary resources mode, through com/android/tools/test_config.properties on the test class path).
"""
import glob, io, os, re, shutil, subprocess, sys, tempfile, zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
T = os.path.join(ROOT, "target")
AAR_DIR = os.path.join(T, "aar")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
MANIFEST = os.path.join(ROOT, "src/main/AndroidManifest.xml")
APP_RES = os.path.join(ROOT, "src/main/res")
APP_ASSETS = os.path.join(ROOT, "src/main/assets")
R_OUT = os.path.join(T, "generated-sources/r")
APK = os.path.join(T, "android/resources.ap_")


def framework_attrs():
    """Names of the attributes that this framework-res.apk defines."""
    out = subprocess.run(["aapt", "dump", "resources", FRAMEWORK], capture_output=True, text=True).stdout
    return set(re.findall(r"android:attr/([A-Za-z0-9_]+):", out))


def unpack_libraries():
    os.makedirs(AAR_DIR, exist_ok=True)
    libs, seen = [], set()
    aars = sorted(glob.glob(os.path.join(T, "aars", "*.aar")))
    target = os.path.join(AAR_DIR, "classes.jar")
    listing = os.path.join(AAR_DIR, "classes.list")
    names = "\n".join(os.path.basename(a) for a in aars) + "\n" + repr(sorted(JETIFY.items()))
    fresh = (os.path.exists(target) and os.path.exists(listing) and open(listing).read() == names
             and all(os.path.getmtime(a) < os.path.getmtime(target) for a in aars))
    merged = zipfile.ZipFile(target + ".new", "w", zipfile.ZIP_DEFLATED)
    for aar in aars:
        name = os.path.basename(aar)[:-4]
        out = os.path.join(AAR_DIR, name)
        if not os.path.isdir(out) or os.path.getmtime(out) < os.path.getmtime(aar):
            shutil.rmtree(out, ignore_errors=True)
            with zipfile.ZipFile(aar) as z:
                z.extractall(out)
        jars = [os.path.join(out, "classes.jar")] + sorted(glob.glob(os.path.join(out, "libs", "*.jar")))
        for jar in jars:
            if fresh or not os.path.exists(jar):
                continue
            with zipfile.ZipFile(jar) as cj:
                for entry in cj.namelist():
                    if entry.endswith("/") or entry in seen or entry.startswith("META-INF/") and entry.endswith(".SF"):
                        continue
                    seen.add(entry)
                    data = cj.read(entry)
                    merged.writestr(entry, jetify(data) if entry.endswith(".class") else data)
        package = re.search(r'package="([^"]+)"', open(os.path.join(out, "AndroidManifest.xml")).read()).group(1)
        libs.append((name, out, package))
    merged.close()
    if fresh:
        os.remove(target + ".new")
    else:
        os.replace(target + ".new", target)
        open(listing, "w").write(names)
    return libs


# Old support-library names that a library built before AndroidX still uses, as AndroidX names them (what
# Jetifier does in an Android build).
JETIFY = {b"android/support/v4/view/ViewPager": b"androidx/viewpager/widget/ViewPager",
          b"android/support/v4/view/PagerAdapter": b"androidx/viewpager/widget/PagerAdapter"}


def jetify(data):
    """Rewrites the support-library class names in a class file's constant pool."""
    if b"android/support/" not in data:
        return data
    out, i = bytearray(data[:10]), 10
    count = int.from_bytes(data[8:10], "big")
    n = 1
    while n < count:
        tag = data[i]
        if tag == 1:
            length = int.from_bytes(data[i + 1:i + 3], "big")
            text = data[i + 3:i + 3 + length]
            for old, new in JETIFY.items():
                text = text.replace(old, new)
            out += bytes([1]) + len(text).to_bytes(2, "big") + text
            i += 3 + length
        else:
            size = {3: 5, 4: 5, 5: 9, 6: 9, 7: 3, 8: 3, 9: 5, 10: 5, 11: 5, 12: 5, 15: 4, 16: 3, 17: 5, 18: 5, 19: 3, 20: 3}[tag]
            out += data[i:i + size]
            i += size
            n += 1 if tag not in (5, 6) else 2
            continue
        n += 1
    return bytes(out + data[i:])


MACRO = re.compile(r'<macro\s+name="([^"]+)"\s*>(.*?)</macro>', re.S)


DROPPED = {}  # styleable -> framework attrs that Android 10 lacks, put back into R by patch_styleables()


def filter_values(text, macros, known):
    text = MACRO.sub("", text)
    for m in re.finditer(r'<declare-styleable\s+name="([^"]+)"[^>]*>(.*?)</declare-styleable>', text, re.S):
        for a in re.findall(r'<attr\b[^>]*\bname="android:([A-Za-z0-9_]+)"', m.group(2)):
            if a not in known:
                DROPPED.setdefault(m.group(1).replace(".", "_"), set()).add(a)
    for name, value in macros.items():
        text = text.replace("@macro/" + name, value)
    # a fraction written as <dimen>, as the <item type="dimen"> form that this aapt takes
    text = re.sub(r'<dimen\s+name="([^"]+)">([0-9.]+%)</dimen>', r'<item name="\1" type="dimen">\2</item>', text)
    text = re.sub(r'<id\s+name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    # an attr named twice in one styleable
    def dedupe(m):
        seen, lines = set(), []
        for line in m.group(0).split("\n"):
            a = re.search(r'<attr\s+name="([^"]+)"', line)
            if a and a.group(1) in seen:
                continue
            if a:
                seen.add(a.group(1))
            lines.append(line)
        return "\n".join(lines)
    text = re.sub(r"<declare-styleable\b.*?</declare-styleable>", dedupe, text, flags=re.S)
    # framework attributes: no format of their own, and none that Android 10 lacks
    text = re.sub(r'<attr\s+format="[^"]*"\s+name="android:', '<attr name="android:', text)
    text = re.sub(r'\s*<attr\s+name="android:([A-Za-z0-9_]+)"\s*/>',
                  lambda m: m.group(0) if m.group(1) in known else "", text)
    text = re.sub(r'\s*<item\s+name="android:([A-Za-z0-9_]+)"[^>]*>[^<]*</item>',
                  lambda m: m.group(0) if m.group(1) in known else "", text)
    return text


def filter_xml(text, macros, known):
    for name, value in macros.items():
        text = text.replace("@macro/" + name, value)
    text = text.replace('"@id/', '"@+id/')  # this aapt wants an id declared before a forward use
    return re.sub(r'\s+android:([A-Za-z0-9_]+)="[^"]*"',
                  lambda m: m.group(0) if m.group(1) in known else "", text)


def filter_res(libs, known):
    dirs = []
    for name, out, package in libs:
        res = os.path.join(out, "res")
        if not os.path.isdir(res):
            continue
        macros = {}
        for f in glob.glob(os.path.join(res, "values*", "*.xml")):
            for m in MACRO.finditer(open(f, encoding="utf-8").read()):
                macros[m.group(1)] = m.group(2).strip()
        filtered = os.path.join(out, "res-filtered")
        for d, _, files in os.walk(res):
            rel = os.path.relpath(d, res)
            api = re.search(r"-v(\d+)$", rel)
            if api and int(api.group(1)) > 29:  # newer than the framework that aapt links against
                continue
            os.makedirs(os.path.join(filtered, rel), exist_ok=True)
            for f in files:
                src, dst = os.path.join(d, f), os.path.join(filtered, rel, f)
                if not f.endswith(".xml"):
                    shutil.copyfile(src, dst)
                    continue
                text = open(src, encoding="utf-8").read()
                text = filter_values(text, macros, known) if rel.startswith("values") else filter_xml(text, macros, known)
                open(dst, "w", encoding="utf-8").write(text)
        dirs.append((filtered, package))
    return dirs


def framework_ids():
    """android.R.attr's ids on the Android that the tests run (the android-all jar on the class path)."""
    jar = [p for p in open(os.path.join(T, "classpath.txt")).read().strip().split(os.pathsep) if "android-all" in p]
    out = subprocess.run(["javap", "-constants", "-cp", jar[0], "android.R$attr"], capture_output=True, text=True).stdout
    return {m.group(1): int(m.group(2)) for m in re.finditer(r"int (\w+) = (-?\d+);", out)}


def patch_styleables(r_dir):
    """Gives each styleable back the newer framework attrs that the filter dropped, at their ids on the
    Android the tests run, so the libraries' R.styleable fields exist and index the same attrs."""
    if not DROPPED:
        return
    ids = framework_ids()
    for path in glob.glob(os.path.join(r_dir, "**", "R.java"), recursive=True):
        text = open(path).read()
        for name, attrs in DROPPED.items():
            m = re.search(r"public static final int\[\] %s = \{([^}]*)\};" % name, text)
            if not m:
                continue
            values = [int(v, 16) for v in re.findall(r"0x[0-9a-fA-F]+", m.group(1))]
            index = {}
            for f in re.finditer(r"public static final int (%s_(\w+)) = (\d+);" % name, text):
                index[f.group(1)] = values[int(f.group(3))]
            for a in attrs:
                if a in ids:
                    index["%s_android_%s" % (name, a)] = ids[a]
            order = sorted(index.items(), key=lambda kv: kv[1])
            array = "public static final int[] %s = {%s};" % (name, ", ".join("0x%08x" % v for _, v in order))
            text = re.sub(r"\s*public static final int %s_\w+ = \d+;" % name, "", text)
            consts = "".join("\n        public static final int %s = %d;" % (k, i) for i, (k, _) in enumerate(order))
            text = text.replace(m.group(0), array + consts, 1)
        open(path, "w").write(text)


def main():
    libs = unpack_libraries()
    res_dirs = filter_res(libs, framework_attrs())
    os.makedirs(os.path.dirname(R_OUT), exist_ok=True)
    os.makedirs(os.path.dirname(APK), exist_ok=True)
    r_new = tempfile.mkdtemp(dir=os.path.dirname(R_OUT), prefix="r.")  # runs at the same time don't meet
    apk_new = r_new + ".ap_"
    packages = sorted({p for _, p in res_dirs})
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
           "-M", MANIFEST, "-I", FRAMEWORK, "-J", r_new, "-F", apk_new, "-S", APP_RES]
    for d, _ in res_dirs:
        cmd += ["-S", d]
    if os.path.isdir(APP_ASSETS):
        cmd += ["-A", APP_ASSETS]
    cmd += ["--extra-packages", ":".join(packages)]
    r = subprocess.run(cmd, capture_output=True, text=True)
    if r.returncode != 0:
        sys.stderr.write(r.stdout + r.stderr)
        shutil.rmtree(r_new, ignore_errors=True)
        sys.exit(r.returncode)
    patch_styleables(r_new)
    os.replace(apk_new, APK)
    old = r_new + ".old"
    if os.path.isdir(R_OUT):
        os.rename(R_OUT, old)
    os.rename(r_new, R_OUT)
    shutil.rmtree(old, ignore_errors=True)
    config = os.path.join(T, "test-classes/com/android/tools/test_config.properties")
    os.makedirs(os.path.dirname(config), exist_ok=True)
    with open(config, "w") as f:
        f.write("android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_merged_assets=%s\n"
                "android_custom_package=no.soldetec.norgeskart\n" % (APK, MANIFEST, APP_ASSETS))


if __name__ == "__main__":
    main()
