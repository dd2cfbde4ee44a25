#!/usr/bin/env python3
"""One-off resolver: works out the flat dependency list for pom.xml.

Maven cannot resolve Android libraries the way Gradle does (AARs named
without <type>aar</type>, exact-version ranges between AndroidX siblings,
Kotlin-multiplatform modules whose Android/JVM artifact is only named in the
Gradle .module file). This script resolves the tree roughly as Gradle would
(highest requested version wins, dependency constraints apply to modules in
the graph, .module variants for Android/JVM runtime, POM fallback with parent
POMs, properties, dependencyManagement and imported BOMs) and prints one
<dependency> per artifact, each with a *:* exclusion, AARs typed as aar.

Output order: dependents before their dependencies (the build script hands
AAR resource folders to aapt in classpath order, and the first -S wins).

Usage:
    python3 tools/resolve_deps.py                # prints the <dependency> block
    python3 tools/resolve_deps.py --tree         # also prints who pulled what (stderr)
    python3 tools/resolve_deps.py --write-pom pom.xml   # replaces the block in pom.xml
Edit ROOTS / TEST_ROOTS / EXCLUDE / PINS below, then paste the output into pom.xml
between the "BEGIN/END generated" markers (or use --write-pom).
Metadata is cached in target/resolve-deps-cache (delete to refresh).
"""
import json
import os
import re
import sys
import urllib.error
import urllib.request
import xml.etree.ElementTree as ET
from collections import defaultdict

REPO = "https://repo1.maven.org/maven2"
# metadata cache (POM/.module files); `mvn clean` wipes it, which is fine
CACHE = os.path.join(os.path.dirname(os.path.dirname(os.path.abspath(__file__))), "target", "resolve-deps-cache")

ROOTS = """
org.jetbrains.kotlin:kotlin-stdlib:2.4.21
androidx.appcompat:appcompat:1.7.1
androidx.core:core:1.16.0
androidx.core:core-ktx:1.16.0
androidx.activity:activity:1.10.1
androidx.activity:activity-ktx:1.10.1
androidx.activity:activity-compose:1.10.1
androidx.fragment:fragment:1.8.9
androidx.fragment:fragment-ktx:1.8.9
androidx.lifecycle:lifecycle-runtime-ktx:2.10.0
androidx.lifecycle:lifecycle-viewmodel-ktx:2.10.0
androidx.lifecycle:lifecycle-livedata-ktx:2.10.0
androidx.lifecycle:lifecycle-process:2.10.0
androidx.lifecycle:lifecycle-common-java8:2.10.0
androidx.recyclerview:recyclerview:1.4.0
androidx.constraintlayout:constraintlayout:2.2.1
androidx.databinding:viewbinding:8.13.2
androidx.swiperefreshlayout:swiperefreshlayout:1.1.0
androidx.cardview:cardview:1.0.0
com.google.android.material:material:1.12.0
androidx.work:work-runtime:2.10.0
androidx.work:work-runtime-ktx:2.10.0
androidx.preference:preference:1.2.1
androidx.preference:preference-ktx:1.2.1
androidx.core:core-splashscreen:1.0.1
androidx.compose.ui:ui:1.10.5
androidx.compose.foundation:foundation:1.10.5
androidx.compose.material:material:1.10.5
androidx.compose.runtime:runtime:1.10.5
androidx.compose.ui:ui-tooling-preview:1.10.0
androidx.compose.material:material-icons-core:1.7.8
androidx.compose.runtime:runtime-livedata:1.11.0
androidx.constraintlayout:constraintlayout-compose:1.1.1
io.insert-koin:koin-android:4.1.1
io.insert-koin:koin-androidx-compose:4.1.1
com.github.bumptech.glide:glide:4.16.0
com.afollestad.material-dialogs:core:3.3.0
com.afollestad.material-dialogs:bottomsheets:3.3.0
org.jetbrains.kotlinx:kotlinx-coroutines-android:1.10.2
org.jetbrains.kotlinx:kotlinx-coroutines-play-services:1.10.2
org.jetbrains.kotlinx:kotlinx-coroutines-rx3:1.10.2
org.jetbrains.kotlinx:kotlinx-coroutines-rx2:1.11.0
org.jetbrains.kotlinx:kotlinx-serialization-json:1.9.0
com.squareup.okhttp3:okhttp:4.12.1
com.squareup.okhttp3:logging-interceptor:4.12.1
com.squareup.okhttp3:okhttp-brotli:4.12.0
com.squareup.retrofit2:retrofit:2.12.0
com.squareup.retrofit2:converter-gson:2.12.0
com.squareup.moshi:moshi-kotlin:1.15.2
com.google.code.gson:gson:2.13.2
joda-time:joda-time:2.14.0
io.reactivex.rxjava2:rxjava:2.2.21
io.reactivex.rxjava2:rxandroid:2.1.1
com.michael-bull.kotlin-result:kotlin-result:2.1.0
io.coil-kt:coil-compose:2.7.0
com.github.piasy:BigImageViewer:1.8.1
com.github.piasy:GlideImageLoader:1.8.1
com.github.piasy:ProgressPieIndicator:1.8.1
net.yslibrary.keyboardvisibilityevent:keyboardvisibilityevent:3.0.0-RC3
com.google.android.gms:play-services-location:21.3.0
com.google.android.gms:play-services-auth:21.4.0
com.google.android.gms:play-services-base:18.7.2
com.google.firebase:firebase-messaging:24.1.0
com.google.firebase:firebase-analytics:22.1.0
com.google.firebase:firebase-config:21.5.0
com.google.firebase:firebase-crashlytics:19.3.0
com.google.firebase:firebase-installations:18.0.0
com.google.firebase:firebase-dynamic-links:18.0.0
com.google.firebase:firebase-perf:22.0.5
com.google.firebase:firebase-common:21.0.0
com.google.firebase:firebase-common-ktx:21.0.0
com.google.android.libraries.places:places:6.1.0
com.revenuecat.purchases:purchases:9.19.0
com.google.maps.android:android-maps-utils:3.19.1
me.zhanghai.android.materialprogressbar:library:1.6.1
com.google.android.play:review:2.0.2
com.sothree.slidinguppanel:library:3.4.0
com.android.support:support-compat:28.0.0
com.squareup.retrofit2:adapter-rxjava2:2.12.0
"""

# Test scope: Robolectric itself is declared normally in pom.xml (plain jars,
# Maven resolves it); these are the Android (AAR) test libraries it and the
# tests need, resolved flat like the rest. Anything already in ROOTS' tree
# stays in compile scope.
TEST_ROOTS = """
androidx.test:core:1.7.0
androidx.test.ext:junit:1.3.0
androidx.test:monitor:1.8.0
androidx.test.espresso:espresso-idling-resource:3.7.0
org.jetbrains.kotlinx:kotlinx-coroutines-test:1.10.2
"""

# group:artifact pairs never taken (unserved, or lint/processor-only)
EXCLUDE = set("""
com.android.support:support-v4
com.android.support:recyclerview-v7
com.google.android.gms:play-services-maps
""".split())
# support-v4 21.0.2: wanted by ProgressPieIndicator's progresspieview 1.0.4, not served.
# play-services-maps (wanted by places and android-maps-utils): the maps stand-in in stubs/ replaces it.

# Versions forced whatever the tree asks for (like Gradle's strictly/force).
PINS = dict(line.rsplit(":", 1) for line in """
androidx.core:core:1.16.0
androidx.core:core-ktx:1.16.0
androidx.compose.ui:ui-tooling-preview:1.10.0
org.jetbrains.kotlin:kotlin-reflect:2.4.21
""".split())
# core(-ktx) 1.17.0 (asked by android-maps-utils 3.19.1) needs compileSdk 36,
#   and android-all 15 is API 35.
# ui-tooling-preview 1.10.5 (sibling constraint of ui 1.10.5) is not served.
# kotlin-reflect 1.8.22 (from moshi-kotlin) can't read Kotlin 2.4 metadata.

# ---------------------------------------------------------------- fetching

_missing = set()


def fetch(path):
    """Return the text at REPO/path (cached), or None on 404."""
    cp = os.path.join(CACHE, path)
    if os.path.exists(cp):
        with open(cp, encoding="utf-8") as f:
            return f.read()
    if os.path.exists(cp + ".404"):
        return None
    os.makedirs(os.path.dirname(cp), exist_ok=True)
    try:
        with urllib.request.urlopen(REPO + "/" + path, timeout=60) as r:
            data = r.read().decode("utf-8", "replace")
    except urllib.error.HTTPError as e:
        if e.code == 404:
            open(cp + ".404", "w").close()
            return None
        raise
    with open(cp, "w", encoding="utf-8") as f:
        f.write(data)
    return data


def exists(path):
    cp = os.path.join(CACHE, path + ".head")
    if os.path.exists(cp):
        return open(cp).read() == "1"
    os.makedirs(os.path.dirname(cp), exist_ok=True)
    req = urllib.request.Request(REPO + "/" + path, method="HEAD")
    try:
        with urllib.request.urlopen(req, timeout=60):
            ok = True
    except urllib.error.HTTPError:
        ok = False
    with open(cp, "w") as f:
        f.write("1" if ok else "0")
    return ok


def gpath(g, a, v=None):
    p = g.replace(".", "/") + "/" + a
    return p + ("/" + v if v else "")

# ---------------------------------------------------------------- versions


def _vparts(v):
    parts = re.findall(r"\d+|[A-Za-z]+", v)
    return [int(p) if p.isdigit() else p.lower() for p in parts]


_QUAL = {"dev": 0, "alpha": 1, "a": 1, "beta": 2, "b": 2, "milestone": 3, "m": 3,
         "rc": 4, "cr": 4, "snapshot": 5, "final": 7, "ga": 7, "release": 7, "sp": 8}


def vkey(v):
    """Gradle-like ordering: 1.0-alpha01 < 1.0-rc01 < 1.0 < 1.0.1."""
    out = []
    for p in _vparts(v):
        if isinstance(p, int):
            out.append((3, p, ""))
        else:
            out.append((1, _QUAL.get(p, 6), p))
    # a trailing qualifier makes the version smaller than the bare one
    out.append((2, 0, ""))
    return out


def vmax(vs):
    return max(vs, key=vkey)


def available_versions(g, a):
    txt = fetch(gpath(g, a) + "/maven-metadata.xml")
    if not txt:
        return []
    return re.findall(r"<version>([^<]+)</version>", txt)


def pick_version(g, a, spec):
    """Turn a POM/Gradle version spec into one version."""
    spec = spec.strip()
    if not spec:
        return None
    m = re.fullmatch(r"\[([^,\]]+)\]", spec)
    if m:
        return m.group(1).strip()
    if spec[0] in "[(" and "," in spec:
        lo_inc, hi_inc = spec[0] == "[", spec[-1] == "]"
        lo, hi = [s.strip() for s in spec[1:-1].split(",", 1)]
        cands = []
        for v in available_versions(g, a):
            if lo and (vkey(v) < vkey(lo) or (not lo_inc and v == lo)):
                continue
            if hi and (vkey(v) > vkey(hi) or (not hi_inc and v == hi)):
                continue
            if re.search(r"(?i)alpha|beta|rc|snapshot|dev", v) and not re.search(r"(?i)alpha|beta|rc", lo or ""):
                continue
            cands.append(v)
        return vmax(cands) if cands else (lo or hi)
    return spec

# ---------------------------------------------------------------- POM model

NS = "{http://maven.apache.org/POM/4.0.0}"


def _strip_ns(root):
    for el in root.iter():
        if isinstance(el.tag, str) and el.tag.startswith(NS):
            el.tag = el.tag[len(NS):]
    return root


def _t(el, name, default=None):
    c = el.find(name)
    return c.text.strip() if c is not None and c.text else default


_pom_cache = {}


def effective_pom(g, a, v):
    """Return dict(props, depmgmt, deps, packaging) with parents and BOMs applied."""
    key = (g, a, v)
    if key in _pom_cache:
        return _pom_cache[key]
    txt = fetch(f"{gpath(g, a, v)}/{a}-{v}.pom")
    if txt is None:
        _pom_cache[key] = None
        return None
    txt = re.sub(r"<\?xml[^>]*\?>", "", txt, count=1)
    root = _strip_ns(ET.fromstring(txt))
    parent = root.find("parent")
    props, depmgmt = {}, {}
    if parent is not None:
        pe = effective_pom(_t(parent, "groupId"), _t(parent, "artifactId"), _t(parent, "version"))
        if pe:
            props.update(pe["props"])
            depmgmt.update(pe["depmgmt"])
    gid = _t(root, "groupId") or (parent is not None and _t(parent, "groupId"))
    ver = _t(root, "version") or (parent is not None and _t(parent, "version"))
    props.update({"project.groupId": gid, "project.version": ver, "version": ver,
                  "pom.version": ver, "project.artifactId": a})
    if parent is not None:
        props["project.parent.version"] = _t(parent, "version")
        props["project.parent.groupId"] = _t(parent, "groupId")
    pr = root.find("properties")
    if pr is not None:
        for p in pr:
            if isinstance(p.tag, str):
                props[p.tag] = (p.text or "").strip()

    def sub(s):
        if s is None:
            return None
        for _ in range(10):
            n = re.sub(r"\$\{([^}]+)\}", lambda m: props.get(m.group(1), m.group(0)), s)
            if n == s:
                break
            s = n
        return s

    dm = root.find("dependencyManagement/dependencies")
    if dm is not None:
        for d in dm.findall("dependency"):
            dg, da, dv = sub(_t(d, "groupId")), sub(_t(d, "artifactId")), sub(_t(d, "version"))
            if _t(d, "scope") == "import" and _t(d, "type") == "pom":
                be = effective_pom(dg, da, pick_version(dg, da, dv))
                if be:
                    for k, val in be["depmgmt"].items():
                        depmgmt.setdefault(k, val)
                continue
            depmgmt[(dg, da)] = {"version": dv, "scope": sub(_t(d, "scope")),
                                 "exclusions": d.find("exclusions")}
    deps = []
    dd = root.find("dependencies")
    if dd is not None:
        for d in dd.findall("dependency"):
            dg, da = sub(_t(d, "groupId")), sub(_t(d, "artifactId"))
            mg = depmgmt.get((dg, da), {})
            dv = sub(_t(d, "version")) or mg.get("version")
            scope = sub(_t(d, "scope")) or mg.get("scope") or "compile"
            optional = sub(_t(d, "optional")) == "true"
            excl = []
            for ex in (d.find("exclusions"), mg.get("exclusions")):
                if ex is not None:
                    for e in ex.findall("exclusion"):
                        excl.append((sub(_t(e, "groupId")) or "*", sub(_t(e, "artifactId")) or "*"))
            deps.append(dict(g=dg, a=da, v=dv, scope=scope, optional=optional,
                             type=sub(_t(d, "type")) or "jar", classifier=_t(d, "classifier"),
                             excludes=excl))
    res = dict(props=props, depmgmt=depmgmt, deps=deps,
               packaging=sub(_t(root, "packaging")) or "jar")
    _pom_cache[key] = res
    return res

# ---------------------------------------------------------------- .module model

PLATFORM_PREF = {"androidJvm": 0, "jvm": 1, None: 2}


def pick_variant(mod):
    best = None
    for var in mod.get("variants", []):
        at = var.get("attributes", {})
        if at.get("org.gradle.category", "library") != "library":
            continue
        if at.get("org.gradle.usage") != "java-runtime":
            continue
        plat = at.get("org.jetbrains.kotlin.platform.type")
        if plat not in PLATFORM_PREF:
            continue
        if at.get("com.android.build.api.attributes.BuildTypeAttr", "release") != "release":
            continue
        if at.get("org.gradle.jvm.environment") == "non-jvm":
            continue
        if at.get("org.gradle.docstype"):
            continue
        score = (PLATFORM_PREF[plat],
                 0 if at.get("org.gradle.jvm.environment") in ("android", None) else 1)
        if best is None or score < best[0]:
            best = (score, var)
    return best[1] if best else None


def gradle_version(vd):
    if not vd:
        return None
    return vd.get("strictly") or vd.get("requires") or vd.get("prefer")


_meta_cache = {}


def metadata(g, a, v):
    """-> dict(type, deps[(g,a,vspec,excludes,platform)], constraints[(g,a,v)], redirect, src)"""
    key = (g, a, v)
    if key in _meta_cache:
        return _meta_cache[key]
    res = None
    mtxt = fetch(f"{gpath(g, a, v)}/{a}-{v}.module")
    if mtxt:
        mod = json.loads(mtxt)
        var = pick_variant(mod)
        if var is None:
            res = dict(type=None, deps=[], constraints=[], redirect=None, src="module:no-variant")
        elif "available-at" in var:
            at = var["available-at"]
            res = dict(type=None, deps=[], constraints=[], src="module",
                       redirect=(at["group"], at["module"], at["version"]))
        else:
            deps, cons = [], []
            for d in var.get("dependencies", []):
                if d.get("requestedCapabilities"):
                    # e.g. test fixtures: not a plain library dependency
                    continue
                plat = d.get("attributes", {}).get("org.gradle.category") == "platform"
                excl = [(e.get("group", "*"), e.get("module", "*")) for e in d.get("excludes", [])]
                deps.append((d["group"], d["module"], gradle_version(d.get("version")), excl, plat))
            for c in var.get("dependencyConstraints", []):
                cv = gradle_version(c.get("version"))
                if cv:
                    cons.append((c["group"], c["module"], cv))
            files = var.get("files", [])
            typ = None
            for f in files:
                if f["name"].endswith(".aar"):
                    typ = "aar"
                elif f["name"].endswith(".jar") and typ is None:
                    typ = "jar"
            res = dict(type=typ, deps=deps, constraints=cons, redirect=None, src="module")
    if res is None:
        pom = effective_pom(g, a, v)
        if pom is None:
            res = None
        else:
            deps = []
            for d in pom["deps"]:
                if d["optional"] or d["scope"] not in ("compile", "runtime"):
                    continue
                if d["classifier"]:
                    continue
                deps.append((d["g"], d["a"], d["v"], d["excludes"], False))
            pk = pom["packaging"]
            typ = {"aar": "aar", "jar": "jar", "bundle": "jar", "pom": None}.get(pk, "jar")
            if typ is None and exists(f"{gpath(g, a, v)}/{a}-{v}.jar"):
                typ = "jar"
            if typ == "jar" and not exists(f"{gpath(g, a, v)}/{a}-{v}.jar") \
                    and exists(f"{gpath(g, a, v)}/{a}-{v}.aar"):
                typ = "aar"
            res = dict(type=typ, deps=deps, constraints=[], redirect=None, src="pom")
    _meta_cache[key] = res
    return res


def platform_constraints(g, a, v):
    """Constraints from a platform (BOM) dependency."""
    mtxt = fetch(f"{gpath(g, a, v)}/{a}-{v}.module")
    out = []
    if mtxt:
        mod = json.loads(mtxt)
        for var in mod.get("variants", []):
            if var.get("attributes", {}).get("org.gradle.usage") == "java-runtime":
                for c in var.get("dependencyConstraints", []):
                    cv = gradle_version(c.get("version"))
                    if cv:
                        out.append((c["group"], c["module"], cv))
                break
        return out
    pom = effective_pom(g, a, v)
    if pom:
        for (dg, da), m in pom["depmgmt"].items():
            if m.get("version"):
                out.append((dg, da, m["version"]))
    return out

# ---------------------------------------------------------------- resolution


def excluded(g, a, excl):
    return any((eg in ("*", g)) and (ea in ("*", a)) for eg, ea in excl)


def resolve(roots, pinned=None):
    """roots: list of (g,a,v). pinned: {ga: version} fixed from an earlier pass.
    Returns (selected {ga: v}, edges {ga: set(ga)}, requested_by {ga: set})."""
    pinned = dict(pinned or {})
    for k, v in PINS.items():
        g, a = k.split(":")
        pinned.setdefault((g, a), v)
    selected = {}
    for it in range(30):
        requests = defaultdict(set)
        constraints = defaultdict(set)
        edges = defaultdict(set)
        by = defaultdict(set)
        excl_state = {}
        work = []
        for g, a, v in roots:
            requests[(g, a)].add(v)
            by[(g, a)].add("<root>")
            work.append(((g, a), frozenset()))

        def version_of(ga):
            if ga in pinned:
                return pinned[ga]
            if ga in selected:
                return selected[ga]
            return vmax(requests[ga])

        while work:
            ga, ex = work.pop()
            if ga in excl_state:
                new = excl_state[ga] & ex
                if new == excl_state[ga]:
                    continue
                excl_state[ga] = new
            else:
                excl_state[ga] = ex
            ex = excl_state[ga]
            v = version_of(ga)
            md = metadata(ga[0], ga[1], v)
            if md is None:
                _missing.add((ga[0], ga[1], v))
                continue
            if md["redirect"]:
                rg, ra, rv = md["redirect"]
                t = (rg, ra)
                requests[t].add(rv)
                edges[ga].add(t)
                by[t].add(":".join(ga))
                work.append((t, ex))
            for c in md["constraints"]:
                constraints[(c[0], c[1])].add(c[2])
            for dg, da, dv, dex, plat in md["deps"]:
                t = (dg, da)
                if plat:
                    pv = pick_version(dg, da, dv) if dv else None
                    if pv:
                        for c in platform_constraints(dg, da, pv):
                            constraints[(c[0], c[1])].add(c[2])
                    continue
                if excluded(dg, da, ex) or f"{dg}:{da}" in EXCLUDE:
                    continue
                if not dv:
                    continue
                pv = pick_version(dg, da, dv)
                requests[t].add(pv)
                edges[ga].add(t)
                by[t].add(":".join(ga))
                work.append((t, ex | frozenset(dex)))
        new_sel = {}
        for ga, vs in requests.items():
            if ga in pinned:
                new_sel[ga] = pinned[ga]
                continue
            cands = set(vs) | {c for c in constraints.get(ga, ())}
            new_sel[ga] = vmax(cands)
        if new_sel == selected:
            return selected, edges, by
        selected = new_sel
    print("warning: resolution did not converge", file=sys.stderr)
    return selected, edges, by


def topo_order(selected, edges, roots):
    """Dependents before dependencies; ties in root order, then name."""
    indeg = defaultdict(int)
    for s, ts in edges.items():
        for t in ts:
            if t in selected and s in selected:
                indeg[t] += 1
    order, seen = [], set()
    rootidx = {(g, a): i for i, (g, a, _) in enumerate(roots)}
    ready = sorted([ga for ga in selected if indeg[ga] == 0],
                   key=lambda x: (rootidx.get(x, 9999), x))
    while ready:
        ga = ready.pop(0)
        order.append(ga)
        seen.add(ga)
        for t in sorted(edges.get(ga, ())):
            if t in selected:
                indeg[t] -= 1
                if indeg[t] == 0:
                    ready.append(t)
        ready.sort(key=lambda x: (rootidx.get(x, 9999), x))
    rest = [ga for ga in selected if ga not in seen]  # cycles
    return order + sorted(rest)


def parse_roots(text):
    out = []
    for line in text.split():
        g, a, v = line.split(":")
        out.append((g, a, v))
    return out


def artifacts(selected, order):
    """(g, a, v, type) for every selected module that has an artifact."""
    out = []
    for ga in order:
        v = selected[ga]
        md = metadata(ga[0], ga[1], v)
        if md is None or md["redirect"] or md["type"] is None:
            continue
        path = f"{gpath(ga[0], ga[1], v)}/{ga[1]}-{v}.{md['type']}"
        if not exists(path):
            _missing.add((ga[0], ga[1], v + " (" + md["type"] + ")"))
            continue
        out.append((ga[0], ga[1], v, md["type"]))
    return out


def dep_xml(g, a, v, typ, scope=None):
    lines = ["    <dependency>",
             f"      <groupId>{g}</groupId>",
             f"      <artifactId>{a}</artifactId>",
             f"      <version>{v}</version>"]
    if typ == "aar":
        lines.append("      <type>aar</type>")
    if scope:
        lines.append(f"      <scope>{scope}</scope>")
    lines.append("      <exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions>")
    lines.append("    </dependency>")
    return "\n".join(lines)


def main():
    tree = "--tree" in sys.argv
    pom = sys.argv[sys.argv.index("--write-pom") + 1] if "--write-pom" in sys.argv else None
    roots = parse_roots(ROOTS)
    sel, edges, by = resolve(roots)
    order = topo_order(sel, edges, roots)
    main_arts = artifacts(sel, order)

    troots = parse_roots(TEST_ROOTS)
    tsel, tedges, tby = resolve(roots + troots)
    # test pass must not change main versions: if it would, say so
    for ga, v in sel.items():
        if tsel.get(ga) != v:
            print(f"note: test libraries would raise {ga[0]}:{ga[1]} {v} -> {tsel.get(ga)}; kept {v}",
                  file=sys.stderr)
    tsel2, tedges2, tby2 = resolve(roots + troots, pinned=sel)
    torder = topo_order(tsel2, tedges2, roots + troots)
    test_arts = [x for x in artifacts(tsel2, torder) if (x[0], x[1]) not in sel]

    block = [f"    <!-- BEGIN generated by tools/resolve_deps.py: {len(main_arts)} compile + "
             f"{len(test_arts)} test artifacts -->"]
    block += [dep_xml(g, a, v, t) for g, a, v, t in main_arts]
    block += [dep_xml(g, a, v, t, "test") for g, a, v, t in test_arts]
    block.append("    <!-- END generated by tools/resolve_deps.py -->")
    block = "\n".join(block)
    if pom:
        with open(pom, encoding="utf-8") as f:
            text = f.read()
        m = re.search(r"    <!-- BEGIN generated by tools/resolve_deps.py.*?<!-- END generated by tools/resolve_deps.py -->",
                      text, re.S)
        if not m:
            sys.exit(f"{pom}: no BEGIN/END generated markers")
        with open(pom, "w", encoding="utf-8") as f:
            f.write(text[:m.start()] + block + text[m.end():])
        print(f"{pom}: {len(main_arts)} compile + {len(test_arts)} test artifacts written", file=sys.stderr)
    else:
        print(block)
    if _missing:
        print("MISSING (not served):", file=sys.stderr)
        for m in sorted(_missing):
            print("  " + ":".join(m), file=sys.stderr)
    if tree:
        for ga in order:
            print(f"{ga[0]}:{ga[1]}:{sel[ga]}  <- {', '.join(sorted(by[ga]))}", file=sys.stderr)
        for g, a, v, t in test_arts:
            print(f"[test] {g}:{a}:{v}  <- {', '.join(sorted(tby2[(g, a)]))}", file=sys.stderr)


if __name__ == "__main__":
    main()
