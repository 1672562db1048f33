#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml (and ids.xml) pinning every defined resource that the code's
id classes give a number. Run from anywhere after adding resources."""
import os, re, glob, collections
ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
J = ROOT + '/src/main/java/'
RES = ROOT + '/src/main/res/'
CLASSES = [  # (file, type); earlier wins on conflict
    ('us/evveno/android/frac/base/ViewIds.java', 'id'), ('us/evveno/android/common/ViewIds.java', 'id'),
    ('us/evveno/android/frac/base/StringIds.java', 'string'), ('us/evveno/android/common/StringResources.java', 'string'),
    ('us/evveno/android/common/ColorIds.java', 'color'), ('us/evveno/android/common/ArrayIds.java', 'array'),
    ('us/evveno/android/frac/base/MenuIds.java', 'menu'), ('us/evveno/android/common/OptionIds.java', 'menu'),
    ('us/evveno/android/frac/base/KeyboardResourceIds.java', 'xml'), ('us/evveno/android/common/IntegerResources.java', 'integer'),
    ('us/evveno/android/frac/base/R$raw.java', 'raw'),
]
ids = collections.defaultdict(dict)
for f, t in CLASSES:
    src = open(J + f).read()
    for name, val in re.findall(r'(?:static\s+final\s+int\s+|^\s*)(\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+)\s*;', src, re.M):
        v = int(val, 0)
        if name in ids[t] and ids[t][name] != v:
            print('conflict', t, name, hex(ids[t][name]), hex(v), f)
            continue
        ids[t].setdefault(name, v)
defined = collections.defaultdict(set)
tag2type = {'string': 'string', 'color': 'color', 'string-array': 'array', 'array': 'array', 'integer-array': 'array',
            'integer': 'integer', 'dimen': 'dimen', 'bool': 'bool', 'style': 'style', 'attr': 'attr'}
used_ids = set()
for path in glob.glob(RES + '*/*'):
    d = os.path.basename(os.path.dirname(path)).split('-')[0]
    name = os.path.splitext(os.path.basename(path))[0]
    if d == 'values':
        if path.endswith('/public.xml') or path.endswith('/ids_pinned.xml'):
            continue
        s = open(path).read()
        for tag, n in re.findall(r'<(string|color|string-array|array|integer-array|integer|dimen|bool|style|attr)\s+name="([^"]+)"', s):
            defined[tag2type[tag]].add(n)
        for n in re.findall(r'<item\s+(?:type="id"\s+name="([^"]+)"|name="([^"]+)"\s+type="id")', s):
            defined['id'].add(n[0] or n[1])
    else:
        defined[d].add(name)
        if path.endswith('.xml'):
            used_ids.update(re.findall(r'@\+?id/(\w+)', open(path).read()))
out = ['<?xml version="1.0" encoding="utf-8"?>', '<!-- Generated: pins the ids that the code\'s id classes hold. -->', '<resources>']
idl = ['<?xml version="1.0" encoding="utf-8"?>', '<!-- Ids that public.xml pins, declared for aapt. -->', '<resources>']
for t in sorted(ids):
    names = set(defined[t])
    if t == 'id':
        names |= used_ids
    for n in sorted(names, key=lambda n: ids[t].get(n, 0)):
        if n in ids[t]:
            out.append('    <public type="%s" name="%s" id="0x%08x" />' % (t, n, ids[t][n]))
            if t == 'id' and n not in defined['id']:
                idl.append('    <item type="id" name="%s" />' % n)
out.append('</resources>')
idl.append('</resources>')
open(RES + 'values/public.xml', 'w').write('\n'.join(out) + '\n')
open(RES + 'values/ids_pinned.xml', 'w').write('\n'.join(idl) + '\n')
