#!/usr/bin/env python3
# Writes res/raw/third_party_license_metadata + third_party_licenses from the pom's compile dependencies
# and the licences their own POMs declare (parents followed).
import xml.etree.ElementTree as ET, os, re
NS={'m':'http://maven.apache.org/POM/4.0.0'}
M2=os.path.expanduser('~/.m2/repository')
root=ET.parse('/work/main/pom.xml').getroot()
props={p.tag.split('}')[1]:p.text for p in root.find('m:properties',NS) or []}
def val(t):
    return re.sub(r'\$\{([^}]+)\}', lambda m: props.get(m.group(1),m.group(0)), t or '')
def pom(g,a,v):
    p=os.path.join(M2,g.replace('.','/'),a,v,'%s-%s.pom'%(a,v))
    return ET.parse(p).getroot() if os.path.exists(p) else None
def lic(g,a,v,depth=0):
    r=pom(g,a,v)
    if r is None: return None,None
    name=r.findtext('m:name',None,NS)
    ls=[(l.findtext('m:name','',NS).strip(), l.findtext('m:url','',NS).strip()) for l in r.findall('m:licenses/m:license',NS)]
    if not ls and depth<4:
        par=r.find('m:parent',NS)
        if par is not None:
            _,ls=lic(par.findtext('m:groupId','',NS),par.findtext('m:artifactId','',NS),par.findtext('m:version','',NS),depth+1)
    return name,ls
entries=[]
for d in root.findall('m:dependencies/m:dependency',NS):
    if (d.findtext('m:scope','',NS) or 'compile') not in ('compile','runtime'): continue
    g,a,v=[val(d.findtext('m:'+k,'',NS)) for k in ('groupId','artifactId','version')]
    name,ls=lic(g,a,v)
    if not ls: continue
    title=(name or a).strip()
    if '${' in title: title=a
    text='%s:%s:%s\n\n'%(g,a,v)+'\n'.join('%s\n%s'%(n,u) for n,u in ls)
    entries.append((title+' ('+a+')',text))
entries.sort(key=lambda e:e[0].lower())
out=''; meta=[]
for t,txt in entries:
    b=txt.encode(); meta.append('%d:%d %s'%(len(out.encode()),len(b),t)); out+=txt
os.makedirs('/work/main/src/main/res/raw',exist_ok=True)
open('/work/main/src/main/res/raw/third_party_licenses','w').write(out)
open('/work/main/src/main/res/raw/third_party_license_metadata','w').write('\n'.join(meta)+'\n')
print(len(entries))
