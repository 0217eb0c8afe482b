# The serial device a run plays: a pseudo-terminal pair. Prints the port's path (the slave end),
# then passes standard input to the port and what the port is sent to standard output.
import os
import pty
import sys
import threading

master, slave = pty.openpty()
print(os.ttyname(slave), flush=True)


def to_port():
    while True:
        data = os.read(0, 1024)
        if not data:
            os._exit(0)
        os.write(master, data)


threading.Thread(target=to_port, daemon=True).start()
while True:
    try:
        data = os.read(master, 1024)
    except OSError:
        data = b""
    if not data:
        os._exit(0)
    os.write(1, data)
