"""Copies each unpacked AAR's res folder into OUT/<aar>/ with the rewrites that Debian's aapt v1 needs:
<id name="x"/> becomes <item type="id" name="x"/>, format="..." goes from <attr name="android:...">, and
OUT/zz-ids/values/generated_ids.xml declares every @+id/ that the app's and the AARs' resources use.
Usage: fixres.py AARDIR APPRES OUT"""
import os, re, shutil, sys

aars, app_res, out = sys.argv[1:4]
shutil.rmtree(out, ignore_errors=True)
ids = set()
ID_USE = re.compile(r'@\+id/([A-Za-z0-9_.]+)')


def scan_ids(path):
    with open(path, encoding="utf-8", errors="replace") as f:
        ids.update(ID_USE.findall(f.read()))


for name in sorted(os.listdir(aars)):
    res = os.path.join(aars, name, "res")
    if not os.path.isdir(res):
        continue
    for root, _, files in os.walk(res):
        rel = os.path.relpath(root, res)
        dest = os.path.join(out, name, rel)
        os.makedirs(dest, exist_ok=True)
        for fn in files:
            src = os.path.join(root, fn)
            if fn.endswith(".xml"):
                scan_ids(src)
            if rel.startswith("values") and fn.endswith(".xml"):
                with open(src, encoding="utf-8") as f:
                    text = f.read()
                text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
                text = re.sub(r'<attr\s[^>]*name="android:[^"]*"[^>]*>',
                              lambda m: re.sub(r'\s+format="[^"]*"', '', m.group(0)), text)
                with open(os.path.join(dest, fn), "w", encoding="utf-8") as f:
                    f.write(text)
            else:
                shutil.copy(src, os.path.join(dest, fn))

for root, _, files in os.walk(app_res):
    for fn in files:
        if fn.endswith(".xml"):
            scan_ids(os.path.join(root, fn))

os.makedirs(os.path.join(out, "zz-ids", "values"))
with open(os.path.join(out, "zz-ids", "values", "generated_ids.xml"), "w", encoding="utf-8") as f:
    f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for i in sorted(ids):
        f.write('    <item type="id" name="%s"/>\n' % i)
    f.write('</resources>\n')
