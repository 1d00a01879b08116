#!/usr/bin/env python3
"""Writes the blank placeholder resources under src/main/resources.

Images are transparent one-colour indexed PNGs (GameGraphics rewrites their PLTE chunk for the
recoloured sprite variants), sounds are silent, data files hold the plainest content their
readers accept. Sizes follow the drawing code; see the comments at each table.
Run from the project root: python3 tools/make_resources.py
"""
import math
import os
import struct
import zlib

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources')


def write(path, data):
    path = os.path.join(OUT, path.lstrip('/'))
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, 'wb') as f:
        f.write(data)


def chunk(tag, body):
    return struct.pack('>I', len(body)) + tag + body + struct.pack('>I', zlib.crc32(tag + body))


def png(w, h):
    # 1-bit indexed, one black palette entry made fully transparent by tRNS
    rows = b''.join(b'\0' + bytes((w + 7) // 8) for _ in range(h))
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 1, 3, 0, 0, 0))
            + chunk(b'PLTE', b'\0\0\0') + chunk(b'tRNS', b'\0')
            + chunk(b'IDAT', zlib.compress(rows, 9)) + chunk(b'IEND', b''))


def wav():
    # 0.05 s of 8 kHz 8-bit mono silence (8-bit PCM silence is 0x80)
    data = b'\x80' * 400
    fmt = struct.pack('<HHIIHH', 1, 1, 8000, 8000, 1, 8)
    return (b'RIFF' + struct.pack('<I', 36 + len(data)) + b'WAVE' + b'fmt ' + struct.pack('<I', 16) + fmt
            + b'data' + struct.pack('<I', len(data)) + data)


def mid():
    # format 0, one track holding only its end, one quarter note (96 ticks) after the start
    track = b'\x60\xff\x2f\x00'
    return b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96) + b'MTrk' + struct.pack('>I', len(track)) + track


# GameGraphics.hudImageNames: "/<name>.png" (names "", "cur", "6", "g0"-"g2", "softkey_e6" and "pause"
# are never loaded, so they get no file)
HUD = {
    'wipe': (192, 24),      # 8 columns of 24x24 tiles (the wipe transition)
    'ms': (160, 32),        # drawn whole on the results panel
    'title': (640, 360),    # loaded with the title screen, full screen
    'cr': (200, 20),        # drawn whole in the bottom-right corner
    'ginfo': (648, 176),    # DigitSprite.digitFrames (up to 478x118) and two x2-scaled HUD regions
    'num1': (140, 28),      # 14 cells x 2 rows
    'num2': (160, 20),      # 10 cells
    'sk': (60, 288),        # 2 rows of 16 per soft key label: Renderable.softKeys.length - 1 = 9
    'ts': (640, 360),       # title screen, copied into the menu background
    '0': (40, 40),          # panel side border: left and right halves side by side
    '1': (16, 16),          # panel corner
    '2': (300, 120),        # button: 3 frames stacked (idle, selected, pressed), rows 44 apart
    '3': (200, 8),          # drawn whole under the title bar
    '4': (96, 64),          # atlas of Layout.cursorRects (up to 64x16) and MenuLayout.boxes (96x64)
    '5': (160, 120),        # character button: 3 frames stacked
    'ch0': (240, 300), 'ch1': (240, 300),  # character portraits, anchored bottom-right
    'num3': (240, 32),      # 10 large digit cells
    'big_title': (300, 180),  # 3 banners stacked
    'start': (200, 40),     # the pulsing "press a key" image
    'pea': (200, 60),       # drawn whole, centred, at stage start
    'fm': (32, 32),
    'font': (16, 16),       # one life icon, repeated width + 1 apart
    'alpha': (640, 32),     # panel fill tile, drawn up to the screen width
    'snk': (200, 100),      # logo
    'mg': (120, 24),        # menu label drawn instead of text
}
# GameGraphics.overlayNames: "/<name>.png"
OVERLAY = {
    'sk_bg': (78, 58),      # soft key frame over the 78x58 corner touch regions
    'ch_info': (200, 60),   # character hint box
    'btn': (160, 370),      # 2 columns (idle, pressed) x 5 rows of the 80x74 touch buttons
    'btn1': (80, 222),      # 3 rows
    'pad0': (110, 110),     # touch pad; its regions span about 108x110 around the centre
    'pad1': (40, 40), 'pad2': (40, 40),  # pad knob, normal and charged
    'p0': (160, 60), 'p1': (160, 60),    # player panel, bottom-left
    'h0': (150, 68),        # help regions (0,0,48,48) (48,0,51,68) (99,0,51,52)
    'h1': (225, 45),        # 5 cells of 45x45
    'h2': (110, 110),       # help regions frameRects, up to 110x110
    'h3': (100, 100),
    'u0': (32, 24),         # coin icon
    'u1': (60, 64),         # 4 rows
    'ubar': (106, 14),      # frame of the 100x8 energy bar drawn at +3,+4
}
# GameGraphics.spriteFileNames "/gfx/<name>.png" (the sets that are loaded: 7-30 but 16 and 25).
# Layout's tables are 32 frames of 32x32, 8 to a row (256x128); set 7 has two rows of HUD cells
# above them; 014_23 and slugpal are the variants of sets 14 and 13.
GFX = {n: (256, 128) for n in (
    '008_bullet', '009_effect', '010_prisoner', '011_p1', '012_p2', '013_slug', '014_flyer',
    '015_slug_battery', '017_boss0', '018_boss1', '019_boss2', '020_boss5-1', '021_boss5-2',
    '022_boss5-3', '023_enm_00', '024_enm_01', '026_enm_03', '027_enm_06', '028_enm_07',
    '029_enm_04', '030_enm_05', '014_23', 'slugpal')}
GFX['007_item'] = (256, 160)
# Layout.objectImageNames (set 16): the atlas of objectFrames (16 frames, 256x64), a whole image
GFX['016_obj0'] = (256, 64)
GFX['016_obj1'] = (32, 32)
# Layout.extraSpriteNames (loaded with set 8)
GFX['031_extra'] = (32, 32)
# GameGraphics.defaultEffectNames
for n in ('ep0', 'ep1', 'ep2', 'ep3'):
    GFX[n] = (32, 32)



def main():
    for table, prefix in ((HUD, '/'), (OVERLAY, '/'), (GFX, '/gfx/')):
        for name, (w, h) in table.items():
            write(prefix + name + '.png', png(w, h))
    # GameGraphics.readAtbFile: an int count, then that many ints (big-endian). 31 sprite sets,
    # each with every group bit set, so loadSpriteGroup(mask) loads every set for any mask.
    write('/atb/gfx_attribute.atb', struct.pack('>i', 31) + struct.pack('>31i', *([-1] * 31)))
    # GameGraphics.loadPngWithPalette mode 2: "/0.pal" is copied over the PLTE data (one entry)
    write('/0.pal', b'\0\0\0')
    # GameImage.loadPaletted (mode 4 variant of set 27): the bytes decode as an image
    write('/gfx/027_enm_06.pal', png(256, 128))
    # MathUtil.loadTable: the sine of 1024 steps per turn, 1024 standing for 1, big-endian shorts
    write('/system/math.dat', struct.pack('>1024h', *(round(1024 * math.sin(i * math.pi / 512)) for i in range(1024))))
    # Player.readPatterns: a count byte, then per animation a length byte and its frames: none
    for n in ('player.ptn', 'anime/player0.ani', 'anime/player1.ani'):
        write('/system/' + n, b'\0')
    # Burst.loadTable: a count byte, then {frame of set 16, hit points, half width, height} a type;
    # types 0-2 are objects that break after one shot, 3 the puff GameScreen spawns (flag 32)
    write('/system/object.dat', bytes([4, 0, 1, 8, 16, 1, 1, 8, 16, 2, 1, 8, 16, 3, 0, 8, 8]))
    # JoypadState.loadTable: a count byte, then {hits, speed in 1/4 px, shot interval, sprite set}:
    # one kind
    write('/system/enemy.dat', bytes([1, 1, 2, 90, 23]))
    # Actor.loadData: a count byte, then per animation a length byte and its frames (7 animations of
    # one frame each), a tick byte per animation, the body box as four shorts in px, then the icon
    # count (one per item type of DigitSprite.setup: 0-26)
    write('/system/anime/prisoner.bin', bytes([7]) + b''.join(bytes([1, i]) for i in range(7)) + bytes([4] * 7)
          + struct.pack('>4h', -8, -32, 8, 0) + bytes([27]))
    # Script.load: a short count, then per frame {byte image, short x, short y, short ticks}: the
    # intro shows image 0 (the title screen) for 60 frames
    write('/op/e.dat', struct.pack('>hbhhh', 1, 0, 0, 0, 60))
    # GameScreen.midiNames "/<name>.mid", wavNames "/<name>.wav", and "/op.wav"
    for n in ('000', '001', '002', '003', '004', 'bossfinal', 'complete', 'select', 'gameover'):
        write('/' + n + '.mid', mid())
    for n in ('cursor', 'enter', 'cancel', 'dead-e', 'dead-e1', 'dead-e2', 'dead_female', 'dead_male',
              'epo_e', 'epo_gen', 'epo_boss', 'surprise', 'thankyou', 'ok', 'slugin', 'slug_dying',
              'item', 'g_mach', 'g_rocket', 'g_short', 'g_frame', 'g_laser', 'item2', 'op'):
        write('/' + n + '.wav', wav())


if __name__ == '__main__':
    main()
