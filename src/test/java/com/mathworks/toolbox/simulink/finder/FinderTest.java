package com.mathworks.toolbox.simulink.finder;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mathworks.jmi.NativeMatlab;
import com.mathworks.jmi.NativeSimulink;
import com.mathworks.mwt.MWCombobox;
import com.mathworks.mwt.decorations.Decorations;

import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The engine opens the block finder on a system: its window names the start system, and follows it. */
class FinderTest {

    @Test
    void findWindowStartsInTheGivenSystem() throws Exception {
        NativeMatlab.startEngine(false);
        Finder[] f = new Finder[1];
        EventQueue.invokeAndWait(() -> f[0] = Finder.CreateFindDlg("f14"));
        Frame frame = (Frame) f[0].getParent();
        try {
            assertEquals("f14", f[0].getSystemField().getText());
            assertEquals("Find: f14", frame.getTitle());
            EventQueue.invokeAndWait(() -> f[0].setSystemField("f14/Controller"));
            assertEquals("Find: f14/Controller", frame.getTitle());
        } finally {
            frame.dispose();
        }
    }

    /** A search for "gain" in a model that the engine serves lists its two Gain blocks, the one in the subsystem too. */
    @Test
    void findListsTheModelsBlocks(@TempDir Path dir) throws Exception {
        Files.write(dir.resolve("demo.mdl"), ("Model { Name \"demo\" System {\n"
            + "  Block { BlockType Inport Name \"In1\" }\n"
            + "  Block { BlockType Gain Name \"Gain\" Gain \"2\" }\n"
            + "  Block { BlockType SubSystem Name \"Controller\" System {\n"
            + "    Block { BlockType Gain Name \"Gain\" Gain \"3\" } } }\n"
            + "  Line { SrcBlock \"In1\" SrcPort 1 DstBlock \"Gain\" DstPort 1 Name \"u\" } } }\n").getBytes("UTF-8"));
        System.setProperty("models", dir.toString());
        NativeMatlab.startEngine(false);
        Finder[] f = new Finder[1];
        EventQueue.invokeAndWait(() -> {
            f[0] = Finder.CreateFindDlg("demo");
            f[0].addObjectList(NativeSimulink.LOOK_FOR);
            f[0].getFrame().setVisible(true);
        });
        try {
            java.lang.reflect.Field name = Finder.class.getDeclaredField("fNameField");
            java.lang.reflect.Field find = Finder.class.getDeclaredField("fFindButton");
            name.setAccessible(true);
            find.setAccessible(true);
            MWCombobox text = (MWCombobox) name.get(f[0]);
            Object button = find.get(f[0]);
            EventQueue.invokeAndWait(() -> {
                text.setText("gain");
                f[0].actionPerformed(new ActionEvent(button, ActionEvent.ACTION_PERFORMED, "Find"));
            });
            // The reply thread fills the rows, the last row's last cell last.
            for (int i = 0; i < 100 && (f[0].getResultsList().getData().getHeight() < 2
                    || f[0].getResultsList().getData().getData(1, 4) == null); i++) {
                Thread.sleep(100);
            }
            assertEquals(2, f[0].getResultsList().getData().getHeight());
            assertEquals("Gain", f[0].getResultsList().getData().getData(0, 1));
            assertEquals("demo", f[0].getResultsList().getData().getData(0, 2));
            assertEquals("demo/Controller", f[0].getResultsList().getData().getData(1, 2));
        } finally {
            f[0].getFrame().dispose();
        }
    }

    /** The name box edges its arrow box in the control grey, not in the text colour that the paint starts with. */
    @Test
    void nameBoxEdgesItsArrowBoxInTheControlGrey() throws Exception {
        NativeMatlab.startEngine(false);
        Finder[] f = new Finder[1];
        EventQueue.invokeAndWait(() -> f[0] = Finder.CreateFindDlg("f14"));
        try {
            java.lang.reflect.Field name = Finder.class.getDeclaredField("fNameField");
            name.setAccessible(true);
            MWCombobox box = (MWCombobox) name.get(f[0]);
            int[] edge = new int[2];
            EventQueue.invokeAndWait(() -> {
                int h = box.getPreferredSize().height;
                box.setSize(120, h);
                BufferedImage image = new BufferedImage(120, h, BufferedImage.TYPE_INT_RGB);
                Graphics g = image.getGraphics();
                g.setColor(box.getForeground());
                box.paint(g);
                edge[0] = image.getRGB(120 - h - 1, h / 2);
                edge[1] = Decorations.getColor(6).getRGB();
            });
            assertEquals(edge[1], edge[0]);
        } finally {
            f[0].getFrame().dispose();
        }
    }
}
