#!/usr/bin/env bash
# Android glue for the Maven build; pom.xml runs it in phase generate-sources, after
# maven-dependency-plugin has copied every AAR of the dependency tree (transitive ones and
# test scope included) to target/aar/ and jetifier-core to target/tools/.
#   1. installs Debian's aapt, android-framework-res and python3 when missing;
#   2. unpacks each AAR: classes.jar and libs/*.jar into target/classes (where javac and
#      surefire find them), rewriting android.support.* references to androidx.* with
#      jetifier's own class map (old AARs were built against the support library);
#      res/, assets/, AndroidManifest.xml and R.txt into target/aar-res/<group.artifact-version>/;
#   3. rewrites aapt2-era library resources so that aapt 1 (Debian's, Android 10) takes them;
#   4. runs aapt: R.java for the app package and (--extra-packages) for every library
#      package that has an R.txt, all with the same ids, into target/generated-sources/aapt,
#      and target/aapt/resources.ap_, the compiled resources Robolectric loads.
# Usage (from the project root): bash tools/android-resources.sh <app package> <target dir>
set -euo pipefail
APP_PACKAGE=$1
TARGET=$(cd "$2" && pwd)
BASE=$(pwd)
FRAMEWORK_RES=/usr/share/android-framework-res/framework-res.apk

# --- 1. tools ------------------------------------------------------------------------
missing=()
command -v aapt >/dev/null || missing+=(aapt)
[ -f "$FRAMEWORK_RES" ] || missing+=(android-framework-res)
command -v python3 >/dev/null || missing+=(python3)
if [ ${#missing[@]} -gt 0 ]; then
  echo "android-resources: installing ${missing[*]} with apt-get"
  SUDO=""; [ "$(id -u)" -ne 0 ] && SUDO=sudo
  $SUDO apt-get update -q
  DEBIAN_FRONTEND=noninteractive $SUDO apt-get install -y -q "${missing[@]}"
fi

OUT=$TARGET/aapt
GEN=$TARGET/generated-sources/aapt
STAMP=$OUT/inputs.sha1
mkdir -p "$OUT" "$TARGET/classes"
inputs=$( { (cd "$TARGET"/aar && stat -c '%n %s' -- *.aar)
           find src/main -path src/main/java -prune -o -type f -printf '%p %T@\n'; cat "$0"; } | sha1sum | cut -d' ' -f1)
if [ -f "$STAMP" ] && [ "$(cat "$STAMP")" = "$inputs" ] && [ -d "$TARGET/classes/androidx" ]; then
  echo "android-resources: up to date"; exit 0
fi

# --- 2 + 3. unpack, jetify, fix resources ---------------------------------------------
# start target/classes afresh so that classes of AARs no longer in the tree go too
# (maven-compiler-plugin then recompiles the app, as it would after any change)
rm -rf "$TARGET/classes"; mkdir -p "$TARGET/classes"
aapt dump resources "$FRAMEWORK_RES" 2>/dev/null \
  | grep -oE 'spec resource 0x[0-9a-f]+ android:attr/[A-Za-z0-9_]+' | sed 's#.*/##' | sort -u > "$OUT/framework-attrs.txt"
python3 - "$TARGET" "$APP_PACKAGE" <<'PY'
import io, json, os, re, shutil, sys, zipfile
target, app_package = sys.argv[1], sys.argv[2]
aars, resroot, classes = os.path.join(target, 'aar'), os.path.join(target, 'aar-res'), os.path.join(target, 'classes')
known = set(open(os.path.join(target, 'aapt', 'framework-attrs.txt')).read().split())
shutil.rmtree(resroot, ignore_errors=True)

# jetifier's map: android/support/... -> androidx/...
with zipfile.ZipFile(os.path.join(target, 'tools', 'jetifier-core.jar')) as z:
    cfg = json.loads(''.join(l for l in z.read('default.generated.config').decode().splitlines(True)
                             if not l.lstrip().startswith('#')))
types = cfg['map']['types']
unmapped = set()
def map_name(name):
    dotted = '/' not in name
    outer, _, inner = name.replace('.', '/').partition('$')
    new = types.get(outer)
    if new is None:
        unmapped.add(outer); return name
    new += '$' + inner if inner else ''
    return new.replace('/', '.') if dotted else new
def jetify_bytes(b):
    return re.sub(rb'android[/.](?:support|arch)[/.][\w/.$]*\w', lambda m: map_name(m.group(0).decode()).encode(), b)
def jetify_class(data):
    """Rewrite the CONSTANT_Utf8 entries of a class file; nothing else refers to names."""
    out, pos = [data[:10]], 10
    count = int.from_bytes(data[8:10], 'big'); i = 1
    size = {3: 4, 4: 4, 5: 8, 6: 8, 7: 2, 8: 2, 9: 4, 10: 4, 11: 4, 12: 4, 15: 3, 16: 2, 17: 4, 18: 4, 19: 2, 20: 2}
    while i < count:
        tag = data[pos]
        if tag == 1:
            n = int.from_bytes(data[pos + 1:pos + 3], 'big')
            s = jetify_bytes(data[pos + 3:pos + 3 + n])
            out.append(bytes([1]) + len(s).to_bytes(2, 'big') + s); pos += 3 + n
        else:
            out.append(data[pos:pos + 1 + size[tag]]); pos += 1 + size[tag]
        i += 2 if tag in (5, 6) else 1
    out.append(data[pos:])
    return b''.join(out)
def unpack_jar(data, dest, jetify):
    with zipfile.ZipFile(io.BytesIO(data)) as jar:
        # jetify only jars built against the support library (androidx jars keep their strings)
        old = jetify and any(re.search(rb'android/(support|arch)/', jar.read(e))
                             for e in jar.infolist() if e.filename.endswith('.class'))
        for e in jar.infolist():
            if e.is_dir() or e.filename == 'META-INF/MANIFEST.MF' or re.match(r'META-INF/.*\.(SF|RSA|DSA)$', e.filename):
                continue
            b = jar.read(e)
            if old and e.filename.endswith('.class'): b = jetify_class(b)
            p = os.path.join(dest, e.filename)
            os.makedirs(os.path.dirname(p), exist_ok=True)
            with open(p, 'wb') as f: f.write(b)

ANY = ' format="reference|string|color|dimension|boolean|integer|float|fraction"'
def fix_res(res):
    # configurations newer than the API 29 framework-res aapt links against (-v30 and up) go
    for d in os.listdir(res):
        m = re.search(r'-v(\d+)$', d)
        if m and int(m.group(1)) > 29: shutil.rmtree(os.path.join(res, d))
    files = [os.path.join(dp, f) for dp, _, fs in os.walk(res) for f in fs if f.endswith('.xml')]
    macros, mre = {}, re.compile(r'\s*<macro name="([^"]+)">(.*?)</macro>', re.S)
    for p in files:                       # <macro> is aapt2-only: inline it
        t = open(p, encoding='utf-8').read()
        if '<macro' in t:
            macros.update((n, v.strip()) for n, v in mre.findall(t))
            open(p, 'w', encoding='utf-8').write(mre.sub('', t))
    def expand(v, depth=0):
        return v if depth > 10 else re.sub(r'@macro/([\w.]+)', lambda m: expand(macros[m.group(1)], depth + 1), v)
    renamed = set()
    def styleable_attr(m):
        n = m.group(1)
        if n in known: return m.group(0)
        # android:<n> is newer than API 29: a local attr "android_<n>" keeps the field
        # R.styleable.<Styleable>_android_<n> that library code reads; nothing ever sets it.
        fmt = '' if n in renamed else ANY
        renamed.add(n)
        return '<attr name="android_%s"%s' % (n, fmt)
    for p in files:
        t = o = open(p, encoding='utf-8').read()
        if macros and '@macro/' in t: t = expand(t)
        if 'android.support.' in t: t = re.sub(r'android\.(?:support|arch)\.[\w.$]*\w', lambda m: map_name(m.group(0)), t)
        if os.path.basename(os.path.dirname(p)).startswith('values'):
            t = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', t)
            t = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"', r'<attr name="\1"', t)
            t = re.sub(r'<attr name="(android:[^"]+)" format="[^"]*"', r'<attr name="\1"', t)
            t = re.sub(r'<attr name="android:(\w+)"', styleable_attr, t)
            t = re.sub(r'\s*<item name="android:(\w+)">[^<]*</item>',
                       lambda m: m.group(0) if m.group(1) in known else '', t)
            t = re.sub(r'<dimen name="([^"]+)">([-\d.]+%)</dimen>',
                       r'<item name="\1" type="dimen" format="fraction">\2</item>', t)
        else:
            t = t.replace('"@id/', '"@+id/')   # aapt 1 wants an id declared before it is used
        if t != o: open(p, 'w', encoding='utf-8').write(t)

packages = []
for name in sorted(os.listdir(aars)):
    if not name.endswith('.aar'): continue
    dest = os.path.join(resroot, name[:-4])
    with zipfile.ZipFile(os.path.join(aars, name)) as aar:
        for e in aar.infolist():
            f = e.filename
            if f == 'classes.jar' or (f.startswith('libs/') and f.endswith('.jar')):
                unpack_jar(aar.read(e), classes, not name.startswith(('androidx.', 'com.google.android.')))
            elif not e.is_dir() and (f in ('AndroidManifest.xml', 'R.txt') or f.startswith(('res/', 'assets/'))):
                aar.extract(e, dest)
    if os.path.isdir(os.path.join(dest, 'res')): fix_res(os.path.join(dest, 'res'))
    rtxt = os.path.join(dest, 'R.txt')
    if os.path.exists(rtxt) and os.path.getsize(rtxt) > 0:
        m = re.search(r'package="([^"]+)"', open(os.path.join(dest, 'AndroidManifest.xml'), encoding='utf-8').read())
        if m and m.group(1) != app_package: packages.append(m.group(1))
# a library R that the app's sources already hold (androidx.cardview) is not generated twice
packages = [p for p in set(packages) if not os.path.exists(os.path.join('src/main/java', p.replace('.', '/'), 'R.java'))]
open(os.path.join(target, 'aapt', 'extra-packages.txt'), 'w').write(':'.join(sorted(packages)))
if unmapped: print('android-resources: jetifier has no androidx name for', ' '.join(sorted(unmapped)))
PY

# --- 4. aapt ---------------------------------------------------------------------------
rm -rf "$GEN" "$OUT/assets"; mkdir -p "$GEN" "$OUT/assets"
args=(package -f -m --auto-add-overlay --no-version-vectors
      -M "$BASE/src/main/AndroidManifest.xml" -I "$FRAMEWORK_RES"
      -J "$GEN" -F "$OUT/resources.ap_" --output-text-symbols "$OUT"
      -S "$BASE/src/main/res")
for dir in "$TARGET"/aar-res/*; do
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then args+=(-S "$dir/res"); fi
  if [ -d "$dir/assets" ]; then cp -r "$dir/assets/." "$OUT/assets/"; fi
done
if [ -d "$BASE/src/main/assets" ]; then cp -r "$BASE/src/main/assets/." "$OUT/assets/"; fi
args+=(-A "$OUT/assets")
extra=$(cat "$OUT/extra-packages.txt")
[ -n "$extra" ] && args+=(--extra-packages "$extra")
if ! aapt "${args[@]}" > "$OUT/aapt.log" 2>&1; then
  grep -v -e '^$' -e 'nothing matches overlay file' "$OUT/aapt.log" >&2 || true
  echo "android-resources: aapt failed (full log: $OUT/aapt.log)" >&2
  exit 1
fi
# aapt writes a javadoc block per field (~2 MB per R.java): dropping them quarters javac's input
python3 - "$GEN" <<'PY'
import os, re, sys
for dp, _, fs in os.walk(sys.argv[1]):
    for f in fs:
        p = os.path.join(dp, f)
        t = open(p, encoding='utf-8').read()
        open(p, 'w', encoding='utf-8').write(re.sub(r'\n\s*\n', '\n', re.sub(r'/\*.*?\*/', '', t, flags=re.S)))
PY
echo "$inputs" > "$STAMP"
echo "android-resources: $(find "$GEN" -name R.java | wc -l) R classes, $OUT/resources.ap_"
