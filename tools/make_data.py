#!/usr/bin/env python3
"""Writes Frost's game data into src/main/resources: blank placeholder art (one flat
colour per image), the tune /m.mid, the animation tables /bf/a and /activel/l in
Animation.read's layout, and the stage maps /map/*.map|*.me1 in GameCanvas.loadMap's
and TrigerManager.load's layouts. Run from the project root: python3 tools/make_data.py"""
import os, struct, zlib

RES = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources')


def out(path, data):
    path = os.path.join(RES, path.lstrip('/'))
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, 'wb') as f:
        f.write(data)


# ---------------------------------------------------------------- art
def png(path, w, h, rgb):
    def chunk(kind, data):
        return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data) & 0xffffffff)
    raw = (b'\x00' + bytes(rgb) * w) * h
    out(path, b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0))
        + chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b''))


# Each image is at least as large as the regions the code cuts from it. Sprites drawn
# facing left (GameCanvas.drawSprite mode 1) are cut from the lower half of their sheet,
# so those sheets are twice the height of their frames.
IMAGES = {
    '/logo/logo1.png': (120, 60, (200, 40, 40)),
    '/loading.png': (240, 320, (16, 16, 40)),
    '/arrow.png': (39, 10, (255, 255, 0)),
    # title
    '/cover/sword.png': (31, 28, (220, 220, 230)),
    '/cover/fence.png': (48, 92, (60, 50, 40)),
    '/cover/title.png': (60, 108, (230, 200, 80)),
    '/cover/cover0.png': (75, 320, (20, 30, 70)),
    '/cover/cover00.png': (75, 320, (90, 100, 160)),
    '/cover/cover1.png': (52, 40, (120, 110, 100)),
    '/cover/cover2.png': (240, 40, (40, 50, 90)),
    '/cover/cover3.png': (240, 100, (30, 35, 60)),
    '/cover/cover4.png': (212, 60, (150, 180, 230)),
    # story intro; cbg scrolls until its bottom shows, chead slides until its right edge meets the screen's
    '/pregut/cman.png': (108, 57, (200, 180, 150)),
    '/pregut/cbg.png': (240, 520, (25, 25, 60)),
    '/pregut/cmoon.png': (161, 65, (240, 240, 200)),
    '/pregut/cstage.png': (240, 100, (70, 60, 50)),
    '/pregut/chill.png': (120, 100, (40, 70, 40)),
    '/pregut/chead.png': (60, 64, (180, 150, 120)),
    '/pregut/cbg1.png': (240, 65, (50, 20, 20)),
    '/pregut/cdhead.png': (212, 100, (120, 30, 30)),
    '/pregut/cdheadeye.png': (100, 17, (255, 220, 0)),
    '/pregut/cdragon.png': (257, 189, (140, 30, 30)),
    # stages: tile sheets hold 8 tiles of 16 px a row
    '/map/m0.png': (128, 128, (90, 80, 70)),
    '/map/m1.png': (128, 128, (80, 90, 100)),
    '/map/m2.png': (128, 128, (100, 70, 60)),
    '/map/m3.png': (128, 128, (70, 100, 80)),
    '/hero.png': (614, 104, (60, 120, 220)),
    '/hero_att.png': (127, 54, (220, 240, 255)),
    '/lift.png': (64, 65, (130, 110, 60)),
    '/m1_lf.png': (192, 51, (110, 90, 70)),
    '/crawl.png': (80, 45, (150, 140, 130)),
    '/door/door1.png': (92, 67, (120, 80, 40)),
    '/door/door2.png': (101, 83, (110, 70, 40)),
    '/door/door3-0.png': (101, 83, (100, 60, 50)),
    '/door/door3-1.png': (101, 83, (90, 60, 60)),
    '/enemy/e1.png': (64, 80, (160, 40, 160)),
    '/enemy/e2.png': (48, 96, (40, 160, 40)),
    '/enemy/e3.png': (56, 96, (160, 120, 40)),
    '/enemy/e4.png': (64, 104, (40, 140, 160)),
    '/enemy/boss1_0.png': (64, 64, (180, 30, 30)),
    '/enemy/boss1_1.png': (64, 64, (190, 40, 30)),
    '/enemy/boss1_2.png': (64, 64, (200, 50, 30)),
    '/enemy/boss1_3.png': (64, 64, (210, 60, 30)),
    '/enemy/boss1_ma.png': (49, 122, (255, 120, 0)),
    '/enemy/boss2.png': (64, 80, (120, 30, 120)),
    '/enemy/boss2_ma.png': (49, 122, (200, 0, 200)),
    '/enemy/boss3.png': (96, 96, (150, 20, 20)),
    '/bglf/moon.png': (60, 60, (240, 240, 210)),
    '/bglf/bgwood.png': (336, 115, (40, 60, 40)),
    '/dhead.png': (38, 38, (150, 60, 60)),
    '/activel/seal.png': (32, 32, (200, 200, 255)),
    '/activel/seal1.png': (32, 32, (200, 255, 200)),
    '/activel/seal2.png': (32, 32, (255, 200, 200)),
    '/activel/lamp.png': (32, 32, (255, 200, 80)),
    '/ui/frame.png': (240, 30, (52, 96, 115)),
    '/ui/title.png': (75, 26, (230, 200, 80)),
    '/attrib.png': (240, 60, (52, 96, 115)),
    '/explode.png': (246, 29, (255, 160, 40)),
    '/explode1.png': (66, 32, (255, 90, 20)),
    '/magic/m0.png': (105, 90, (220, 30, 30)),
    '/magic/m1.png': (119, 17, (120, 200, 255)),
    '/oldman.png': (68, 88, (170, 170, 170)),
    '/oldman1.png': (68, 88, (160, 160, 180)),
}
for i in range(5):
    IMAGES['/ladder/ll%d.png' % i] = (64, 64, (100, 90, 80))
    IMAGES['/ladder/lr%d.png' % i] = (64, 64, (100, 90, 80))
# background pieces (drawn whole; a few are cut: bg2 32x48, bg8 32x32, bg11 three 45x115 frames)
for name, size in {'bg0-0': (64, 64), 'bg0-1': (64, 64), 'bg1': (64, 48), 'bg2': (32, 48), 'bg3': (48, 64),
                   'bg4': (48, 48), 'bg5': (32, 32), 'bg6': (32, 48), 'bg7': (48, 32), 'bg8': (32, 32),
                   'bg9-0': (96, 64), 'bg9-1': (96, 64), 'bg10': (64, 32), 'bg11': (135, 115)}.items():
    IMAGES['/bglf/%s.png' % name] = size + ((60, 50, 80),)

# ---------------------------------------------------------------- music
def midi():
    notes = [60, 64, 67, 72, 67, 64]
    track = b''
    for n in notes:
        track += b'\x00\x90' + bytes([n, 80]) + b'\x60\x80' + bytes([n, 0])
    track += b'\x00\xff\x2f\x00'
    return b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96) + b'MTrk' + struct.pack('>I', len(track)) + track


# ---------------------------------------------------------------- animation tables
def utf(s):
    b = s.encode('utf-8')
    return struct.pack('>H', len(b)) + b


def record(id, name, w, h, frames, groups, seqs, move_type, anchor, interval, action,
           effects, rates, anims, idle, move, timing, kind=0):
    """One Animation in Animation.read's order. frames: (x, y, w, h, image);
    groups: lists of (frame, dx, dy, dx facing left, dy facing left); seqs: lists of groups."""
    b = struct.pack('>b', id) + utf(name) + struct.pack('>bhh', kind, w, h)
    b += struct.pack('>h', len(frames)) + b''.join(struct.pack('>6h', *(f + (0,))) for f in frames)
    b += struct.pack('>h', len(groups))
    for g in groups:
        b += struct.pack('>h', len(g)) + b''.join(struct.pack('>5h', *p) for p in g)
    b += struct.pack('>h', len(seqs))
    for s in seqs:
        b += struct.pack('>h', len(s)) + b''.join(struct.pack('>h', x) for x in s)
    b += struct.pack('>bbhh', move_type, anchor, interval, action)
    b += struct.pack('>h', len(effects)) + bytes(x & 0xff for x in effects) + bytes(rates) + bytes(anims)
    b += struct.pack('>hhb', idle, move, timing)
    return b


def table(records):
    return struct.pack('>h', len(records)) + b''.join(records)


def enemy(id, name, image, w, h, move_type, seqs, effects, rates, anims, timing, interval):
    """A common enemy: two frames side by side at the top of its sheet. Walkers stand on
    their feet (drawn w,h above their point), flyers hang from their top-left corner."""
    dy = -h if move_type == 0 else 0
    frames = [(0, 0, w, h, image), (0, 0, w, h, image)]
    groups = [[(0, 0, dy, 0, dy)], [(1, 0, dy, 0, dy)]]
    return record(id, name, w, h, frames, groups, seqs, move_type, 0 if move_type == 0 else 1, interval, 0,
                  effects, rates, anims, 0, 1, timing)


def enemies():
    # sequences: 0 idle, 1 moving, 2.. attacks
    return table([
        # 0: bat, flies; shoots the small projectile (effect 2) as its attack ends
        enemy(0, 'bat', 0, 32, 32, 1, [[0, 1], [0, 1, 0, 1], [0, 1, 1, 0]], [2], [100], [2], 0, 20),
        # 1: ghoul, walks; claws (effect 7) from the attack's first frame
        enemy(1, 'ghoul', 1, 24, 48, 0, [[0, 1], [0, 1, 0, 1], [1, 1, 0, 0]], [7], [100], [2], 1, 15),
        # 2: knight, walks; two attacks (effects 4 and 5) chosen by rate
        enemy(2, 'knight', 2, 28, 48, 0, [[0, 1], [0, 1, 0, 1], [1, 1, 0, 0], [0, 1, 1, 1, 0]], [4, 5], [60, 40], [2, 3], 0, 20),
        # 4: archer, walks; shoots (effect 2) or strikes (effect 7)
        enemy(4, 'archer', 3, 32, 52, 0, [[0, 1], [0, 1, 0, 1], [0, 1, 1, 0], [1, 1, 0]], [2, 7], [50, 50], [2, 3], 0, 25),
        # 3: the first boss, four sheets; 0 idle, 1 right, 2 left, 3 attack (effect 3 at frame 3),
        #    4 special attack (falling fire, effect 6)
        record(3, 'boss1', 64, 64, [(0, 0, 64, 64, i) for i in range(4)],
               [[(i, 0, 0, 0, 0)] for i in range(4)],
               [[0, 1, 2, 3], [0, 1, 0, 1], [2, 3, 2, 3], [0, 1, 2, 3, 2, 1], [3, 2, 1, 0, 1, 2]],
               1, 1, 15, 0, [3, 6], [40, 40], [3, 4], 0, 1, 0),
        # 5: the second boss stands on its feet and loops its attack, firing (effect 12) at frame 9
        record(5, 'boss2', 64, 80, [(0, 0, 64, 80, 0)], [[(0, 0, -80, 0, -80)]],
               [[0] * 12], 0, 0, 10, 0, [12], [100], [0], 0, 0, 0),
        # 6: the dragon; 0 idle and climbing, 1 dropping fire (effect 8), 2 breath (effect 9)
        record(6, 'dragon', 96, 96, [(0, 0, 96, 96, 0)], [[(0, 0, 0, 0, 0)]],
               [[0, 0, 0, 0], [0] * 6, [0] * 8], 1, 1, 20, 0, [8, 9], [40, 30], [1, 2], 0, 0, 0),
    ])


def actives():
    # 46: the seal, 47-49: lamps; two 16x16 frames, played through sequence `action`
    def lamp(id, name):
        return record(id, name, 16, 16, [(0, 0, 16, 16, 0), (16, 0, 16, 16, 0)],
                      [[(0, 0, 0, 0, 0)], [(1, 0, 0, 0, 0)]], [[0, 0, 1, 1]], 0, 0, 0, 0, [], [], [], 0, 0, 0)
    return table([lamp(46, 'seal'), lamp(47, 'lamp'), lamp(48, 'lamp'), lamp(49, 'lamp')])


if __name__ == '__main__':
    for path, (w, h, rgb) in IMAGES.items():
        png(path, w, h, rgb)
    out('/m.mid', midi())
    out('/bf/a', enemies())
    out('/activel/l', actives())
