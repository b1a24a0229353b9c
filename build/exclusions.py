#!/usr/bin/env python3
"""Keeps pom.xml's exclusion list to the first commit's files that don't compile yet.

Usage: python3 build/exclusions.py [--retry]
Compiles; every file of src/main/java that the Kotlin compiler or javac reports an error in goes on the
list, with the first error as its reason; repeats until the build compiles. --retry first takes every
file off the list, to find which ones compile now.
"""
import re, subprocess, sys, os

POM = "pom.xml"
START = "<!-- EXCLUSION LIST: files of the first commit that don't compile yet -->"
END = "<!-- END OF EXCLUSION LIST -->"
ERR = re.compile(r"^\[ERROR\] .*?/target/included-src/(\S+?\.(?:kt|java))(?::\[\d+,\d+\]|: \(\d+, \d+\)) (.*)$")


def read_list():
    text = open(POM).read()
    body = text[text.index(START) + len(START):text.index(END)]
    return dict(re.findall(r'<exclude name="([^"]+)"/>\s*<!-- (.*?) -->', body))


def write_list(entries):
    text = open(POM).read()
    head, tail = text[:text.index(START) + len(START)], text[text.index(END):]
    lines = "".join(f'\n                    <exclude name="{p}"/> <!-- {r} -->' for p, r in sorted(entries.items()))
    open(POM, "w").write(head + lines + "\n                    " + tail)


def clean(reason):
    reason = reason.replace("--", "- -").replace("<", "‹").replace(">", "›")
    return reason[:150]


def main():
    entries = {} if "--retry" in sys.argv else read_list()
    write_list(entries)
    for round_ in range(60):
        out = subprocess.run(["mvn", "-B", "-ntp", "-o", "compile"], capture_output=True, text=True).stdout
        if "BUILD SUCCESS" in out:
            print(f"compiles; {len(entries)} files excluded")
            return 0
        new = {}
        for line in out.splitlines():
            m = ERR.match(line)
            if m and m.group(1) not in entries and m.group(1) not in new:
                new[m.group(1)] = clean(m.group(2))
        if not new:
            print("\n".join(l for l in out.splitlines() if "ERROR" in l)[:5000])
            return 1
        entries.update(new)
        write_list(entries)
        print(f"round {round_}: {len(new)} more excluded, {len(entries)} in all", flush=True)
    return 1


if __name__ == "__main__":
    sys.exit(main())
