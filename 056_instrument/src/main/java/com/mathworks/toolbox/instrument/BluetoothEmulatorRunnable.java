package com.mathworks.toolbox.instrument;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.UUID;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;

/**
 * The device that a Bluetooth object in emulation talks to: on its own emulated Bluetooth stack
 * it offers the serial port service that the object looks for (UUID 0x2108) and sends back each
 * byte it is sent, until its url is cleared.
 */
public class BluetoothEmulatorRunnable implements Runnable {

    /** The service's address; the service ends once this is set to null. */
    public volatile String url = "btspp://localhost:" + new UUID(0x2108) + ";name=Emulator;authenticate=false;encrypt=false";

    public void run() {
        try {
            LocalDevice.getLocalDevice().setDiscoverable(DiscoveryAgent.GIAC);
            StreamConnectionNotifier service = (StreamConnectionNotifier) Connector.open(url);
            while (url != null) {
                StreamConnection connection = service.acceptAndOpen();
                try (InputStream in = connection.openInputStream(); OutputStream out = connection.openOutputStream()) {
                    for (int b; url != null && (b = in.read()) >= 0; out.flush())
                        out.write(b);
                } catch (IOException e) {
                    // the client dropped its link; wait for the next one
                } finally {
                    connection.close();
                }
            }
            service.close();
        } catch (IOException | RuntimeException e) {
            // the emulator was stopped
        }
    }
}
