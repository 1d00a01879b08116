#!/usr/bin/env python3
"""Writes the stage data that GameConfig reads into src/main/resources/stage/.

s<m>.dat   (GameConfig.loadStage): byte section count, then int sky, ground and foreground
           colours and int boss kind (0 for none).
s<m>_1.dat (GameConfig.loadAreaStep): unsigned byte columns, unsigned byte rows, the 16 px tiles
           row by row (0 air, 1 solid); then the trigger layer (signed byte count, here 0), the
           actor layer and the item layer as GameScreen.loadTriggerLayer, loadActorLayer and
           loadItemLayer read them. Entries are in x order, positions in world pixels.
"""
import os
import struct

OUT = os.path.join(os.path.dirname(__file__), "..", "src", "main", "resources", "stage")
COLS, ROWS = 48, 15
LOOKS = [(0x88C8F8, 0x8C6A3C, 0x5A4226, 1), (0xF8D890, 0xC8A060, 0x806030, 2),
         (0x304870, 0x506070, 0x303840, 3), (0xA0D8E8, 0x60A040, 0x386020, 0),
         (0x602818, 0x503830, 0x2C1C18, 4)]

os.makedirs(OUT, exist_ok=True)
for m in range(1, 6):
    with open(os.path.join(OUT, "s%d.dat" % m), "wb") as f:
        f.write(struct.pack(">b4i", 1, *LOOKS[m - 1]))
    tiles = [[1 if r >= 13 or (r == 12 and 10 + 2 * m <= c < 14 + 2 * m) else 0
              for c in range(COLS)] for r in range(ROWS)]
    # actor: kind (0 prisoner, 1 gunner, 2 runner, 3 thrower), item left by a prisoner, x
    actors = [(1, 0, 260), (0, 3 + m, 380), (2, 0, 470), (3, 0, 600)]
    # item: DigitSprite type (10 and up score, 0 power), x
    items = [(10 + m, 200), (0, 520)]
    data = struct.pack(">BB", COLS, ROWS) + bytes(v for row in tiles for v in row)
    data += struct.pack(">b", 0)
    data += struct.pack(">B", len(actors))
    for kind, item, x in actors:
        # name length 0, kind, item, spawn-later flag 0, group 0, x, y, delay 0
        data += struct.pack(">BBBBBhhh", 0, kind, item, 0, 0, x, 150, 0)
    data += struct.pack(">B", len(items))
    for kind, x in items:
        data += struct.pack(">Bhh", kind, x, 150)
    with open(os.path.join(OUT, "s%d_1.dat" % m), "wb") as f:
        f.write(data)
