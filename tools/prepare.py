#!/usr/bin/env python3
"""Build step run by Maven in generate-sources.

Puts the classes of every AAR dependency on the class path (compile-scope AARs into
target/classes, test-only ones into target/test-classes), makes R for the app and for every AAR
package with aapt, and writes the test_config.properties that points Robolectric at the
resources and the manifest.
"""
import os, re, shutil, subprocess, sys, zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.join(ROOT, 'target')
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
PACKAGE = 'me.welvelor.hummingbird'
# Packages of the app's own code that read R without an import get their R too.
OWN_PACKAGES = ['me.welvelor.hekrsdk']


def unpack(aar, classes_dir):
    """Unzips an AAR once; copies its jars' classes into classes_dir. Returns (res dir, package)."""
    name = os.path.basename(aar)[:-4]
    out = os.path.join(TARGET, 'aar-unpacked', name)
    if not os.path.isdir(out):
        with zipfile.ZipFile(aar) as z:
            z.extractall(out)
        jars = [os.path.join(out, 'classes.jar')]
        libs = os.path.join(out, 'libs')
        if os.path.isdir(libs):
            jars += [os.path.join(libs, j) for j in os.listdir(libs) if j.endswith('.jar')]
        for jar in jars:
            if os.path.isfile(jar):
                with zipfile.ZipFile(jar) as z:
                    for entry in z.namelist():
                        if entry.endswith('.class') and not entry.startswith('META-INF/'):
                            z.extract(entry, classes_dir)
    with open(os.path.join(out, 'AndroidManifest.xml'), encoding='utf-8') as f:
        package = re.search(r'package="([^"]+)"', f.read()).group(1)
    res = os.path.join(out, 'res')
    has_res = os.path.isdir(res) and any(os.listdir(res))
    return (res if has_res else None), package


def main():
    main_dir = os.path.join(TARGET, 'aar', 'main')
    test_dir = os.path.join(TARGET, 'aar', 'test')
    main_aars = sorted(os.listdir(main_dir)) if os.path.isdir(main_dir) else []
    test_aars = [a for a in sorted(os.listdir(test_dir)) if a not in main_aars] if os.path.isdir(test_dir) else []
    res_dirs, packages = [], []
    for aar in main_aars:
        res, package = unpack(os.path.join(main_dir, aar), os.path.join(TARGET, 'classes'))
        if res:
            res_dirs.append(res)
            packages.append(package)
    for aar in test_aars:
        unpack(os.path.join(test_dir, aar), os.path.join(TARGET, 'test-classes'))

    gen = os.path.join(TARGET, 'generated-sources', 'r')
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    manifest = os.path.join(ROOT, 'src', 'main', 'AndroidManifest.xml')
    apk = os.path.join(TARGET, 'app.ap_')
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', manifest,
           '-S', os.path.join(ROOT, 'src', 'main', 'res')]
    for res in res_dirs:
        cmd += ['-S', res]
    cmd += ['-I', FRAMEWORK, '-J', gen, '-F', apk,
            '--extra-packages', ':'.join(sorted(set(packages + OWN_PACKAGES)))]
    if subprocess.call(cmd) != 0:
        sys.exit('aapt failed')

    config = os.path.join(TARGET, 'test-classes', 'com', 'android', 'tools')
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, 'test_config.properties'), 'w') as f:
        f.write('android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=%s\n'
                % (apk, manifest, PACKAGE))


if __name__ == '__main__':
    main()
