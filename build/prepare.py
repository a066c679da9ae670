#!/usr/bin/env python3
"""Build step that runs before the compilers (the initialize phase of pom.xml).

1. Puts the classes of every AAR (classes.jar and libs/*.jar) on the class path: main AARs
   into target/classes, AARs that only the tests use into target/test-classes.
2. Rewrites the AARs' res/ where Debian's aapt (Android 10) can't read it, then links the app's
   res/ and assets/ with them into target/resources.ap_ and the R classes (target/generated-sources/r):
   the app's R, the R of the in-tree libraries (--extra-packages) and one R per AAR package, made
   from its R.txt with the values of the linked table.
3. Writes Robolectric's com/android/tools/test_config.properties.
4. Builds the stand-in for CoreLib's native library (stubs/native/core.c) into target/native.
5. Lays out the source set: every file of src/main/java and stubs/lib but those that
   build/excluded.txt names, as symbolic links in target/src-farm.
"""
import fnmatch
import glob
import hashlib
import os
import re
import shutil
import subprocess
import sys
import zipfile

BASE = os.path.abspath(sys.argv[1] if len(sys.argv) > 1 else ".")
T = os.path.join(BASE, "target")
APP_PACKAGE = "net.ralnetra.raysurvey"
EXTRA_PACKAGES = ["net.obnevik.ui", "net.ralnetra.mapping", "net.ralnetra.filepicker"]
OWN_R_PACKAGES = {"laser.ralnetra.com.irobluetoothconnector", "gnss.ralnetra.com.ntrip", "net.ralnetra.network"}
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
SOURCE_ROOTS = ["src/main/java", "stubs/lib"]
CLASSES_ONLY = ("support-compat-",)  # old support library for graphview: its res clash with androidx core


def aar_name(path):
    return os.path.basename(path)[:-4]


def unpack_jars(aar, dest):
    with zipfile.ZipFile(aar) as z:
        for entry in z.namelist():
            if entry == "classes.jar" or (entry.startswith("libs/") and entry.endswith(".jar")):
                tmp = os.path.join(T, "tmp.jar")
                with open(tmp, "wb") as f:
                    f.write(z.read(entry))
                with zipfile.ZipFile(tmp) as j:
                    for name in j.namelist():
                        if not name.endswith("/") and (not name.startswith("META-INF/")
                                                       or name.endswith(".kotlin_module")):
                            j.extract(name, dest)
                os.remove(tmp)


def unpack_classes():
    stamp = os.path.join(T, "aars", ".unpacked")
    version = hashlib.sha1(open(__file__, "rb").read()).hexdigest()
    if os.path.exists(stamp) and open(stamp).read() == version:
        return
    main = {os.path.basename(a) for a in glob.glob(os.path.join(T, "aars/main/*.aar"))}
    for aar in sorted(glob.glob(os.path.join(T, "aars/main/*.aar"))):
        unpack_jars(aar, os.path.join(T, "classes"))
    for aar in sorted(glob.glob(os.path.join(T, "aars/test/*.aar"))):
        if os.path.basename(aar) not in main:
            unpack_jars(aar, os.path.join(T, "test-classes"))
    open(stamp, "w").write(version)


# ---- resources -------------------------------------------------------------------------------

def sanitize_values(text):
    text = re.sub(r"<id\s+name=", '<item type="id" name=', text)
    text = re.sub(r'<attr name="android:lStar"\s*/>', "", text)

    def strip_format(m):
        name = re.search(r'name="(android:\w+)"', m.group(1))
        if name and "format=" in m.group(1):
            return '<attr name="%s"/>' % name.group(1)
        return m.group(0)
    text = re.sub(r'<attr(\s[^<>]*?)(?:/>|>(?:(?!</?attr\b).)*?</attr>)', strip_format, text, flags=re.S)
    text = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>', r'<item type="dimen" format="fraction" name="\1">\2</item>', text)
    return text


def inline_macros(res_dirs):
    macros = {}
    for d in res_dirs:
        for f in glob.glob(os.path.join(d, "values*/*.xml")):
            text = open(f, encoding="utf-8").read()
            for m in re.finditer(r'<macro name="([^"]+)">([^<]*)</macro>', text):
                macros[m.group(1)] = m.group(2).strip()
    if not macros:
        return
    for _ in range(5):
        for k, v in macros.items():
            macros[k] = re.sub(r"@macro/(\w+)", lambda m: macros.get(m.group(1), m.group(0)), v)
    for d in res_dirs:
        for f in glob.glob(os.path.join(d, "*/*.xml")):
            text = open(f, encoding="utf-8").read()
            new = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', "", text)
            new = re.sub(r"@macro/(\w+)", lambda m: macros[m.group(1)], new)
            if new != text:
                open(f, "w", encoding="utf-8").write(new)


AAPT_ATTR_DIRS = {"drawable": "drawable", "animation": "animator"}


def extract_aapt_attrs(res, path):
    text = open(path, encoding="utf-8").read()
    if "<aapt:attr" not in text:
        return
    name = os.path.splitext(os.path.basename(path))[0]
    xmlns = " ".join(re.findall(r'xmlns:\w+="[^"]+"', text))
    n = 0
    pattern = re.compile(r'<aapt:attr name="android:(\w+)">((?:(?!<aapt:attr).)*?)</aapt:attr>', re.S)
    while True:
        m = pattern.search(text)
        if not m:
            break
        n += 1
        kind = AAPT_ATTR_DIRS[m.group(1)]
        ref = "%s__aapt_%d" % (name, n)
        body = m.group(2).strip()
        body = re.sub(r"^<([\w-]+)", lambda t: "<%s %s" % (t.group(1), xmlns), body, count=1)
        os.makedirs(os.path.join(res, kind), exist_ok=True)
        open(os.path.join(res, kind, ref + ".xml"), "w", encoding="utf-8").write(
            '<?xml version="1.0" encoding="utf-8"?>\n' + body + "\n")
        parents = list(re.finditer(r"<[\w-]+(?:\s[^<>]*?)?(?<!/)>", text[:m.start()]))
        p = parents[-1]
        tag = p.group(0)[:-1] + ' android:%s="@%s/%s">' % (m.group(1), kind, ref)
        text = text[:p.start()] + tag + text[p.end():m.start()] + text[m.end():]
    open(path, "w", encoding="utf-8").write(text)


def sanitize_res(res):
    for d in os.listdir(res):
        v = re.search(r"-v(\d+)", d)
        if v and int(v.group(1)) > 29:
            shutil.rmtree(os.path.join(res, d))
    for f in glob.glob(os.path.join(res, "values*/*.xml")):
        text = open(f, encoding="utf-8").read()
        new = sanitize_values(text)
        if new != text:
            open(f, "w", encoding="utf-8").write(new)
    for f in glob.glob(os.path.join(res, "*/*.xml")):
        extract_aapt_attrs(res, f)
        if os.path.basename(os.path.dirname(f)).startswith("layout"):
            text = open(f, encoding="utf-8").read()
            new = text.replace('"@id/', '"@+id/')
            if new != text:
                open(f, "w", encoding="utf-8").write(new)


def read_aars():
    """Unpacks res/, R.txt and the manifest package of every main AAR; returns [(package, res dir, R.txt)]."""
    out = []
    for aar in sorted(glob.glob(os.path.join(T, "aars/main/*.aar"))):
        dest = os.path.join(T, "aar-res", aar_name(aar))
        with zipfile.ZipFile(aar) as z:
            names = z.namelist()
            manifest = z.read("AndroidManifest.xml").decode("utf-8")
            package = re.search(r'package="([^"]+)"', manifest).group(1)
            rtxt = z.read("R.txt").decode("utf-8") if "R.txt" in names else ""
            if not os.path.exists(dest):
                for n in names:
                    if n.startswith("res/") and not n.endswith("/"):
                        z.extract(n, dest)
                os.makedirs(dest, exist_ok=True)
                if os.path.isdir(os.path.join(dest, "res")):
                    sanitize_res(os.path.join(dest, "res"))
        res = os.path.join(dest, "res")
        if aar_name(aar).startswith(CLASSES_ONLY):
            continue
        out.append((package, res if os.path.isdir(res) else None, rtxt, aar_name(aar)))
    inline_macros([r for _, r, _, _ in out if r])
    return out


def parse_symbols(text):
    """R.txt lines -> {(type, name): (java type, value)}."""
    symbols = {}
    for line in text.splitlines():
        parts = line.split(" ", 3)
        if len(parts) == 4:
            symbols[(parts[1], parts[2])] = (parts[0], parts[3])
    return symbols


def write_library_r(package, wanted, linked, rgen):
    fields = {}
    for (rtype, name), (jtype, value) in wanted.items():
        have = linked.get((rtype, name))
        if have is None and name.endswith("_android_lStar"):
            have = linked.get((rtype, name[:-len("_android_lStar")] + "_lStar"))
        jtype, value = have if have else (jtype, value)
        fields.setdefault(rtype, []).append((jtype, name, value))
    lines = ["package %s;" % package, "", "public final class R {"]
    for rtype in sorted(fields):
        lines.append("  public static final class %s {" % rtype)
        for jtype, name, value in sorted(fields[rtype], key=lambda f: f[1]):
            lines.append("    public static final %s %s = %s;" % (jtype, name, value))
        lines.append("  }")
    lines.append("}")
    d = os.path.join(rgen, *package.split("."))
    os.makedirs(d, exist_ok=True)
    open(os.path.join(d, "R.java"), "w").write("\n".join(lines) + "\n")


def inputs_signature(paths):
    h = hashlib.sha1()
    for p in paths:
        for root, _, files in os.walk(p) if os.path.isdir(p) else [(os.path.dirname(p), [], [os.path.basename(p)])]:
            for f in sorted(files):
                full = os.path.join(root, f)
                if os.path.exists(full):
                    st = os.stat(full)
                    h.update(("%s %d %d\n" % (full, st.st_mtime_ns, st.st_size)).encode())
    return h.hexdigest()


def link_resources():
    manifest = os.path.join(BASE, "src/main/AndroidManifest.xml")
    app_res = os.path.join(BASE, "src/main/res")
    assets = os.path.join(BASE, "src/main/assets")
    rgen = os.path.join(T, "generated-sources/r")
    stamp = os.path.join(T, "resources.sig")
    sig = inputs_signature([manifest, app_res, assets, os.path.join(BASE, "build/prepare.py")])
    if os.path.exists(stamp) and open(stamp).read() == sig and os.path.isdir(rgen):
        return
    aars = read_aars()
    final_rgen, rgen = rgen, rgen + ".new"
    shutil.rmtree(rgen, ignore_errors=True)
    os.makedirs(rgen)
    symdir = os.path.join(T, "rsym")
    os.makedirs(symdir, exist_ok=True)
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-crunch",
           "-M", manifest, "-I", FRAMEWORK, "-J", rgen, "--output-text-symbols", symdir,
           "--extra-packages", ":".join(EXTRA_PACKAGES), "-F", os.path.join(T, "resources.ap_")]
    if os.path.isdir(app_res):
        cmd += ["-S", app_res]
    cmd += [a for _, res, _, _ in aars if res for a in ("-S", res)]
    if os.path.isdir(assets):
        cmd += ["-A", assets]
    subprocess.run(cmd, check=True)
    linked = parse_symbols(open(os.path.join(symdir, "R.txt")).read())
    by_package = {}
    for package, _, rtxt, _ in aars:
        if package in OWN_R_PACKAGES or package == APP_PACKAGE or package in EXTRA_PACKAGES:
            continue
        by_package.setdefault(package, {}).update(parse_symbols(rtxt))
    for package, wanted in by_package.items():
        if wanted:
            write_library_r(package, wanted, linked, rgen)
    shutil.rmtree(final_rgen, ignore_errors=True)
    os.rename(rgen, final_rgen)
    open(stamp, "w").write(sig)


def write_test_config():
    d = os.path.join(T, "test-classes/com/android/tools")
    os.makedirs(d, exist_ok=True)
    with open(os.path.join(d, "test_config.properties"), "w") as f:
        f.write("android_merged_manifest=%s\n" % os.path.join(BASE, "src/main/AndroidManifest.xml"))
        f.write("android_resource_apk=%s\n" % os.path.join(T, "resources.ap_"))
        f.write("android_custom_package=%s\n" % APP_PACKAGE)


def build_native():
    out = os.path.join(T, "native", "libcore.so")
    src = os.path.join(BASE, "stubs/native/core.c")
    if os.path.exists(out) and os.path.getmtime(out) >= os.path.getmtime(src):
        return
    os.makedirs(os.path.dirname(out), exist_ok=True)
    home = os.environ.get("JAVA_HOME") or os.path.dirname(os.path.dirname(os.path.realpath(shutil.which("javac"))))
    subprocess.run(["gcc", "-shared", "-fPIC", "-I" + os.path.join(home, "include"),
                    "-I" + os.path.join(home, "include", "linux"), src, "-o", out], check=True)


# ---- source set ------------------------------------------------------------------------------

def excluded_patterns():
    path = os.path.join(BASE, "build/excluded.txt")
    pats = []
    for line in open(path):
        line = line.split("#", 1)[0].strip()
        if line:
            pats.append(line)
    return pats


def lay_out_sources():
    farm = os.path.join(T, "src-farm")
    shutil.rmtree(farm, ignore_errors=True)
    pats = excluded_patterns()
    for root_rel in SOURCE_ROOTS:
        root = os.path.join(BASE, root_rel)
        for d, _, files in os.walk(root):
            for f in files:
                if not f.endswith((".kt", ".java")):
                    continue
                rel = os.path.relpath(os.path.join(d, f), root)
                if any(fnmatch.fnmatch(rel, p) for p in pats):
                    continue
                dest = os.path.join(farm, rel)
                os.makedirs(os.path.dirname(dest), exist_ok=True)
                os.symlink(os.path.join(d, f), dest)


def main():
    os.makedirs(os.path.join(T, "classes"), exist_ok=True)
    os.makedirs(os.path.join(T, "test-classes"), exist_ok=True)
    unpack_classes()
    link_resources()
    write_test_config()
    build_native()
    lay_out_sources()


if __name__ == "__main__":
    main()
