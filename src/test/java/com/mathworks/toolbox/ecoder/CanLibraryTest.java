package com.mathworks.toolbox.ecoder;

import com.mathworks.toolbox.ecoder.canlib.CanDB.CANdbReader;
import com.mathworks.toolbox.ecoder.canlib.CanDownload.StandaloneMPC555Control;
import com.mathworks.toolbox.ecoder.canlib.CanDB.CANdbReaderFactory;
import com.mathworks.toolbox.ecoder.canlib.CanDB.Message;
import com.mathworks.toolbox.ecoder.canlib.CanDB.MessageCompositionPanel;
import com.mathworks.toolbox.ecoder.canlib.CanDB.MessageTablePanel;
import com.mathworks.toolbox.ecoder.canlib.CanDB.Signal;
import com.mathworks.toolbox.ecoder.canlib.vector.BitTiming;
import com.mathworks.toolbox.ecoder.canlib.vector.BitTimingException;
import com.mathworks.toolbox.ecoder.srecord.SRecord;
import com.mathworks.toolbox.ecoder.srecord.SRecordFile;
import com.mathworks.toolbox.ecoder.srecord.SRecordInputStream;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.concurrent.atomic.AtomicReference;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Jobs of the embedded-target CAN library: those that need no device, and a download with no CAN card. */
class CanLibraryTest {

    @Test
    void dbcFileGivesMessagesWithTheirSignals(@TempDir File dir) throws Exception {
        File dbc = new File(dir, "engine.dbc");
        Files.writeString(dbc.toPath(), String.join("\n",
                "VERSION \"\"", "",
                "BO_ 100 EngineData: 8 ECU",
                " SG_ EngSpeed : 0|16@1+ (0.125,0) [0|8031.875] \"rpm\" Vector__XXX",
                " SG_ EngTemp : 16|8@1- (1,-40) [-40|215] \"degC\" Vector__XXX", "",
                "BO_ 2147484672 Mux: 8 ECU",
                " SG_ Mode M : 0|8@0+ (1,0) [0|255] \"\" Vector__XXX",
                " SG_ Pressure m1 : 8|16@0+ (0.1,0) [0|6553.5] \"kPa\" Vector__XXX", ""));

        CANdbReader reader = CANdbReaderFactory.createCANdbReader(dbc.getPath());
        Enumeration messages = reader.messages();
        Message engine = (Message) messages.nextElement();
        Message mux = (Message) messages.nextElement();
        assertFalse(messages.hasMoreElements());

        assertEquals("EngineData", engine.getMessageName());
        assertEquals(100, engine.getId());
        assertEquals(Message.STANDARD, engine.getIdType());
        Signal temp = (Signal) engine.getElementAt(1);
        assertEquals("EngTemp", temp.getName());
        assertEquals(16, temp.getStartBit());
        assertEquals(Signal.SIGNED, temp.getDataType());
        assertEquals(-40.0, temp.getOffset());

        assertEquals(1024, mux.getId());
        assertEquals(Message.EXTENDED, mux.getIdType());
        Signal mode = (Signal) mux.getElementAt(0);
        Signal pressure = (Signal) mux.getElementAt(1);
        assertEquals(Signal.MULTIPLEXOR_SIGNAL, mode.getSignalType());
        assertEquals(Signal.MULTIPLEXED_SIGNAL, pressure.getSignalType());
        assertEquals(1, pressure.getModeValue());
        assertEquals(((Signal) engine.getElementAt(0)).getByteLayout() == 0 ? 1 : 0, pressure.getByteLayout());
    }

    @Test
    void signalTableShowsTheMessagesSignalsAndAnEditedStartBit() throws Exception {
        Message message = new Message();
        Signal signal = new Signal();
        signal.setName("EngSpeed");
        message.addElement(signal);
        MessageTablePanel panel = new MessageTablePanel(message, null);
        JTable table = (JTable) ((JScrollPane) Arrays.stream(panel.getComponents())
                .filter(c -> c instanceof JScrollPane).findFirst().get()).getViewport().getView();
        signal.setStartBit(8);
        assertEquals("EngSpeed", table.getValueAt(0, 1));
        assertEquals(8, table.getValueAt(0, 2));
    }

    @Test
    void browseFromABareFileNameOpensInTheWorkingFolder() throws Exception {
        MessageCompositionPanel panel = new MessageCompositionPanel();
        Message message = new Message();
        message.setDataIsExternal(true);
        message.setDbFilePath("pom.xml");
        panel.setMessage(message);
        AtomicReference<File> shownIn = new AtomicReference<>();
        Thread closer = new Thread(() -> {
            for (long end = System.currentTimeMillis() + 20000; shownIn.get() == null && System.currentTimeMillis() < end; ) {
                for (Window w : Window.getWindows())
                    if (w instanceof JDialog && w.isShowing()) {
                        JFileChooser chooser = (JFileChooser) ((JDialog) w).getContentPane().getComponent(0);
                        shownIn.set(chooser.getCurrentDirectory());
                        EventQueue.invokeLater(chooser::cancelSelection);
                    }
                try { Thread.sleep(100); } catch (InterruptedException e) { return; }
            }
        });
        closer.setDaemon(true);
        closer.start();
        browseButton(panel).doClick();
        assertEquals(new File("").getAbsoluteFile(), shownIn.get());
    }

    private static AbstractButton browseButton(Container container) {
        for (Component c : container.getComponents()) {
            if (c instanceof AbstractButton && "Browse...".equals(((AbstractButton) c).getText()))
                return (AbstractButton) c;
            if (c instanceof Container && browseButton((Container) c) != null)
                return browseButton((Container) c);
        }
        return null;
    }

    @Test
    void sRecordFileJoinsContiguousDataRecords(@TempDir File dir) throws Exception {
        File s19 = new File(dir, "code.s19");
        Files.writeString(s19.toPath(), String.join("\n",
                "S00600004844521B",
                "S1070000010203046E",
                "S107000405060708DE",
                "S9030000FC", ""));

        SRecordFile file = new SRecordFile(s19.getPath(), 16);
        SRecord header = file.nextRecord();
        SRecord data = file.nextRecord();
        SRecord end = file.nextRecord();
        file.close();

        assertEquals(0, header.type);
        assertEquals(1, data.type);
        assertEquals(0, data.address);
        assertArrayEquals(new byte[] {1, 2, 3, 4, 5, 6, 7, 8}, data.data);
        assertEquals(9, end.type);
        assertFalse(file.hasMoreRecords());
    }

    @Test
    void sRecordStreamReadsRecordsFromAReader() throws Exception {
        SRecordInputStream in = new SRecordInputStream(new StringReader("S1070000010203046E\nS9030000FC\n"));
        assertEquals(1, in.nextRecord().type);
        assertEquals(9, in.nextRecord().type);
        assertFalse(in.hasMoreRecords());
    }

    @Test
    void bitTimingFromRateAndQuantaOrRefused() throws Exception {
        BitTiming bt = new BitTiming(500000, 16, .81, 4, 0);
        assertEquals(1, bt.getPresc());
        assertEquals(16, 1 + bt.getTseg1() + bt.getTseg2());
        assertThrows(BitTimingException.class, () -> new BitTiming(1000000, 16, .5, 4, 0));
    }

    @Test
    void bitTimingKeepsAPhaseAfterALateSamplePoint() throws Exception {
        assertEquals(1, new BitTiming(500000, 16, .97, 1, 0).getTseg2());
    }

    @Test
    void downloadWithoutACanCardReportsTheMissingDriver(@TempDir File dir) throws Exception {
        File s19 = new File(dir, "app.s19");
        Files.writeString(s19.toPath(), "S00600004844521B\nS1130000285F245F2212226A000424290008237C2A\nS9030000FC\n");
        StandaloneMPC555Control control = new StandaloneMPC555Control(null, s19.getPath(), dir.getPath(), false);
        control.setUserInteractiveMode(false);
        control.setDownloadFilename(s19.getPath());

        ByteArrayOutputStream err = new ByteArrayOutputStream();
        PrintStream stderr = System.err;
        System.setErr(new PrintStream(err, true));
        try {
            control.startDownloadAndWait();
        } finally {
            System.setErr(stderr);
        }
        assertTrue(err.toString().contains("Communications Failure : Download Aborted"), err.toString());
        assertTrue(err.toString().contains("VCAND32_NOT_LOADED"), err.toString());
    }
}
