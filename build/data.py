#!/usr/bin/env python3
# Builds the data that ships with the app from the readable sources in data/, with the standard
# library only. Called by build/prepare.sh as: python3 build/data.py <repo>/data <assetsDir>
# Writes into <assetsDir>:
#   PISUserDB.sqlite                     the visitor database (copied by the SDK into databases/)
#   coreengine.zip                       coreengine/db/PISSystemDB.sqlite
#   exhibit.zip                          exhibit/db/PISExhibitDB.sqlite, exhibit/pictures/…, exhibit/html/…
#   map.zip                              the map bundle of data/map/ (read by the VisioMove stand-in)
#   version.json                         {"dataVersion":{"coreengineVersion":n,"exhibitVersion":n,"mapVersion":n}}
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


if __name__ == "__main__":
    if len(sys.argv) != 3:
        sys.exit("usage: data.py <data dir> <assets dir>")
    main(sys.argv[1], sys.argv[2])
