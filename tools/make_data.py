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
    '/device/normal.png': (240, 320, (0, 0, 0)),    # MicroEmulator's skin for the 240x320 device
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
    frames = [(0, 0, w, h, image), (w, 0, w, h, image)]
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


# ---------------------------------------------------------------- stages
class Stage:
    """A stage: tiles (sheet index, collision, content) and triggers. Collision: 0 free,
    1 solid, 2 one-way floor. Content: -1 none, 0-6 enemy, 10-79 object, 80-99 sign/door,
    100+ background piece."""

    def __init__(self, width, height):
        self.w, self.h = width, height
        self.tile = [[-1] * width for _ in range(height)]
        self.solid = [[0] * width for _ in range(height)]
        self.put_at = [[-1] * width for _ in range(height)]
        self.triggers = []
        self.box(0, height - 1, width, 1)          # ground
        self.box(0, 0, 1, height)                  # walls
        self.box(width - 1, 0, 1, height)

    def box(self, col, row, cols, rows, kind=1):
        for r in range(row, row + rows):
            for c in range(col, col + cols):
                self.tile[r][c] = kind
                self.solid[r][c] = kind

    def put(self, col, row, what):
        self.put_at[row][col] = what
        return (col, row)

    def trigger(self, key, id, kind=0, need=(), conditions=(), sentences=(), items=(), map_sets=(),
                target=None, chain=-1):
        """key: the object type it answers to (x); need: (test, storyProgress) pairs; target:
        (object type or cut-scene, stage, column, row). Returns its index for chains."""
        self.triggers.append((kind, id, key, need, conditions, sentences, items, map_sets, target, chain))
        return len(self.triggers) - 1

    def data(self):
        b = struct.pack('>BBbb', self.w, self.h, 16, 16)
        for r in range(self.h):
            for c in range(self.w):
                b += struct.pack('>bbb', self.tile[r][c], self.solid[r][c], self.put_at[r][c])
        b += struct.pack('>bb5bb', 0, 0, -1, -1, -1, -1, -1, len(self.triggers))
        for kind, id, key, need, conditions, sentences, items, map_sets, target, chain in self.triggers:
            b += struct.pack('>biii', kind, id, key, -1)
            for pairs in (need, conditions):
                b += struct.pack('>b', len(pairs)) + b''.join(struct.pack('>ii', *p) for p in pairs)
            b += struct.pack('>b', len(sentences))
            for text, who in sentences:
                t = text.encode('utf-8')
                b += struct.pack('>i', len(t)) + t + struct.pack('>i', who)
            b += struct.pack('>b', len(items)) + b''.join(struct.pack('>ii', *p) for p in items)
            b += struct.pack('>b', len(map_sets)) + b''.join(struct.pack('>5i', *m) for m in map_sets)
            b += struct.pack('>iii', -1, -1, -1)
            b += struct.pack('>b', 1 if target else 0) + (struct.pack('>4i', *target) if target else b'')
            b += struct.pack('>i', chain)
        return b


EQ, LESS, MORE, AT_MOST, AT_LEAST = 0, 1, 2, 3, 4
NONE = -1


def exits(s, back=None, forward=None, need=()):
    """Walk-in points: 43 leads back, 44 forward (to (stage, column, row))."""
    if back:
        s.put(2, s.h - 2, 43)
        s.trigger(43, 5, target=(NONE,) + back)
    if forward:
        s.put(s.w - 3, s.h - 2, 44)
        s.trigger(44, 5, need=need, target=(NONE,) + forward)


def stages():
    st = []
    # 0: the castle gate. A door (40) that opens at 5; slopes; a one-way ledge; the end plays cut-scene 0.
    s = Stage(60, 20)
    s.put(1, 14, 41)                       # a door of the gate house behind the hero
    s.put(6, 15, 60)
    s.put(9, 14, 80)
    door = s.put(14, 15, 40)
    s.trigger(40, 1, conditions=[(0, 1)])
    s.box(18, 15, 5, 1, 2)                 # one-way ledge
    s.put(26, 15, 10)                      # up the slope onto the wall, and down again
    s.box(30, 15, 6, 4)
    s.put(36, 15, 11)
    s.put(16, 12, 0)                       # bat
    s.put(44, 18, 1)                       # ghoul
    s.box(51, 19, 2, 1, 0)                 # a pit to jump
    s.tile[19][51] = s.tile[19][52] = -1
    s.put(50, 16, 62)
    s.put(52, 15, 61)
    s.put(56, 18, 43)
    s.trigger(43, 6, target=(0, NONE, NONE, NONE))
    st.append(s)

    # 1: the courtyard; cut-scene 0 ends here at (33, 7). The old man tells the story (dialog,
    #    then story progress 3); an on-load trigger opens the gate's sign; the lamp adds a seal.
    s = Stage(60, 20)
    s.put(3, 2, 100)
    s.put(8, 18, 101)
    s.put(20, 16, 63)
    s.put(24, 14, 81)
    s.trigger(NONE, 2, kind=-128, items=[(24, 14)], conditions=[(0, 1)])
    s.put(28, 17, 47)
    s.put(50, 17, 58)
    s.box(53, 17, 1, 2, 1)
    s.tile[17][53] = s.tile[18][53] = -1     # an unseen bar before the way on, lifted at the seal
    s.trigger(58, 8, target=(48, NONE, 51, 16), map_sets=[(1, 53, 17, -1, 0), (1, 53, 18, -1, 0)])
    s.put(40, 18, 50)
    story = s.trigger(NONE, 3, items=[(3, 0)])
    s.trigger(50, 4, sentences=[('Frank, your fathers are held here.', 0),
                               ('Ride the lift up the keep.', 0),
                               ('I will free them.', 1)], chain=story)
    s.put(44, 18, 42)
    s.put(46, 16, 62)
    s.put(48, 15, 61)
    s.put(36, 18, 2)                       # knight
    exits(s, forward=(2, 6, 35))
    st.append(s)

    # 2: the keep. The lift (12) runs from the bottom floor (row 35) to the middle (row 23) with
    #    storyProgress 3 and on to the top (row 9) with 4, which the switch on the middle floor gives.
    #    Walking to the lift the first time plays cut-scene 1. The first boss waits on top.
    s = Stage(40, 38)
    for row in (9, 23, 35):                # top, middle and bottom floors, the shaft between
        s.box(1, row, 9, 2)
        s.box(14, row, 25, 2)
    s.put(10, 2, 12)
    s.put(8, 34, 45)
    cut = s.trigger(NONE, 6, target=(1, NONE, NONE, NONE))
    s.trigger(45, 7, need=[(EQ, 3)], target=(45, NONE, 8, 34), chain=cut)
    s.put(20, 22, 42)
    s.trigger(42, 3, need=[(AT_LEAST, 3)], items=[(4, 0)])
    s.put(24, 17, 83)
    s.put(28, 17, 53)
    s.trigger(53, 1, need=[(AT_LEAST, 6)], conditions=[(0, 1)])
    s.put(24, 5, 3)                        # the first boss
    s.put(30, 34, 1)
    s.put(2, 34, 43)
    s.trigger(43, 5, target=(NONE, 1, 50, 19))
    s.put(37, 8, 44)
    s.trigger(44, 5, need=[(AT_LEAST, 6)], target=(NONE, 3, 6, 19))
    st.append(s)

    # 3: the hall. The old man warns; the lamp adds a seal and opens the floor's bar.
    s = Stage(50, 20)
    s.put(4, 15, 110)
    s.put(12, 12, 111)
    s.put(20, 14, 119)
    s.put(8, 15, 64)
    s.put(16, 18, 57)
    s.trigger(57, 4, sentences=[('A lord guards the way up.', 0), ('I will pass.', 1)])
    s.put(26, 14, 84)
    s.put(22, 17, 48)
    s.put(24, 17, 46)
    s.box(36, 17, 1, 2)
    s.tile[17][36] = s.tile[18][36] = -1
    s.trigger(46, 8, target=(49, NONE, 25, 16), map_sets=[(1, 36, 17, -1, 0), (1, 36, 18, -1, 0)])
    s.put(30, 18, 4)                       # archer
    exits(s, back=(2, 30, 9), forward=(4, 6, 19))
    st.append(s)

    # 4: the throne room, the second boss.
    s = Stage(40, 20)
    s.put(6, 18, 59)
    s.trigger(59, 4, sentences=[('It sits on the throne still.', 0), ('Not for long.', 1)])
    s.put(10, 14, 85)
    s.put(12, 15, 110)
    s.put(16, 14, 119)
    s.put(26, 18, 5)                       # the second boss
    s.put(20, 18, 49)
    exits(s, back=(3, 42, 19), forward=(5, 6, 29), need=[(AT_LEAST, 12)])
    st.append(s)

    # 5: the tower stairs.
    s = Stage(50, 30)
    s.put(4, 25, 113)
    s.put(10, 26, 114)
    s.put(16, 24, 117)
    s.put(22, 26, 118)
    s.put(8, 27, 65)
    s.put(14, 27, 67)
    s.put(18, 28, 46)
    s.put(26, 24, 86)
    s.box(28, 25, 6, 1, 2)
    s.put(16, 24, 0)                       # one of each common enemy
    s.put(24, 28, 1)
    s.put(32, 28, 2)
    s.put(40, 28, 4)
    s.put(48, 24, 55)                      # a door past the exit
    exits(s, back=(4, 32, 19), forward=(6, 6, 19))
    st.append(s)

    # 6: the gallery.
    s = Stage(60, 20)
    s.put(3, 14, 110)
    s.put(8, 15, 120)
    s.put(12, 14, 119)
    s.put(6, 16, 68)
    s.put(14, 11, 69)
    s.put(18, 17, 70)
    s.put(22, 17, 65)
    s.put(24, 17, 67)
    s.put(26, 18, 58)
    s.box(14, 15, 4, 1, 2)                 # one-way ledge
    s.box(10, 17, 1, 2)                    # a low wall to jump
    s.put(29, 15, 10)
    s.box(33, 15, 6, 4)
    s.put(39, 15, 11)
    s.put(46, 18, 4)
    s.put(50, 12, 0)
    s.put(58, 14, 56)                      # a door past the exit
    exits(s, back=(5, 42, 29), forward=(7, 6, 19))
    st.append(s)

    # 7: the dragon's roost.
    s = Stage(40, 20)
    s.put(6, 15, 118)
    s.put(12, 14, 120)
    s.put(36, 15, 54)
    s.put(26, 11, 6)                       # the dragon
    exits(s, back=(6, 52, 19))
    st.append(s)
    return st


def write_stages():
    names = ['m1-0.map', 'm1-1.map', 'm1-2.map', 'map2.0.me1', 'map2.1.me1', 'map3.0.me1', 'map3.1.me1', 'map3.2.me1']
    for name, s in zip(names, stages()):
        out('/map/' + name, s.data())


if __name__ == '__main__':
    for path, (w, h, rgb) in IMAGES.items():
        png(path, w, h, rgb)
    out('/m.mid', midi())
    out('/bf/a', enemies())
    out('/activel/l', actives())
    write_stages()
