#!/bin/sh
# Stand-in for the XBee radio's serial line (not a real radio): a virtual serial pair in the
# working directory. The program opens the COM6 end (run it with -Dgnu.io.rxtx.SerialPorts=COM6);
# stubs/XbeeRadio.java talks on the radio end. Needs socat.
exec socat pty,raw,echo=0,link=COM6 pty,raw,echo=0,link=radio
