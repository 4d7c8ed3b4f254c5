#!/usr/bin/env python3
"""Points class files built on the old support RecyclerView at androidx's (what a build's jetifier does for a
library that predates androidx). Rewrites the names in each class file's constant pool; nothing else changes.
Usage: jetify.py DIR (every .class file under DIR)."""
import os
import struct
import sys

RENAMES = [(b'android/support/v7/widget/RecyclerView', b'androidx/recyclerview/widget/RecyclerView')]
# Constant pool entry sizes by tag (after the tag byte); 1 (Utf8) has its own length.
SIZES = {3: 4, 4: 4, 5: 8, 6: 8, 7: 2, 8: 2, 9: 4, 10: 4, 11: 4, 12: 4, 15: 3, 16: 2, 17: 4, 18: 4, 19: 2, 20: 2}


def jetify(data):
    count = struct.unpack_from('>H', data, 8)[0]
    out, pos, index = [data[:10]], 10, 1
    while index < count:
        tag = data[pos]
        if tag == 1:
            length = struct.unpack_from('>H', data, pos + 1)[0]
            text = data[pos + 3:pos + 3 + length]
            for old, new in RENAMES:
                text = text.replace(old, new)
            out.append(bytes([1]) + struct.pack('>H', len(text)) + text)
            pos += 3 + length
        else:
            out.append(data[pos:pos + 1 + SIZES[tag]])
            pos += 1 + SIZES[tag]
        index += 2 if tag in (5, 6) else 1
    out.append(data[pos:])
    return b''.join(out)


for root, _, files in os.walk(sys.argv[1]):
    for name in files:
        if name.endswith('.class'):
            path = os.path.join(root, name)
            with open(path, 'rb') as f:
                data = f.read()
            fixed = jetify(data)
            if fixed != data:
                with open(path, 'wb') as f:
                    f.write(fixed)
