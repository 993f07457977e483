#!/usr/bin/env python3
# Makes the bundled song database from its catalogue: runs CATALOGUE.sql into a new SQLite file and
# splits that file into OUT/defaultdb/konebox_db.db.part1 .. .part74 (the parts DBCopy joins in order).
# usage: make-defaultdb.py CATALOGUE.sql OUT_ASSETS_DIR
import os, sqlite3, sys, tempfile

PARTS = 74
catalogue, out = sys.argv[1], os.path.join(sys.argv[2], "defaultdb")
os.makedirs(out, exist_ok=True)
with tempfile.TemporaryDirectory() as tmp:
    db = os.path.join(tmp, "konebox_db.db")
    con = sqlite3.connect(db)
    with open(catalogue, encoding="utf-8") as f:
        con.executescript(f.read())
    con.commit()
    con.execute("VACUUM")
    con.close()
    data = open(db, "rb").read()
size = -(-len(data) // PARTS)  # every part non-empty
for i in range(PARTS):
    with open(os.path.join(out, "konebox_db.db.part%d" % (i + 1)), "wb") as f:
        f.write(data[i * size:(i + 1) * size])
