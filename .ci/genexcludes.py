#!/usr/bin/env python3
"""Regenerates the compiler excludes of pom.xml so that the build compiles exactly the closure of its
entry files: every file Maven compiles now (less the roots named with --new-root), plus the entry
files given as arguments, plus what the tests use; moves the other copies of classes that stand in
several roots to src/other/java. Run from the root: python3 .ci/genexcludes.py [--dry]
  [--new-root NNN_x/src/main/java ...] [entry.java ...]
"""
import os, re, subprocess, sys, tempfile
args = sys.argv[1:]
dry = '--dry' in args
args = [a for a in args if a != '--dry']
addroots = []
newroots = []
while '--new-root' in args:
    i = args.index('--new-root'); newroots.append(args[i+1]); del args[i:i+2]
while '--add-root' in args:
    i = args.index('--add-root'); addroots.append(args[i+1]); del args[i:i+2]
extra = args
pom = open('pom.xml').read()
roots = ['stubs/src/main/java'] + re.findall(r'<source>([^<]+)</source>', pom)
for r in addroots:
    if r not in roots: roots.append(r)
excl_block = re.search(r'(<excludes>)(.*?)(</excludes>)', pom, re.S)
excl = re.findall(r'<exclude>([^<]+)</exclude>', excl_block.group(2))
def ant(p):
    r = ''; i = 0
    while i < len(p):
        if p.startswith('**/', i): r += '(?:.*/)?'; i += 3
        elif p.startswith('**', i): r += '.*'; i += 2
        elif p[i] == '*': r += '[^/]*'; i += 1
        elif p[i] == '?': r += '[^/]'; i += 1
        else: r += re.escape(p[i]); i += 1
    return re.compile(r + '$')
exre = [ant(p) for p in excl]
def files(root):
    out = []
    for d, _, fs in os.walk(root):
        for f in fs:
            if f.endswith('.java'): out.append(os.path.relpath(os.path.join(d, f), root))
    return out
allf = {r: files(r) for r in roots}
split = re.compile(r'.*\.[0-9]+\.java$')
entries = [os.path.join(r, f) for r in roots if r not in newroots for f in allf[r]
           if not split.match(f) and not any(x.match(f) for x in exre)]
entries += extra
tests = [os.path.join(d, f) for d, _, fs in os.walk('src/test/java') for f in fs if f.endswith('.java')]
out = tempfile.mkdtemp()
subprocess.run(['mvn', '-B', '-ntp', '-q', 'dependency:build-classpath', '-Dmdep.outputFile=' + out + '/cp',
                '-Dmdep.includeScope=test'], capture_output=True, text=True)
cp = open(out + '/cp').read().strip()
with open(out + '/files', 'w') as fh: fh.write('\n'.join(sorted(set(entries + tests))))
allroots = roots + sorted(d + '/src/main/java' for d in os.listdir('.') if re.match(r'\d{3}_', d)
                          and os.path.isdir(d + '/src/main/java') and d + '/src/main/java' not in roots)
# the protobuf messages that the build generates (run a build first)
allroots += [g for g in ('target/generated-sources/protobuf/java', 'target/generated-sources/protobuf/grpc-java') if os.path.isdir(g)]
r = subprocess.run(['javac', '-J-Xmx6g', '-nowarn', '-Xmaxerrs', '100000', '-encoding', 'UTF-8', '-source', '17', '-target', '17', '--add-exports', 'java.desktop/com.sun.java.swing.plaf.motif=ALL-UNNAMED',
                    '--patch-module', 'java.rmi=target/patch/java.rmi', '--add-exports', 'java.rmi/java.rmi.activation=ALL-UNNAMED',
                    '-proc:none', '-implicit:class', '-d', out + '/c', '-cp', cp, '-sourcepath', ':'.join(allroots),
                    '-verbose', '@' + out + '/files'], capture_output=True, text=True)
log = r.stdout + r.stderr
errs = re.findall(r'^(\S+\.java):\d+: error:', log, re.M)
closure = set()
for m in re.finditer(r'\[parsing started \S+?\[(?:(\S+?):)?(\S+?)\]\]', log):
    closure.add(os.path.relpath(m.group(2)) if not m.group(1) else os.path.normpath(os.path.join(m.group(1), m.group(2))))
closure = {c for c in closure if not c.startswith('src/test/')}
print('closure %d files, %d errors' % (len(closure), len(errs)), file=sys.stderr)
if errs:
    print('\n'.join(sorted(set(errs))[:50]), file=sys.stderr)
# roots needed
need = []
for c in sorted(closure):
    m = re.match(r'(\d{3}_[^/]+/src/main/java|stubs/src/main/java)/', c)
    if m and m.group(1) not in roots and m.group(1) not in need: need.append(m.group(1))
broots = roots + need
rel = {}
for rt in broots:
    for f in (allf.get(rt) or files(rt)):
        rel.setdefault(f, []).append((rt, os.path.join(rt, f) in closure))
dups = [(f, v) for f, v in rel.items() if sum(1 for _, inc in v if inc) > 1]
for f, v in dups: print('DUPLICATE in closure:', f, v, file=sys.stderr)
moves = []
for f, v in rel.items():
    if len(v) > 1 and any(inc for _, inc in v):
        for rt, inc in v:
            if rt == 'stubs/src/main/java' and len(v) > 1:
                print('STUB shadows a part copy:', f, v, file=sys.stderr)
            if not inc:
                moves.append((rt, f))
for rt, f in sorted(moves):
    print('OTHER COPY -> src/other:', rt, f, file=sys.stderr)
    if not dry:
        dst = rt.replace('/src/main/java', '/src/other/java') + '/' + f
        os.makedirs(os.path.dirname(dst), exist_ok=True)
        subprocess.run(['git', 'mv', rt + '/' + f, dst], check=True)
        rel[f] = [(r2, i2) for r2, i2 in rel[f] if r2 != rt]
bydir = {}
for f, v in rel.items(): bydir.setdefault(os.path.dirname(f), []).append((f, v))
pats = []
for d in sorted(bydir):
    fs = bydir[d]
    if split.match(fs[0][0]) and len(fs) == 1: continue
    if not any(inc for f, v in fs for _, inc in v):
        pats.append(d + '/*.java')
    else:
        for f, v in sorted(fs):
            if split.match(f): continue
            if not any(inc for _, inc in v): pats.append(f)
if dry:
    print('\n'.join('ROOT ' + n for n in need)); print('%d excludes' % len(pats)); sys.exit(0)
body = ('\n            <!-- pieces of split classes: their members stand in A.java -->\n'
        '            <exclude>**/*.?.java</exclude>\n            <exclude>**/*.??.java</exclude>\n'
        '            <!-- generated by .ci/genexcludes.py: every file of a source root outside the closure of\n'
        '                 the programs, hosted classes and tests in the build -->\n'
        + ''.join('            <exclude>%s</exclude>\n' % p for p in pats) + '          ')
pom = pom[:excl_block.start(2)] + body + pom[excl_block.end(2):]
if need:
    i = pom.index('<!-- end sources: desktop -->')
    pom = pom[:i] + ''.join('<source>%s</source>\n                ' % n for n in need) + pom[i:]
open('pom.xml', 'w').write(pom)
print('roots added: %s; %d excludes' % (need, len(pats)), file=sys.stderr)
