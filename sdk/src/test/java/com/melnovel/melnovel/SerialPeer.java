/*
 * Starts serial_device.py under python3, takes the pseudo-terminal path it prints as its first
 * line and keeps only the part below /dev/ for the SDK's config. A daemon thread then copies the
 * rest of the script's output into the received buffer, while send feeds the script's input; both
 * sides lock that buffer. The peer must exist before the SDK is configured with node, and close
 * ends the script.
 */
package com.melnovel.melnovel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * The serial device a run plays, through a pseudo-terminal pair (serial_device.py): the SDK opens
 * one end as its port, the run reads and writes the other.
 */
final class SerialPeer implements AutoCloseable {
    final Process process;
    final String node;
    final ByteArrayOutputStream received = new ByteArrayOutputStream();

    SerialPeer() throws IOException {
        File script = new File(SerialPeer.class.getResource("/serial_device.py").getFile());
        process = new ProcessBuilder("python3", script.getPath()).start();
        InputStream out = process.getInputStream();
        StringBuilder path = new StringBuilder();
        // Reads one byte at a time up to the newline, so nothing past the path is taken before the
        // reader thread owns the stream; end of stream first means no path was printed.
        for (int c = out.read(); c != '\n'; c = out.read()) {
            if (c < 0) throw new IOException("no pseudo-terminal");
            path.append((char) c);
        }
        // For example, a printed /dev/pts/3 leaves pts/3.
        node = path.substring("/dev/".length());
        Thread reader = new Thread(() -> {
            byte[] buffer = new byte[256];
            try {
                for (int n = out.read(buffer); n > 0; n = out.read(buffer)) {
                    synchronized (received) {
                        received.write(buffer, 0, n);
                    }
                }
            } catch (IOException ignored) {
            }
        });
        // Daemon, so a reader blocked on a live script does not keep the test JVM running.
        reader.setDaemon(true);
        reader.start();
    }

    /** The device sends bytes to the port. */
    void send(byte... bytes) throws IOException {
        process.getOutputStream().write(bytes);
        process.getOutputStream().flush();
    }

    /** What the device has been sent so far. */
    byte[] received() {
        synchronized (received) {
            return received.toByteArray();
        }
    }

    void awaitReceived(byte[] expected) throws InterruptedException {
        // Compares the whole history sent so far, so the bytes must match exactly, with nothing
        // extra.
        Host.await(() -> Arrays.equals(expected, received()));
    }

    @Override
    public void close() {
        process.destroy();
    }

}
