#!/usr/bin/env python3
# Makes the replacement server's GIF catalogue (Giphy.java): for each entry, a 2-frame 32x32 animated GIF
# of two plain colours named by its keywords, and its still (the first frame) as <name>_s.gif. The frames
# are written uncompressed (a clear code every two pixels keeps the codes at 3 bits). Run once; the files
# are kept in the repository.
import os
import struct

SIZE = 32
CATALOGUE = [
    ("hello-hi-wave", 0xFFC107, 0xFF9800),
    ("happy-smile-lol-laugh", 0xFFEB3B, 0xF57F17),
    ("love-heart-kiss", 0xE91E63, 0xF8BBD0),
    ("sad-cry-sorry", 0x2196F3, 0x90CAF9),
    ("yes-ok-thumbs-up", 0x4CAF50, 0xC8E6C9),
    ("no-nope-angry", 0xF44336, 0xB71C1C),
    ("party-dance-celebrate", 0x9C27B0, 0x00BCD4),
    ("thanks-thank-you", 0x795548, 0xD7CCC8),
]


def frame(index, animated):
    out = b""
    if animated:  # graphic control: 0.5 s per frame
        out += b"\x21\xf9\x04\x00" + struct.pack("<H", 50) + b"\x00\x00"
    out += b"\x2c" + struct.pack("<HHHH", 0, 0, SIZE, SIZE) + b"\x00"
    codes = []
    for p in range(0, SIZE * SIZE, 2):
        codes += [4, index, index]  # clear, two pixels
    codes.append(5)  # end
    bits, nbits, data = 0, 0, bytearray()
    for c in codes:
        bits |= c << nbits
        nbits += 3
        while nbits >= 8:
            data.append(bits & 0xFF)
            bits >>= 8
            nbits -= 8
    if nbits:
        data.append(bits)
    out += b"\x02"
    for i in range(0, len(data), 255):
        chunk = data[i:i + 255]
        out += bytes([len(chunk)]) + bytes(chunk)
    return out + b"\x00"


def gif(colours, animated):
    palette = b"".join(struct.pack(">I", c)[1:] for c in colours + [0, 0][:4 - len(colours)])
    out = b"GIF89a" + struct.pack("<HH", SIZE, SIZE) + b"\xf1\x00\x00" + palette
    if animated:  # loop forever
        out += b"\x21\xff\x0bNETSCAPE2.0\x03\x01\x00\x00\x00"
    for i in range(len(colours) if animated else 1):
        out += frame(i, animated)
    return out + b"\x3b"


os.chdir(os.path.dirname(os.path.abspath(__file__)))
for name, a, b in CATALOGUE:
    with open(name + ".gif", "wb") as f:
        f.write(gif([a, b], True))
    with open(name + "_s.gif", "wb") as f:
        f.write(gif([a, b], False))
