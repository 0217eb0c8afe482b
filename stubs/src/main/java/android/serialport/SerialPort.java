/*
 * Stand-in for android.serialport.SerialPort (the serial port library), which no reachable
 * registry serves. A serial port is a device file: the line is set to the baud rate and raw mode
 * (with stty), then the file is opened for reading and writing.
 */
package android.serialport;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SerialPort {
    private final FileInputStream input;
    private final FileOutputStream output;

    public SerialPort(File device, int baudrate) throws IOException {
        // This stub sets up the line by running stty and then opens plain file streams, where the
        // library does this in native code.
        Process stty = new ProcessBuilder("stty", "-F", device.getPath(), String.valueOf(baudrate), "raw", "-echo").redirectErrorStream(true).start();
        try {
            if (stty.waitFor() != 0) {
                throw new IOException("cannot set up " + device + ": " + new String(stty.getInputStream().readAllBytes()).trim());
            }
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        input = new FileInputStream(device);
        output = new FileOutputStream(device);
    }

    public InputStream getInputStream() {
        return input;
    }

    public OutputStream getOutputStream() {
        return output;
    }

    public void close() throws IOException {
        input.close();
        output.close();
    }
}
