package com.mathworks.mde.editorexternal.emacs;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.jmi.NativeMatlab;
import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mlservices.MLEditorServices;
import com.mathworks.services.Prefs;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import host.HostLauncher;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Emacs link (run under Xvfb): with Emacs chosen as the editor, the engine's edit starts the
 * configured Emacs program and waits on the link port; the test plays Emacs: it connects, is asked
 * to open the file, and its debugger requests (set a breakpoint, step) reach the engine.
 */
class EmacsLinkTest {

    @Test
    void editOpensTheFileInEmacsAndEmacsRequestsReachTheEngine(@TempDir Path dir) throws Exception {
        System.setProperty("prefdir", dir.resolve("prefs").toString());
        Path file = Files.writeString(dir.resolve("foo.m"), "x = 1;\ny = 2;\n");
        int port;
        try (ServerSocket free = new ServerSocket(0, 0, InetAddress.getLoopbackAddress())) {
            port = free.getLocalPort();
        }
        Prefs.setBooleanPref("EditorBuiltinEditor", false);
        Prefs.setStringPref("EditorOtherEditor", "-eei " + Emacs.class.getName());
        Prefs.setStringPref(Emacs.PREF_PATH_KEY, "true"); // the Emacs program: here one that does nothing
        Prefs.setIntegerPref(Emacs.PREF_PORT_KEY, port);
        HostLauncher.startEngine();
        MLDesktop.getInstance().initMainFrame(false, false, false);

        Thread edit = new Thread(() -> MLEditorServices.openDocument(file.toString()));
        edit.start();
        Socket emacs = null;
        for (int i = 0; i < 100 && emacs == null; i++) {
            try {
                emacs = new Socket(InetAddress.getLoopbackAddress(), port);
            } catch (java.io.IOException e) {
                Thread.sleep(100);
            }
        }
        try (Socket link = emacs;
             BufferedReader in = new BufferedReader(new InputStreamReader(link.getInputStream()));
             PrintWriter out = new PrintWriter(link.getOutputStream(), true)) {
            link.setSoTimeout(30000); // a line that never comes fails the test instead of hanging it
            String opened = "(matlab-eei-open-document \"" + Emacs.normalizePath(file.toString()) + "\")";
            String line;
            do {
                line = in.readLine();
            } while (line != null && !line.equals(opened));
            assertEquals(opened, line);

            out.println("request_set_breakpoint " + file + " 2");
            waitFor(() -> NativeMatlab.evaluated().contains("dbstop ('" + file + "', '2')"));
            String set = "(matlab-eei-event-set-breakpoint \"" + file + "\" 2)";
            do {
                line = in.readLine();
            } while (line != null && !line.equals(set));
            assertEquals(set, line);
            out.println("step");
            waitFor(() -> NativeMatlab.evaluated().stream().anyMatch(e -> e.trim().equals("dbstep")));
        }
    }

    @Test
    void aRequestWithoutItsFileOrLineIsRefused() {
        MCommand commands = new MCommand(new Emacs());
        assertDoesNotThrow(() -> commands.execute("request_set_breakpoint"));
        assertDoesNotThrow(() -> commands.execute("request_clear_breakpoint foo.m"));
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
    }
}
