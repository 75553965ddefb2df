#!/usr/bin/env python3
"""Android build step for Maven, run from pom.xml (generate-sources).

Unpacks the AARs that maven-dependency-plugin listed (target/aars-*.txt): their classes go to
target/classes (test-only AARs to target/test-classes). Their resources, made readable for
Debian's aapt v1, are compiled with the app's into target/micup-res.apk; each library package
gets its R from its own R.txt with the final ids. The app's R is the committed one, so aapt's is
left aside. Last, com/android/tools/test_config.properties tells Robolectric where it all is.

Usage: python3 build/android.py ANDROID_ALL_JAR
"""
import os
import re
import shutil
import subprocess
import sys
import zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
T = os.path.join(ROOT, 'target')
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
PACKAGE = 'nl.renvotix.micup'


def aar_list(name):
    path = os.path.join(T, name)
    text = open(path).read().strip() if os.path.exists(path) else ''
    return [p for p in text.split(os.pathsep) if p]


def unpack(aar, classes_dir):
    """Classes into classes_dir; res, R.txt and the manifest into target/aar/<name>."""
    out = os.path.join(T, 'aar', os.path.basename(aar)[:-4])
    shutil.rmtree(out, ignore_errors=True)
    with zipfile.ZipFile(aar) as z:
        for entry in z.namelist():
            if entry.startswith('res/') or entry in ('R.txt', 'AndroidManifest.xml'):
                z.extract(entry, out)
            elif entry == 'classes.jar' or (entry.startswith('libs/') and entry.endswith('.jar')):
                with z.open(entry) as jar, zipfile.ZipFile(jar) as classes:
                    for c in classes.namelist():
                        # Kotlin finds top-level functions (core-ktx, lifecycle) through .kotlin_module.
                        if c.endswith(('.class', '.kotlin_module')) and not c.endswith('module-info.class'):
                            classes.extract(c, classes_dir)
    if os.path.isdir(os.path.join(out, 'res')):
        fix_resources(os.path.join(out, 'res'))
    return out


def xml_files(res):
    for d in sorted(os.listdir(res)):
        for f in sorted(os.listdir(os.path.join(res, d))):
            if f.endswith('.xml'):
                yield d, os.path.join(res, d, f)


def fix_resources(res):
    """Rewrites what aapt v1 rejects into forms it reads (ANDROID-BUILD.md lists each)."""
    macros = {}
    for d, path in xml_files(res):
        if d.startswith('values'):
            text = open(path, encoding='utf-8').read()
            for name, value in re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', text):
                macros[name] = value
    for d, path in list(xml_files(res)):
        text = orig = open(path, encoding='utf-8').read()
        text = re.sub(r'@macro/(\w+)', lambda m: macros[m.group(1)], text)
        if d.startswith('values'):
            text = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', '', text)
            text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
            text = re.sub(r'<id name="([^"]+)">\s*</id>', r'<item type="id" name="\1"/>', text)
            text = re.sub(r'<attr format="[^"]*" (name="android:\w+")', r'<attr \1', text)
            text = re.sub(r'(<attr name="android:\w+")\s+format="[^"]*"', r'\1', text)
            text = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>', r'<item type="dimen" name="\1">\2</item>', text)
        else:
            text = text.replace('"@id/', '"@+id/')
        if text != orig:
            open(path, 'w', encoding='utf-8').write(text)
        if 'aapt:attr' in text:
            inline_aapt_attrs(d, path)


def inline_aapt_attrs(d, path):
    """Moves each <aapt:attr name="X"> child into a file of its own, referenced by attribute X."""
    text = open(path, encoding='utf-8').read()
    stem = os.path.basename(path)[:-4]
    ns = ' '.join(sorted(set(re.findall(r'xmlns:\w+="[^"]+"', text))))
    innermost = re.compile(r'<aapt:attr name="([^"]+)"\s*>((?:(?!<aapt:attr).)*?)</aapt:attr>', re.S)
    count = 0
    while True:
        m = innermost.search(text)
        if not m:
            break
        name = '%s__%d' % (stem, count)
        count += 1
        body = re.sub(r'^<([\w:-]+)', lambda t: '<%s %s' % (t.group(1), ns), m.group(2).strip(), count=1)
        open(os.path.join(os.path.dirname(path), name + '.xml'), 'w', encoding='utf-8').write(
            '<?xml version="1.0" encoding="utf-8"?>\n' + body + '\n')
        # The attribute goes on the innermost element still open where the aapt:attr stood.
        stack = []
        for tag in re.finditer(r'<(/?)[\w:.-]+[^>]*?(/?)>', text[:m.start()]):
            if tag.group(1):
                stack.pop()
            elif not tag.group(2):
                stack.append(tag.end() - 1)
        close = stack[-1]
        text = (text[:close] + ' %s="@%s/%s"' % (m.group(1), d.split('-')[0], name)
                + text[close:m.start()] + text[m.end():])
    open(path, 'w', encoding='utf-8').write(text)


def framework_names():
    out = subprocess.run(['aapt', 'dump', 'resources', FRAMEWORK], capture_output=True, text=True).stdout
    return set(re.findall(r'spec resource 0x0\w+ android:(\w+/\w+):', out))


def android_ids(jar, rtype):
    out = subprocess.run(['javap', '-constants', '-classpath', jar, 'android.R$' + rtype],
                         capture_output=True, text=True).stdout
    return {n: int(v) for n, v in re.findall(r'int (\w+) = (-?\d+);', out)}


def newer_framework(res_dirs, jar):
    """A tiny package 'android' declaring the framework names newer than framework-res (API 29)."""
    used = set()
    for res in res_dirs:
        for d, path in xml_files(res):
            text = open(path, encoding='utf-8').read()
            used.update('attr/' + n for n in re.findall(r'(?<![@?\w])android:(\w+)', text))
            for kind, rtype, n in re.findall(r'([@?])android:(?:(\w+)/)?(\w+)', text):
                used.add('%s/%s' % (rtype or 'attr', n))
    missing = sorted(used - framework_names())
    ids, values, public = {}, [], []
    for item in missing:
        rtype, n = item.split('/')
        if rtype not in ids:
            ids[rtype] = android_ids(jar, rtype)
        if n not in ids[rtype]:
            continue
        public.append('<public type="%s" name="%s" id="0x%08x"/>' % (rtype, n, ids[rtype][n]))
        if rtype == 'attr':
            values.append('<attr name="%s" format="reference|string|integer|boolean|color|float|dimension|fraction"/>' % n)
        elif rtype == 'color':
            values.append('<color name="%s">#ff000000</color>' % n)
        elif rtype == 'dimen':
            values.append('<dimen name="%s">0dp</dimen>' % n)
        else:
            values.append('<item type="%s" name="%s">@null</item>' % (rtype, n))
    base = os.path.join(T, 'android-extra')
    shutil.rmtree(base, ignore_errors=True)
    os.makedirs(os.path.join(base, 'res', 'values'))
    open(os.path.join(base, 'AndroidManifest.xml'), 'w').write('<manifest package="android"/>\n')
    for name, lines in (('values.xml', values), ('public.xml', public)):
        open(os.path.join(base, 'res', 'values', name), 'w').write(
            '<resources>\n%s\n</resources>\n' % '\n'.join(lines))
    apk = os.path.join(base, 'android-extra.apk')
    run(['aapt', 'package', '-f', '-x', '-M', os.path.join(base, 'AndroidManifest.xml'),
         '-S', os.path.join(base, 'res'), '-F', apk])
    return apk


def run(cmd):
    result = subprocess.run(cmd, capture_output=True, text=True)
    if result.returncode != 0:
        sys.exit('%s\n%s%s' % (' '.join(cmd[:2]), result.stdout, result.stderr))


def read_symbols(path):
    symbols = {}
    for line in open(path):
        kind, rtype, name, value = line.rstrip('\n').split(' ', 3)
        symbols[(rtype, name)] = (kind, value)
    return symbols


def write_library_r(libs, final):
    out = os.path.join(T, 'generated-sources', 'r')
    shutil.rmtree(out, ignore_errors=True)
    by_package = {}
    for lib in libs:
        rtxt = os.path.join(lib, 'R.txt')
        if not os.path.exists(rtxt) or os.path.getsize(rtxt) == 0:
            continue
        manifest = open(os.path.join(lib, 'AndroidManifest.xml'), encoding='utf-8').read()
        package = re.search(r'package="([^"]+)"', manifest).group(1)
        by_package.setdefault(package, set()).update(read_symbols(rtxt))
    for package, keys in by_package.items():
        types = {}
        for rtype, name in sorted(keys):
            if (rtype, name) in final:
                kind, value = final[(rtype, name)]
                types.setdefault(rtype, []).append('        public static %s %s = %s;' % (kind, name, value))
        src = ['package %s;' % package, '', 'public final class R {']
        for rtype, fields in types.items():
            src += ['    public static final class %s {' % rtype] + fields + ['    }']
        src.append('}')
        folder = os.path.join(out, *package.split('.'))
        os.makedirs(folder, exist_ok=True)
        open(os.path.join(folder, 'R.java'), 'w').write('\n'.join(src) + '\n')


def main():
    jar = sys.argv[1]
    classes = os.path.join(T, 'classes')
    test_classes = os.path.join(T, 'test-classes')
    main_aars = aar_list('aars-main.txt')
    libs = [unpack(a, classes) for a in main_aars]
    for a in aar_list('aars-test.txt'):
        if a not in main_aars:
            unpack(a, test_classes)

    app_res = os.path.join(ROOT, 'src', 'main', 'res')
    lib_res = [os.path.join(l, 'res') for l in libs if os.path.isdir(os.path.join(l, 'res'))]
    extra = newer_framework([app_res] + lib_res, jar)
    apk = os.path.join(T, 'micup-res.apk')
    symbols = os.path.join(T, 'aapt')
    shutil.rmtree(symbols, ignore_errors=True)
    os.makedirs(symbols)
    # foregroundServiceType="microphone" is newer than aapt's framework (API 29) and is no attribute
    # it can be told of; Robolectric reads the manifest itself, so aapt gets it without that one.
    manifest = os.path.join(ROOT, 'src', 'main', 'AndroidManifest.xml')
    text = re.sub(r'\s*android:foregroundServiceType="[^"]*"', '', open(manifest, encoding='utf-8').read())
    open(os.path.join(symbols, 'AndroidManifest.xml'), 'w', encoding='utf-8').write(text)
    cmd = ['aapt', 'package', '-f', '--auto-add-overlay', '--no-version-vectors',
           '--min-sdk-version', '26', '--target-sdk-version', '34',
           '-M', os.path.join(symbols, 'AndroidManifest.xml'),
           '-I', FRAMEWORK, '-I', extra, '-F', apk, '-J', symbols, '--output-text-symbols', symbols]
    for res in [app_res] + lib_res:
        cmd += ['-S', res]
    run(cmd)
    write_library_r(libs, read_symbols(os.path.join(symbols, 'R.txt')))

    config = os.path.join(test_classes, 'com', 'android', 'tools')
    os.makedirs(config, exist_ok=True)
    open(os.path.join(config, 'test_config.properties'), 'w').write(
        'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=%s\n' % (
            apk, manifest, PACKAGE))


if __name__ == '__main__':
    main()
