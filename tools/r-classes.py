"""Writes R classes from aapt's R.txt: one full class for each app package, and one for each
library package with only the symbols that the library's own R.txt lists, at the final ids."""
import os, sys

def read(path):
    out = []
    for line in open(path):
        parts = line.split(None, 3)
        if len(parts) == 4:
            out.append(tuple(parts))
    return out

def write(gen, package, rows):
    types = {}
    for kind, typ, name, value in rows:
        types.setdefault(typ, []).append((kind, name, value))
    d = os.path.join(gen, *package.split("."))
    os.makedirs(d, exist_ok=True)
    with open(os.path.join(d, "R.java"), "w") as f:
        f.write("package %s;\n\npublic final class R {\n" % package)
        for typ in sorted(types):
            f.write("  public static final class %s {\n" % typ)
            for kind, name, value in types[typ]:
                if kind == "int[]":
                    f.write("    public static final int[] %s = %s;\n" % (name, value.strip()))
                else:
                    f.write("    public static final int %s = %s;\n" % (name, value.strip()))
            f.write("  }\n")
        f.write("}\n")

# The code also reads resource ids through hand-made holder classes in package unnamed, one a type
HOLDERS = {"id": ["IdRes", "IdRes2", "IdResources"], "layout": ["LayoutRes2", "LayoutResources"],
           "drawable": ["ImageResources", "Drawables"], "style": ["StyleRes", "StyleResources", "Styles"],
           "color": ["ColorRes", "ColorResources"], "dimen": ["Dimens"], "string": ["AppStringResourceIds", "Strings"]}

def write_holders(gen, rows):
    d = os.path.join(gen, "unnamed")
    for typ, names in HOLDERS.items():
        for name in names:
            with open(os.path.join(d, name + ".java"), "w") as f:
                f.write("package unnamed;\n\npublic final class %s {\n" % name)
                for kind, t, n, value in rows:
                    if t == typ and kind == "int":
                        f.write("  public static final int %s = %s;\n" % (n, value.strip()))
                f.write("}\n")

symbols, libraries, gen = sys.argv[1:4]
final = read(symbols)
ids = {(t, n): (k, v) for k, t, n, v in final}
for package in sys.argv[4:]:
    write(gen, package, final)
write_holders(gen, final)
seen = set(sys.argv[4:])
for line in open(libraries):
    package, rtxt = line.split()
    if package in seen or not os.path.exists(rtxt):
        continue
    seen.add(package)
    rows = []
    for k, t, n, v in read(rtxt):
        if (t, n) in ids:
            rows.append((ids[(t, n)][0], t, n, ids[(t, n)][1]))
    write(gen, package, rows)
