#!/usr/bin/env python3
"""Pre-build step for Maven: make AAR dependencies usable and compile Android resources.
1. installs local.build:aar-as-jar:1.0 (a components.xml-only Maven extension that maps
   type 'aar' to file extension 'jar' and puts it on the class path);
2. for every dependency jar that Maven reports missing, fetches the .aar and writes its
   classes.jar (+ libs/*.jar merged) beside it in the local repository as <a>-<v>.jar;
3. warns where Maven's nearest-wins picked a lower version than Gradle's highest-wins would;
4. runs Debian's aapt over src/main/res + every AAR's res: target/aar/resources.ap_ (read by
   Robolectric via src/test/resources/com/android/tools/test_config.properties) and R.java for
   the app package and each AAR package (target/generated-sources/r), skipping packages that
   already have an R.java in src/main/java.
Usage: python3 prepare.py [project dir]   (then: mvn test; README)"""
import os, re, subprocess, sys, zipfile, shutil, io

PROJ = os.path.abspath(sys.argv[1] if len(sys.argv) > 1 else os.path.dirname(os.path.abspath(__file__)))
TGT = os.path.join(PROJ, 'target', 'aar')
MVN = ['mvn', '-B', '-f', os.path.join(PROJ, 'pom.xml')]

def sh(cmd, check=True, **kw):
    r = subprocess.run(cmd, capture_output=True, text=True, **kw)
    if check and r.returncode:
        sys.exit('FAILED: %s\n%s%s' % (' '.join(cmd), r.stdout[-4000:], r.stderr[-2000:]))
    return r

def local_repo():
    # asked outside the project: its pom needs the extension that is not installed yet
    r = sh(['mvn', '-B', '-q', 'help:evaluate', '-Dexpression=settings.localRepository', '-DforceStdout'],
           check=False, cwd=TGT)
    p = re.sub(r'\x1b\[[0-9;]*m', '', r.stdout).strip()
    return p if os.path.isdir(p) else os.path.expanduser('~/.m2/repository')

def path(repo, g, a, v, ext):
    return os.path.join(repo, *g.split('.'), a, v, '%s-%s.%s' % (a, v, ext))

COMPONENTS = '''<component-set><components><component>
<role>org.apache.maven.artifact.handler.ArtifactHandler</role><role-hint>aar</role-hint>
<implementation>org.apache.maven.artifact.handler.DefaultArtifactHandler</implementation>
<configuration><type>aar</type><extension>jar</extension><language>java</language>
<addedToClasspath>true</addedToClasspath></configuration></component></components></component-set>'''

def install_extension(repo):
    j = path(repo, 'local.build', 'aar-as-jar', '1.0', 'jar')
    os.makedirs(os.path.dirname(j), exist_ok=True)
    with zipfile.ZipFile(j, 'w') as z:
        z.writestr('META-INF/plexus/components.xml', COMPONENTS)
    with open(j[:-3] + 'pom', 'w') as f:
        f.write('<project><modelVersion>4.0.0</modelVersion><groupId>local.build</groupId>'
                '<artifactId>aar-as-jar</artifactId><version>1.0</version></project>')

def aar_to_jar(aar, jar):
    """classes.jar of the AAR, with any libs/*.jar merged in, written to jar."""
    out = io.BytesIO(); seen = set()
    with zipfile.ZipFile(aar) as z, zipfile.ZipFile(out, 'w', zipfile.ZIP_DEFLATED) as o:
        inner = [n for n in z.namelist() if n == 'classes.jar' or re.match(r'libs/[^/]+\.jar$', n)]
        for n in inner:
            with zipfile.ZipFile(io.BytesIO(z.read(n))) as c:
                for e in c.infolist():
                    if e.filename not in seen and not e.filename.endswith('/'):
                        seen.add(e.filename); o.writestr(e.filename, c.read(e.filename))
    with open(jar, 'wb') as f:
        f.write(out.getvalue())

MISSING = re.compile(r'([A-Za-z0-9_.\-]+):([A-Za-z0-9_.\-]+):jar:([A-Za-z0-9_.\-]+)')

def fetch_aars(repo, gavs):
    """Downloads the .aar of each (g, a, v); returns those that have none (really missing)."""
    d = os.path.join(TGT, 'fetch'); os.makedirs(d, exist_ok=True)
    gavs, missing = list(gavs), []
    while gavs:
        deps = ''.join('<dependency><groupId>%s</groupId><artifactId>%s</artifactId><version>%s</version>'
                       '<type>aar</type><exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId>'
                       '</exclusion></exclusions></dependency>' % gav for gav in gavs)
        with open(os.path.join(d, 'pom.xml'), 'w') as f:
            f.write('<project><modelVersion>4.0.0</modelVersion><groupId>local.build</groupId><artifactId>fetch</artifactId>'
                    '<version>1</version><dependencies>%s</dependencies></project>' % deps)
        r = sh(['mvn', '-B', '-q', '-f', os.path.join(d, 'pom.xml'), 'dependency:resolve'], check=False)
        if r.returncode == 0:
            break
        bad = set(re.findall(r'([\w.\-]+):([\w.\-]+):aar:([\w.\-]+)', r.stdout)) & set(gavs)
        if not bad:
            sys.exit('fetching AARs failed:\n' + r.stdout[-3000:])
        missing += sorted(bad); gavs = [x for x in gavs if x not in bad]
    return missing

def resolve_loop(repo):
    for _ in range(5):
        r = sh(MVN + ['dependency:list', '-DoutputAbsoluteArtifactFilename=true', '-DincludeScope=test',
                      '-DoutputFile=' + os.path.join(TGT, 'deps.txt')], check=False)
        if r.returncode == 0:
            return
        err = '\n'.join(re.split(r'could not be resolved:|Could not find artifact', l, 1)[-1]
                        for l in r.stdout.splitlines() if 'could not be resolved:' in l or 'Could not find artifact' in l)
        gavs = sorted(set(m.groups() for m in MISSING.finditer(err)))
        if not gavs:
            sys.exit('dependency resolution failed:\n' + r.stdout[-5000:])
        print('fetching %d AARs to make jars' % len(gavs))
        missing = fetch_aars(repo, gavs)
        if missing:
            sys.exit('not served as jar nor aar (manage their version in pom.xml): ' +
                     ', '.join(':'.join(x) for x in missing))
        for g, a, v in gavs:
            aar_to_jar(path(repo, g, a, v, 'aar'), path(repo, g, a, v, 'jar'))
    sys.exit('dependency resolution did not settle')

FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'

def deps_list():
    out = []
    for l in open(os.path.join(TGT, 'deps.txt')):
        m = re.match(r'\s+([^:\s]+):([^:]+):([^:]+):(?:[^:]+:)?([^:]+):(\w+):(/.*\.jar)', l)
        if m: out.append(m.groups())
    return out

_ATTRS = []
def framework_attrs():
    if not _ATTRS:
        out = sh(['aapt', 'dump', 'resources', FRAMEWORK]).stdout
        _ATTRS.append(set(re.findall(r'spec resource 0x\w+ android:attr/(\w+):', out)))
    return _ATTRS[0]

def fix_values(f):
    """aapt2-only syntax in AAR values that Debian's aapt (v1) rejects, and references to
    android: attributes newer than its framework-res.apk (API 29), which are dropped."""
    s = open(f, encoding='utf-8').read()
    s2 = re.sub(r'<id\s+name="([^"]+)"\s*(/>|>\s*</id>)', r'<item type="id" name="\1"/>', s)
    known = framework_attrs()
    s2 = re.sub(r'\s*<attr name="android:(\w+)"\s*/>', lambda m: m.group(0) if m.group(1) in known else '', s2)
    s2 = re.sub(r'\s*<item name="android:(\w+)"[^>]*>[^<]*</item>', lambda m: m.group(0) if m.group(1) in known else '', s2)
    if s2 != s:
        open(f, 'w', encoding='utf-8').write(s2)

def unpack_aar(aar, dest):
    """res/, AndroidManifest.xml and R.txt of an AAR into dest; returns (package, dest)."""
    stamp = os.path.join(dest, '.done')
    if not os.path.exists(stamp):
        shutil.rmtree(dest, ignore_errors=True); os.makedirs(dest)
        with zipfile.ZipFile(aar) as z:
            for n in z.namelist():
                if n.startswith('res/') or n in ('AndroidManifest.xml', 'R.txt'):
                    z.extract(n, dest)
                    if re.match(r'res/values[^/]*/.*\.xml$', n):
                        fix_values(os.path.join(dest, n))
        open(stamp, 'w').close()
    pkg = re.search(r'package="([^"]+)"', open(os.path.join(dest, 'AndroidManifest.xml')).read()).group(1)
    return pkg, dest

def write_r(pkg, symbols, only, gen):
    """R.java for pkg from aapt's R.txt symbols; only: names (type,name) to keep, or None for all."""
    by_type = {}
    for kind, typ, name, val in symbols:
        if only is None or (typ, name) in only:
            by_type.setdefault(typ, []).append((kind, name, val))
    d = os.path.join(gen, *pkg.split('.')); os.makedirs(d, exist_ok=True)
    with open(os.path.join(d, 'R.java'), 'w') as f:
        f.write('package %s;\n\npublic final class R {\n' % pkg)
        for typ in sorted(by_type):
            f.write('  public static final class %s {\n' % typ)
            for kind, name, val in by_type[typ]:
                if kind == 'int[]':
                    f.write('    public static final int[] %s = %s;\n' % (name, val))
                else:
                    f.write('    public static final int %s = %s;\n' % (name, val))
            f.write('  }\n')
        f.write('}\n')

def read_rtxt(path):
    syms = []
    for l in open(path):
        m = re.match(r'(int\[\]|int) (\w+) (\w+) (.*)$', l.strip())
        if m: syms.append(m.groups())
    return syms

def vkey(v):
    return [(0, int(x), '') if x.isdigit() else (1, 0, x) for x in re.split(r'[.-]', v)]

def check_versions():
    """Gradle takes the highest version asked for; Maven the nearest. Print where they differ."""
    out = os.path.join(TGT, 'tree.txt')
    sh(MVN + ['-q', 'org.apache.maven.plugins:maven-dependency-plugin:3.8.1:tree', '-Dverbose', '-DoutputFile=' + out])
    lower = {}
    for g, a, v, won in re.findall(r'([\w.\-]+):([\w.\-]+):\w+:([\w.\-]+):\w+ - omitted for conflict with ([\w.\-]+)\)', open(out).read()):
        if vkey(v) > vkey(won) and vkey(v) > vkey(lower.get((g, a), ('', won))[1]):
            lower[(g, a)] = (won, v)
    for (g, a), (won, v) in sorted(lower.items()):
        print('WARNING: %s:%s resolved to %s but %s is asked for: manage it in pom.xml' % (g, a, won, v))

def compile_resources():
    main = os.path.join(PROJ, 'src', 'main')
    gen = os.path.join(PROJ, 'target', 'generated-sources', 'r')
    shutil.rmtree(gen, ignore_errors=True); os.makedirs(gen)
    libs = []
    for g, a, t, v, scope, jar in deps_list():
        aar = jar[:-4] + '.aar'
        if os.path.exists(aar):
            libs.append(unpack_aar(aar, os.path.join(TGT, 'libs', '%s_%s_%s' % (g, a, v))))
    cmd = ['aapt', 'package', '-f', '--auto-add-overlay', '--no-version-vectors',
           '-M', os.path.join(main, 'AndroidManifest.xml'), '-I', FRAMEWORK,
           '-F', os.path.join(TGT, 'resources.ap_'), '-J', os.path.join(TGT, 'rgen'),
           '--output-text-symbols', TGT, '-S', os.path.join(main, 'res')]
    for pkg, d in libs:
        if os.path.isdir(os.path.join(d, 'res')):
            cmd += ['-S', os.path.join(d, 'res')]
    os.makedirs(os.path.join(TGT, 'rgen'), exist_ok=True)
    sh(cmd)
    syms = read_rtxt(os.path.join(TGT, 'R.txt'))
    app = re.search(r'package="([^"]+)"', open(os.path.join(main, 'AndroidManifest.xml')).read()).group(1)
    own = lambda p: os.path.exists(os.path.join(main, 'java', *p.split('.'), 'R.java'))  # hand-kept R.java wins
    done = {app}
    if not own(app): write_r(app, syms, None, gen)
    for pkg, d in libs:
        rt = os.path.join(d, 'R.txt')
        if pkg in done or own(pkg) or not os.path.exists(rt): continue
        done.add(pkg)
        write_r(pkg, syms, {(t, n) for k, t, n, v in read_rtxt(rt)}, gen)
    print('resources: %d AARs, %d R classes' % (len(libs), len(done)))

if __name__ == '__main__':
    os.makedirs(TGT, exist_ok=True)
    repo = local_repo()
    install_extension(repo)
    resolve_loop(repo)
    print('dependencies resolved')
    check_versions()
    for d in ('kapt-src', 'kept-src'):  # copies made by the pom; dropped so deleted sources do not linger
        shutil.rmtree(os.path.join(PROJ, 'target', d), ignore_errors=True)
    compile_resources()
