#!/usr/bin/env python3
# Builds the data that ships with the app from the readable sources in data/, with the standard
# library only. Called by build/prepare.sh as: python3 build/data.py <repo>/data <assetsDir>
# Writes into <assetsDir>:
#   PISUserDB.sqlite                     the visitor database (copied by the SDK into databases/)
#   coreengine.zip                       coreengine/db/PISSystemDB.sqlite
#   exhibit.zip                          exhibit/db/PISExhibitDB.sqlite, exhibit/pictures/…, exhibit/html/…
#   map.zip                              the map bundle of data/map/ (read by the VisioMove stand-in)
#   version.json                         {"dataVersion":{"coreengineVersion":n,"exhibitVersion":n,"mapVersion":n}}
#   BentonSans-{Book,Bold,Light,Black}.ttf  when absent: an empty font (no outlines), text falls back to the system font
# Archives list their directory entries (FileManager.extractZip creates one level per entry) and use
# fixed timestamps and a fixed order, so two builds give the same bytes.
import json
import os
import sqlite3
import struct
import sys
import tempfile
import zipfile
import zlib

STAMP = (2026, 1, 1, 0, 0, 0)


def build_db(sql_path, db_path):
    if os.path.exists(db_path):
        os.remove(db_path)
    con = sqlite3.connect(db_path)
    with open(sql_path, encoding="utf-8") as f:
        con.executescript(f.read())
    con.commit()
    con.execute("VACUUM")
    con.close()


def png(width, height, rgb):
    """A solid-colour RGB PNG."""
    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data) & 0xFFFFFFFF)
    row = b"\x00" + bytes(rgb) * width
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", width, height, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(row * height, 9)) + chunk(b"IEND", b""))


def font(family, style, weight):
    """A minimal TrueType font: glyphs .notdef and space, both without outlines."""
    records = [(1, family), (2, style), (4, family + " " + style), (6, family + "-" + style)]
    strings, recs = b"", b""
    for name_id, text in records:
        data = text.encode("utf-16-be")
        recs += struct.pack(">6H", 3, 1, 0x409, name_id, len(data), len(strings))
        strings += data
    # cmap format 4 (Windows Unicode BMP): U+0020 -> glyph 1, then the closing 0xFFFF segment
    sub = struct.pack(">7H", 4, 32, 0, 4, 4, 1, 0) + struct.pack(">2HH2H2h2H", 0x20, 0xFFFF, 0, 0x20, 0xFFFF, 1 - 0x20, 1, 0, 0)
    bold = weight >= 700
    tables = {
        b"OS/2": struct.pack(">HhHHH11h10s4I4s3H3h2H2I", 1, 500, weight, 5, 0, 650, 700, 0, 140, 650, 700, 0, 480, 50, 250, 0,
                             b"\x00" * 10, 1, 0, 0, 0, b"NONE", 0x20 if bold else 0x40, 0x20, 0x20, 800, -200, 90, 1000, 200, 1, 0),
        b"cmap": struct.pack(">HHHHI", 0, 1, 3, 1, 12) + sub,
        b"glyf": b"",
        b"head": struct.pack(">4I2H2q4h2H3h", 0x10000, 0x10000, 0, 0x5F0F3CF5, 0x000B, 1000, 3850070400, 3850070400, 0, -200, 1000, 800,
                             1 if bold else 0, 8, 2, 0, 0),
        b"hhea": struct.pack(">I3hH11hH", 0x10000, 800, -200, 90, 1000, 0, 0, 1000, 1, 0, 0, 0, 0, 0, 0, 0, 2),
        b"hmtx": struct.pack(">HhHh", 500, 0, 250, 0),
        b"loca": struct.pack(">3H", 0, 0, 0),
        b"maxp": struct.pack(">I14H", 0x10000, 2, 0, 0, 0, 0, 2, 0, 0, 0, 0, 0, 0, 0, 0),
        b"name": struct.pack(">3H", 0, len(records), 6 + 12 * len(records)) + recs + strings,
        b"post": struct.pack(">2I2h5I", 0x30000, 0, -100, 50, 0, 0, 0, 0, 0),
    }
    tags = sorted(tables)
    selector = len(tags).bit_length() - 1
    out = struct.pack(">I4H", 0x10000, len(tags), 16 << selector, selector, 16 * len(tags) - (16 << selector))
    offset, body, head_at = 12 + 16 * len(tags), b"", 0
    for tag in tags:
        data = tables[tag] + b"\x00" * (-len(tables[tag]) % 4)
        if tag == b"head":
            head_at = offset + len(body)
        out += struct.pack(">4s3I", tag, sum(struct.unpack(">%dI" % (len(data) // 4), data)) & 0xFFFFFFFF,
                           offset + len(body), len(tables[tag]))
        body += data
    out = bytearray(out + body)
    total = sum(struct.unpack(">%dI" % (len(out) // 4), bytes(out))) & 0xFFFFFFFF
    out[head_at + 8:head_at + 12] = struct.pack(">I", (0xB1B0AFBA - total) & 0xFFFFFFFF)
    return bytes(out)


def write_zip(path, entries):
    """entries: list of (name, bytes or None for a directory); parents are added as directory entries."""
    names = {}
    for name, data in entries:
        parts = name.rstrip("/").split("/")
        for i in range(1, len(parts)):
            names.setdefault("/".join(parts[:i]) + "/", None)
        names[name if data is not None else name.rstrip("/") + "/"] = data
    with zipfile.ZipFile(path, "w") as z:
        for name in sorted(names):
            data = names[name]
            info = zipfile.ZipInfo(name, STAMP)
            if data is None:
                info.external_attr = (0o40755 << 16) | 0x10
                z.writestr(info, b"")
            else:
                info.external_attr = 0o100644 << 16
                info.compress_type = zipfile.ZIP_DEFLATED
                z.writestr(info, data)


def read(path):
    with open(path, "rb") as f:
        return f.read()


def tree(root, prefix):
    """(prefix/relative path, bytes) for every file under root, directories included."""
    out = []
    for base, dirs, files in os.walk(root):
        dirs.sort()
        rel = os.path.relpath(base, root).replace(os.sep, "/")
        here = prefix if rel == "." else prefix + "/" + rel
        out.append((here + "/", None))
        for f in sorted(files):
            out.append((here + "/" + f, read(os.path.join(base, f))))
    return out


def main(data_dir, assets_dir):
    os.makedirs(assets_dir, exist_ok=True)
    with tempfile.TemporaryDirectory() as tmp:
        dbs = {}
        for name in ("PISUserDB", "PISSystemDB", "PISExhibitDB"):
            db = os.path.join(tmp, name + ".sqlite")
            build_db(os.path.join(data_dir, name + ".sql"), db)
            dbs[name] = read(db)

    with open(os.path.join(assets_dir, "PISUserDB.sqlite"), "wb") as f:
        f.write(dbs["PISUserDB"])

    write_zip(os.path.join(assets_dir, "coreengine.zip"),
              [("coreengine/db/", None), ("coreengine/db/PISSystemDB.sqlite", dbs["PISSystemDB"])])

    exhibit = [("exhibit/db/", None), ("exhibit/db/PISExhibitDB.sqlite", dbs["PISExhibitDB"]),
               ("exhibit/pictures/", None)]
    with open(os.path.join(data_dir, "exhibit", "pictures.txt"), encoding="utf-8") as f:
        for line in f:
            line = line.strip()
            if line and not line.startswith("#"):
                name, w, h, colour = line.split()
                rgb = (int(colour[0:2], 16), int(colour[2:4], 16), int(colour[4:6], 16))
                exhibit.append(("exhibit/pictures/" + name, png(int(w), int(h), rgb)))
    exhibit += tree(os.path.join(data_dir, "exhibit", "html"), "exhibit/html")
    write_zip(os.path.join(assets_dir, "exhibit.zip"), exhibit)

    write_zip(os.path.join(assets_dir, "map.zip"), tree(os.path.join(data_dir, "map"), "map"))

    # version.json: exactly the one key the SDK's reader accepts, integer values
    with open(os.path.join(data_dir, "version.json"), encoding="utf-8") as f:
        version = json.load(f)
    keys = ("coreengineVersion", "exhibitVersion", "mapVersion")
    if list(version) != ["dataVersion"] or sorted(version["dataVersion"]) != sorted(keys) \
            or not all(type(version["dataVersion"][k]) is int for k in keys):
        sys.exit("data/version.json must be {\"dataVersion\":{%s}} with integer values" % ", ".join(keys))
    with open(os.path.join(assets_dir, "version.json"), "w", encoding="utf-8") as f:
        json.dump(version, f, separators=(",", ":"))

    # the layouts' fonts, unless the real ones were put in src/main/assets
    for style, weight in (("Book", 400), ("Bold", 700), ("Light", 300), ("Black", 900)):
        path = os.path.join(assets_dir, "BentonSans-%s.ttf" % style)
        if not os.path.exists(path):
            with open(path, "wb") as f:
                f.write(font("BentonSans", style, weight))


if __name__ == "__main__":
    if len(sys.argv) != 3:
        sys.exit("usage: data.py <data dir> <assets dir>")
    main(sys.argv[1], sys.argv[2])
