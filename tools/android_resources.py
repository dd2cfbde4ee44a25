#!/usr/bin/env python3
"""Android parts of the Maven build (run by exec-maven-plugin in generate-sources).

1. AAR classes: unzips each AAR's classes.jar and libs/*.jar into target/classes
   (the one folder on the kotlinc, javac and surefire class paths).
2. AAR resources: copies each AAR's res/ into target/android/aar-res/, rewriting
   what Debian's aapt (aapt1) can't read (aapt2-only syntax, API > 29 bits).
3. Extra framework package: the public android resources that API 29's
   framework-res.apk lacks, at their real ids from android-all's android.R
   classes, packed with `aapt package -x` as a second -I.
4. aapt package: target/resources.ap_, the app's R.java and R.txt.
5. R classes: one small R.java per library package (that library's names, the
   app's values) and a full copy of the app's R for every package named in
   src/main/r-packages.txt.

Each step is skipped when a stamp in target/android/ says its inputs are
unchanged, so warm builds cost well under a second here.
"""
import argparse
import hashlib
import io
import json
import os
import re
import shutil
import subprocess
import sys
import time
sys.path.insert(0, os.path.dirname(os.path.abspath(__file__)))
import view_bindings  # noqa: E402
import zipfile

SCRIPT_VERSION = "3-2"
MAX_COMPILE_SDK = 35  # android-all 15

VERBOSE = False


def log(msg):
    if VERBOSE:
        print("[android] " + msg, flush=True)


def warn(msg):
    print("[android] WARNING: " + msg, file=sys.stderr, flush=True)


def die(msg):
    print("[android] ERROR: " + msg, file=sys.stderr, flush=True)
    sys.exit(1)


def file_sig(path):
    st = os.stat(path)
    return f"{path}|{st.st_size}|{int(st.st_mtime)}"


def sha(parts):
    h = hashlib.sha1()
    for p in parts:
        h.update(p.encode("utf-8", "surrogateescape"))
        h.update(b"\0")
    return h.hexdigest()


def read_stamp(path):
    try:
        with open(path, encoding="utf-8") as f:
            return f.read().strip()
    except OSError:
        return None


def write_stamp(path, value):
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, "w", encoding="utf-8") as f:
        f.write(value + "\n")


def tree_sig(root):
    """Signature of every file under root (path, size, mtime)."""
    parts = []
    if os.path.isdir(root):
        for dp, dns, fns in os.walk(root):
            dns.sort()
            for fn in sorted(fns):
                parts.append(file_sig(os.path.join(dp, fn)))
    return parts


def aar_name(path):
    """A readable unique name for an AAR path in the local repository."""
    base = os.path.basename(path)[:-4]
    group = os.path.dirname(os.path.dirname(os.path.dirname(path)))
    return base + "-" + hashlib.sha1(group.encode()).hexdigest()[:6]

# ------------------------------------------------------------------ 1. classes


SKIP_META = re.compile(r"^META-INF/(MANIFEST\.MF|[^/]+\.(SF|RSA|DSA|EC)|INDEX\.LIST)$", re.I)


def _listed_files_present(list_file, root):
    """Cheap check that an earlier extraction is still there (first/middle/last file)."""
    try:
        with open(list_file, encoding="utf-8") as f:
            names = f.read().splitlines()
    except OSError:
        return False
    names = [n for n in names if n]
    if not names:
        return True
    return all(os.path.exists(os.path.join(root, n)) for n in (names[0], names[len(names) // 2], names[-1]))


def extract_classes(aars, classes_dir, work):
    stamp_file = os.path.join(work, "classes.stamp")
    list_file = os.path.join(work, "classes.list")
    stamp = sha([SCRIPT_VERSION, classes_dir] + [file_sig(a) for a in aars])
    if read_stamp(stamp_file) == stamp and _listed_files_present(list_file, classes_dir):
        log("AAR classes up to date")
        return
    t0 = time.time()
    # remove what an earlier run extracted (a version may have changed)
    if os.path.exists(list_file):
        with open(list_file, encoding="utf-8") as f:
            for rel in f.read().splitlines():
                try:
                    os.remove(os.path.join(classes_dir, rel))
                except OSError:
                    pass
    os.makedirs(classes_dir, exist_ok=True)
    written = set()
    services = {}
    max_sdk = []
    for aar in aars:
        with zipfile.ZipFile(aar) as z:
            names = z.namelist()
            meta = "META-INF/com/android/build/gradle/aar-metadata.properties"
            if meta in names:
                m = re.search(r"minCompileSdk=(\d+)", z.read(meta).decode("utf-8", "replace"))
                if m and int(m.group(1)) > MAX_COMPILE_SDK:
                    max_sdk.append(f"{os.path.basename(aar)} (minCompileSdk {m.group(1)})")
            jars = [n for n in names if n == "classes.jar" or (n.startswith("libs/") and n.endswith(".jar"))]
            for jn in jars:
                with zipfile.ZipFile(io.BytesIO(z.read(jn))) as j:
                    for info in j.infolist():
                        n = info.filename
                        if info.is_dir() or SKIP_META.match(n):
                            continue
                        if n.startswith("META-INF/services/"):
                            services.setdefault(n, []).append(j.read(n).decode("utf-8", "replace"))
                            continue
                        dest = os.path.join(classes_dir, n)
                        os.makedirs(os.path.dirname(dest), exist_ok=True)
                        with open(dest, "wb") as out:
                            out.write(j.read(info))
                        written.add(n)
    for n, contents in services.items():
        dest = os.path.join(classes_dir, n)
        os.makedirs(os.path.dirname(dest), exist_ok=True)
        with open(dest, "w", encoding="utf-8") as out:
            out.write("\n".join(c.rstrip("\n") for c in contents) + "\n")
        written.add(n)
    with open(list_file, "w", encoding="utf-8") as f:
        f.write("\n".join(sorted(written)) + "\n")
    for m in max_sdk:
        warn("needs a newer compileSdk than android-all " + str(MAX_COMPILE_SDK) + ": " + m)
    write_stamp(stamp_file, stamp)
    log(f"AAR classes: {len(written)} files from {len(aars)} AARs in {time.time() - t0:.1f}s")

# ------------------------------------------------------------------ 2. AAR res

RE_ID_TAG = re.compile(r'<id(\s+name="[^"]+")\s*/>')
RE_ID_TAG2 = re.compile(r'<id(\s+name="[^"]+")\s*>\s*</id>')
RE_MACRO_DEF = re.compile(r'<macro\s+name="([^"]+)"\s*>(.*?)</macro>', re.S)
RE_MACRO_REF = re.compile(r"@macro/([A-Za-z0-9_.]+)")
# file-type aliases written as their own tag (aapt2 only): <font name="x">@font/y</font>
RE_ALIAS_TAG = re.compile(
    r'<(font|layout|anim|animator|interpolator|menu|raw|xml|mipmap|transition|navigation)'
    r'(\s+name="[^"]+")\s*>(.*?)</\1>', re.S)
RE_PCT_DIMEN = re.compile(r'<dimen(\s+name="[^"]+")\s*>(\s*-?[0-9.]+%\s*)</dimen>')
RE_ANDROID_ATTR_FMT = re.compile(r'(<attr\s+name="android:[^"]+")\s+format="[^"]*"')
RE_ANDROID_ATTR_FMT2 = re.compile(r'(<attr)\s+format="[^"]*"(\s+name="android:[^"]+")')
RE_CUTOUT_ITEM = re.compile(
    r'\s*<item\s+name="android:windowLayoutInDisplayCutoutMode"\s*>\s*always\s*</item>')
RE_CUTOUT_ATTR = re.compile(r'\s*android:windowLayoutInDisplayCutoutMode="always"')


def rewrite_values(text, macros):
    text = RE_ID_TAG.sub(r'<item type="id"\1/>', text)
    text = RE_ID_TAG2.sub(r'<item type="id"\1/>', text)
    text = RE_MACRO_DEF.sub("", text)
    text = RE_MACRO_REF.sub(lambda m: macros.get(m.group(1), m.group(0)), text)
    text = RE_ALIAS_TAG.sub(r'<item type="\1"\2>\3</item>', text)
    text = RE_PCT_DIMEN.sub(r'<item type="dimen"\1 format="fraction">\2</item>', text)
    text = RE_ANDROID_ATTR_FMT.sub(r"\1", text)
    text = RE_ANDROID_ATTR_FMT2.sub(r"\1\2", text)
    text = RE_CUTOUT_ITEM.sub("", text)
    return text


def rewrite_other(text, macros):
    text = text.replace('"@id/', '"@+id/')
    text = RE_MACRO_REF.sub(lambda m: macros.get(m.group(1), m.group(0)), text)
    text = RE_CUTOUT_ATTR.sub("", text)
    return text


def resolve_macros(macros):
    """Macros may refer to other macros."""
    for _ in range(5):
        changed = False
        for k, v in list(macros.items()):
            nv = RE_MACRO_REF.sub(lambda m: macros.get(m.group(1), m.group(0)), v)
            if nv != v:
                macros[k] = nv
                changed = True
        if not changed:
            break
    return macros


def extract_resources(aars, work):
    """-> list of dict(aar, res, package, rtxt) in classpath order."""
    out_root = os.path.join(work, "aar-res")
    index_file = os.path.join(work, "aar-res.json")
    stamp_file = os.path.join(work, "aar-res.stamp")
    stamp = sha([SCRIPT_VERSION] + [file_sig(a) for a in aars])
    if read_stamp(stamp_file) == stamp and os.path.exists(index_file) and os.path.isdir(out_root):
        log("AAR resources up to date")
        with open(index_file, encoding="utf-8") as f:
            return json.load(f)
    t0 = time.time()
    shutil.rmtree(out_root, ignore_errors=True)
    os.makedirs(out_root)
    # pass 1: macros from every AAR
    macros = {}
    zips = []
    for aar in aars:
        z = zipfile.ZipFile(aar)
        zips.append(z)
        for n in z.namelist():
            if n.startswith("res/values") and n.endswith(".xml"):
                data = z.read(n)
                if b"<macro" in data:
                    for m in RE_MACRO_DEF.finditer(data.decode("utf-8")):
                        macros[m.group(1)] = m.group(2).strip()
    resolve_macros(macros)
    index = []
    for aar, z in zip(aars, zips):
        names = z.namelist()
        entry = {"aar": aar, "res": None, "package": None, "rtxt": None}
        name = aar_name(aar)
        dest = os.path.join(out_root, name)
        if "AndroidManifest.xml" in names:
            m = re.search(r'\bpackage\s*=\s*"([^"]+)"', z.read("AndroidManifest.xml").decode("utf-8", "replace"))
            if m:
                entry["package"] = m.group(1)
        if "R.txt" in names:
            data = z.read("R.txt")
            if data.strip():
                os.makedirs(dest, exist_ok=True)
                p = os.path.join(dest, "R.txt")
                with open(p, "wb") as f:
                    f.write(data)
                entry["rtxt"] = p
        res_files = [n for n in names if n.startswith("res/") and not n.endswith("/")]
        # the old support library's resources repeat androidx core's under the same names (what
        # Jetifier would merge): its classes are kept, its R gets androidx's values
        if res_files and "/com/android/support/" not in aar.replace(os.sep, "/"):
            resdir = os.path.join(dest, "res")
            for n in res_files:
                parts = n.split("/")
                if len(parts) != 3:
                    continue
                data = z.read(n)
                if n.endswith(".xml"):
                    text = data.decode("utf-8")
                    if parts[1].startswith("values"):
                        text = rewrite_values(text, macros)
                    else:
                        text = rewrite_other(text, macros)
                    data = text.encode("utf-8")
                p = os.path.join(resdir, parts[1], parts[2])
                os.makedirs(os.path.dirname(p), exist_ok=True)
                with open(p, "wb") as f:
                    f.write(data)
            entry["res"] = resdir
        index.append(entry)
        z.close()
    with open(index_file, "w", encoding="utf-8") as f:
        json.dump(index, f, indent=1)
    write_stamp(stamp_file, stamp)
    log(f"AAR resources: {sum(1 for e in index if e['res'])} res folders in {time.time() - t0:.1f}s")
    return index

# ------------------------------------------------------------------ 3. extra framework package


# how to declare a missing public resource of each type with a plain definition
def _definition(rtype, name):
    if rtype == "attr":
        return f'  <attr name="{name}" format="{ANY_FORMAT}"/>'
    if rtype == "id":
        return f'  <item type="id" name="{name}"/>'
    if rtype == "style":
        return f'  <style name="{name}"/>'
    if rtype == "color":
        return f'  <color name="{name}">#ff000000</color>'
    if rtype == "dimen":
        return f'  <dimen name="{name}">0dp</dimen>'
    if rtype == "string":
        return f'  <string name="{name}">{name}</string>'
    if rtype == "integer":
        return f'  <integer name="{name}">0</integer>'
    if rtype == "bool":
        return f'  <bool name="{name}">false</bool>'
    if rtype == "fraction":
        return f'  <item type="fraction" name="{name}">0%</item>'
    if rtype == "drawable":
        return f'  <drawable name="{name}">#00000000</drawable>'
    if rtype == "array":
        return f'  <array name="{name}"/>'
    if rtype == "plurals":
        return f'  <plurals name="{name}"><item quantity="other">{name}</item></plurals>'
    return None


ANY_FORMAT = "reference|string|integer|boolean|color|float|dimension|fraction"


def framework_extra(android_all, framework_res, aapt, work):
    """Build (or reuse) target/android/framework-extra/extra.apk; return its path."""
    d = os.path.join(work, "framework-extra")
    apk = os.path.join(d, "extra.apk")
    stamp_file = os.path.join(d, "stamp")
    stamp = sha([SCRIPT_VERSION, file_sig(android_all), file_sig(framework_res)])
    if read_stamp(stamp_file) == stamp and os.path.exists(apk):
        log("extra framework package up to date")
        return apk
    t0 = time.time()
    shutil.rmtree(d, ignore_errors=True)
    os.makedirs(os.path.join(d, "res", "values"))
    # what API 29's framework-res.apk has
    dump = subprocess.run([aapt, "dump", "resources", framework_res], capture_output=True,
                          text=True, errors="replace")
    if dump.returncode != 0:
        die("aapt dump resources failed: " + dump.stderr[-2000:])
    have = set()
    for m in re.finditer(r"spec resource 0x([0-9a-f]{8}) android:\^?([a-z]+)(-private)?/(\S+?):", dump.stdout):
        # private ones too: a name API 29 holds privately can't be declared again
        have.add((m.group(2), m.group(4)))
        if m.group(2) == "style":  # android.R$style spells the dots as underscores
            have.add(("style", m.group(4).replace(".", "_")))
    # what android-all's android.R classes declare (real ids)
    with zipfile.ZipFile(android_all) as z:
        classes = sorted(n[:-6].replace("/", ".") for n in z.namelist()
                         if re.fullmatch(r"android/R\$[a-z]+\.class", n))
    jp = subprocess.run(["javap", "-constants", "-cp", android_all] + classes,
                        capture_output=True, text=True, errors="replace")
    if jp.returncode != 0:
        die("javap failed: " + jp.stderr[-2000:])
    missing = []
    rtype = None
    for line in jp.stdout.splitlines():
        m = re.match(r"public final class android\.R\$(\w+)", line)
        if m:
            rtype = m.group(1)
            continue
        m = re.match(r"\s+public static final int (\w+) = (-?\d+);", line)
        if m and rtype:
            name, rid = m.group(1), int(m.group(2)) & 0xFFFFFFFF
            if rid >> 24 != 0x01 or (rtype, name) in have:
                continue
            if rtype == "style":
                name = name.replace("_", ".")
            missing.append((rtype, name, rid))
    public, defs, skipped = [], [], 0
    for rtype, name, rid in sorted(missing, key=lambda x: x[2]):
        dfn = _definition(rtype, name)
        if dfn is None:
            skipped += 1
            continue
        public.append(f'  <public type="{rtype}" name="{name}" id="0x{rid:08x}"/>')
        defs.append(dfn)
    with open(os.path.join(d, "res", "values", "public.xml"), "w", encoding="utf-8") as f:
        f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
        f.write("\n".join(public + defs))
        f.write("\n</resources>\n")
    with open(os.path.join(d, "AndroidManifest.xml"), "w", encoding="utf-8") as f:
        f.write('<?xml version="1.0" encoding="utf-8"?>\n'
                '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>\n')
    r = subprocess.run([aapt, "package", "-f", "-x", "-M", os.path.join(d, "AndroidManifest.xml"),
                        "-S", os.path.join(d, "res"), "-I", framework_res, "-F", apk],
                       capture_output=True, text=True, errors="replace")
    if r.returncode != 0:
        die("aapt (extra framework package) failed:\n" + (r.stdout + r.stderr)[-4000:])
    write_stamp(stamp_file, stamp)
    log(f"extra framework package: {len(public)} resources ({skipped} file-based skipped) "
        f"in {time.time() - t0:.1f}s")
    return apk

# ------------------------------------------------------------------ 4. aapt + 5. R classes


def read_packages_file(path):
    pkgs = []
    if path and os.path.exists(path):
        with open(path, encoding="utf-8") as f:
            for line in f:
                line = line.split("#", 1)[0].strip()
                if line and line not in pkgs:
                    pkgs.append(line)
    return pkgs


def manifest_package(manifest):
    with open(manifest, encoding="utf-8") as f:
        m = re.search(r'<manifest\b[^>]*\bpackage\s*=\s*"([^"]+)"', f.read(), re.S)
    if not m:
        die(manifest + " has no package attribute")
    return m.group(1)


def parse_rtxt(path):
    """-> {(type, name): (javatype, value)} in file order."""
    out = {}
    with open(path, encoding="utf-8") as f:
        for line in f:
            parts = line.rstrip("\n").split(" ", 3)
            if len(parts) == 4:
                out[(parts[1], parts[2])] = (parts[0], parts[3])
    return out


def write_r_java(r_dir, package, symbols, names=None):
    """Write package.R with the given (type, name) keys (all if names is None)."""
    by_type = {}
    keys = symbols.keys() if names is None else [k for k in names if k in symbols]
    for k in keys:
        by_type.setdefault(k[0], []).append(k)
    lines = [f"/* Generated by tools/android_resources.py. Do not edit. */",
             f"package {package};", "", "public final class R {", "    private R() {}"]
    for rtype in sorted(by_type):
        lines.append(f"    public static final class {rtype} {{")
        lines.append(f"        private {rtype}() {{}}")
        for t, name in by_type[rtype]:
            jtype, value = symbols[(t, name)]
            if jtype == "int[]":
                value = value.strip()
                if value.startswith("{"):
                    value = "{ " + value.strip("{} ").strip() + " }"
            lines.append(f"        public static final {jtype} {name} = {value};")
        lines.append("    }")
    lines.append("}")
    dest = os.path.join(r_dir, *package.split("."), "R.java")
    os.makedirs(os.path.dirname(dest), exist_ok=True)
    with open(dest, "w", encoding="utf-8") as f:
        f.write("\n".join(lines) + "\n")


def write_holders(r_dir, app_pkg, symbols, holders_file):
    """Classes such as resources.ViewIds that stand for one R type: one field per symbol of the
    listed types, each the app's R value ("holder.Name type[,type]" per line)."""
    for line in read_packages_file(holders_file):
        fqn, types = line.split()
        types = types.split(",")
        pkg, cls = fqn.rsplit(".", 1)
        seen, fields = set(), []
        for (rtype, name), (jtype, _) in symbols.items():
            if rtype in types and name not in seen:
                seen.add(name)
                fields.append(f"    public static final {jtype} {name} = {app_pkg}.R.{rtype}.{name};")
        dest = os.path.join(r_dir, *pkg.split("."), cls + ".java")
        os.makedirs(os.path.dirname(dest), exist_ok=True)
        with open(dest, "w", encoding="utf-8") as f:
            f.write("\n".join(["/* Generated by tools/android_resources.py. Do not edit. */",
                               f"package {pkg};", "", f"public final class {cls} {{",
                               f"    private {cls}() {{}}"] + fields + ["}"]) + "\n")


def link(args, index, extra_apk, work):
    target = args.target
    ap = os.path.join(target, "resources.ap_")
    r_dir = os.path.join(target, "generated-sources", "r")
    rtxt_dir = os.path.join(target, "r-txt")
    stamp_file = os.path.join(work, "aapt.stamp")
    app_pkg = manifest_package(args.manifest)
    extra_pkgs = read_packages_file(args.r_packages)
    res_dirs = [e["res"] for e in index if e["res"]]
    assets = os.path.join(os.path.dirname(args.res), "assets")
    stamp = sha(tree_sig(assets) + [SCRIPT_VERSION, file_sig(args.manifest), file_sig(extra_apk), file_sig(args.framework_res),
                 file_sig(os.path.abspath(__file__))]
                + ([file_sig(args.r_packages)] if os.path.exists(args.r_packages) else [])
                + ([file_sig(args.holders)] if os.path.exists(args.holders) else [])
                + tree_sig(args.res) + res_dirs + extra_pkgs)
    app_r = os.path.join(r_dir, *app_pkg.split("."), "R.java")
    if read_stamp(stamp_file) == stamp and os.path.exists(ap) and os.path.exists(app_r):
        log("resources up to date")
        return
    t0 = time.time()
    shutil.rmtree(r_dir, ignore_errors=True)
    shutil.rmtree(rtxt_dir, ignore_errors=True)
    os.makedirs(r_dir)
    os.makedirs(rtxt_dir)
    cmd = [args.aapt, "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
           "-M", args.manifest]
    if os.path.isdir(args.res):
        cmd += ["-S", args.res]
    if os.path.isdir(assets):
        cmd += ["-A", assets]
    for d in res_dirs:
        cmd += ["-S", d]
    cmd += ["-I", args.framework_res, "-I", extra_apk, "-J", r_dir,
            "--output-text-symbols", rtxt_dir, "-F", ap]
    r = subprocess.run(cmd, capture_output=True, text=True, errors="replace")
    # harmless: the extra framework package's ids seen through API 29's tables,
    # and drawables that only exist for some densities/flavours
    noise = re.compile(r"Package not found for resource #(0x)?01|^\s*$|^ResourceType W |^W/ResourceType|"
                       r"^nothing matches overlay file")
    msgs = [l for l in (r.stdout + r.stderr).splitlines() if not noise.search(l)]
    if r.returncode != 0:
        try:
            os.remove(ap)
        except OSError:
            pass
        with open(os.path.join(work, "aapt-command.txt"), "w") as f:
            f.write(" ".join(cmd) + "\n")
        die("aapt package failed (command in target/android/aapt-command.txt):\n"
            + "\n".join(msgs[-60:]))
    if VERBOSE and msgs:
        log("aapt said:\n" + "\n".join(msgs[:40]))
    t1 = time.time()
    symbols = parse_rtxt(os.path.join(rtxt_dir, "R.txt"))
    # library R classes: each library's own names, the app's values
    lib_names = {}
    for e in index:
        if not e["rtxt"] or not e["package"]:
            continue
        names = lib_names.setdefault(e["package"], {})
        for k in parse_rtxt(e["rtxt"]):
            names[k] = True
    for pkg, names in lib_names.items():
        if pkg == app_pkg or pkg in extra_pkgs:
            continue
        write_r_java(r_dir, pkg, symbols, list(names))
    # project packages that import their own R: full copies of the app's R
    for pkg in extra_pkgs:
        if pkg != app_pkg:
            write_r_java(r_dir, pkg, symbols)
    write_holders(r_dir, app_pkg, symbols, args.holders)
    write_stamp(stamp_file, stamp)
    log(f"aapt {t1 - t0:.1f}s; {len(lib_names)} library R classes + {len(extra_pkgs)} project R copies "
        f"in {time.time() - t1:.1f}s")


def main():
    global VERBOSE
    ap = argparse.ArgumentParser(description=__doc__.split("\n")[0])
    ap.add_argument("--aars", default="", help="AAR paths, separated by the path separator")
    ap.add_argument("--android-all", required=True)
    ap.add_argument("--framework-res", default="/usr/share/android-framework-res/framework-res.apk")
    ap.add_argument("--aapt", default="aapt")
    ap.add_argument("--manifest", default="src/main/AndroidManifest.xml")
    ap.add_argument("--res", default="src/main/res")
    ap.add_argument("--r-packages", default="src/main/r-packages.txt")
    ap.add_argument("--sources", default=os.pathsep.join(["src/main/java", "src/pending/java", "stubs"]))
    ap.add_argument("--holders", default="src/main/resource-holders.txt")
    ap.add_argument("--target", default="target")
    ap.add_argument("--classes", default="target/classes")
    ap.add_argument("-v", "--verbose", action="store_true")
    args = ap.parse_args()
    VERBOSE = args.verbose or os.environ.get("ANDROID_BUILD_VERBOSE") == "1"
    t0 = time.time()
    if shutil.which(args.aapt) is None and not os.path.exists(args.aapt):
        die(f"'{args.aapt}' not found: apt-get install -y aapt android-framework-res")
    if not os.path.exists(args.framework_res):
        die(f"{args.framework_res} not found: apt-get install -y android-framework-res")
    if not args.android_all or not os.path.exists(args.android_all):
        die("android-all jar not found: " + repr(args.android_all))
    aars = [a for a in args.aars.split(os.pathsep) if a.endswith(".aar")]
    work = os.path.join(args.target, "android")
    os.makedirs(work, exist_ok=True)
    extract_classes(aars, args.classes, work)
    index = extract_resources(aars, work)
    extra = framework_extra(args.android_all, args.framework_res, args.aapt, work)
    link(args, index, extra, work)
    bindings = os.path.join(args.target, "generated-sources", "viewbinding")
    shutil.rmtree(bindings, ignore_errors=True)
    view_bindings.main(args.sources, args.res, bindings)
    log(f"done in {time.time() - t0:.1f}s")


if __name__ == "__main__":
    main()
