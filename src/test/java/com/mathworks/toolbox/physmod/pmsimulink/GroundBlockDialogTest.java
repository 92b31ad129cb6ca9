package com.mathworks.toolbox.physmod.pmsimulink;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.jmi.NativeMatlab;
import com.mathworks.mwt.MWButton;
import com.mathworks.mwt.MWLabel;
import com.mathworks.mwt.MWTextField;
import com.mathworks.toolbox.physmod.pmdialog.BlockParamDialog;

import host.MechSerializer;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.junit.jupiter.api.Test;

/**
 * The engine opens a ground block's parameter dialog with the block's values; a new location,
 * confirmed with OK, is the block's and goes to the engine.
 */
class GroundBlockDialogTest {

    @Test
    void showsTheBlocksValuesAndPushesAnEditToTheEngine() throws Exception {
        NativeMatlab.startEngine(false);
        BlockDialogData block = GroundBlock.create(7.5, "Ground", "machine/Ground", "A fixed point.",
                new String[] {"CoordPosition", "CoordPositionUnits", "ShowEnvPort"},
                new String[] {"[0 0 -2]", "m", "off"});
        BlockParamDialog[] dialog = new BlockParamDialog[1];
        EventQueue.invokeAndWait(() -> {
            block.createDialog();
            dialog[0] = block.getParamDialog();
            dialog[0].setVisible(true);
        });
        MWTextField position = (MWTextField) onEdt(() -> named(dialog[0], "Gnd.Edit.Pos"));
        assertEquals("[0 0 -2]", position.getText());
        assertTrue(onEdt(() -> find(dialog[0], MWLabel.class)).stream().anyMatch(l -> "Location [x y z]:".equals(l.getText())));

        MWButton ok = (MWButton) onEdt(() -> named(dialog[0], "OK"));
        EventQueue.invokeAndWait(() -> {
            position.setText("[1 2 3]");
            ok.dispatchEvent(new MouseEvent(ok, MouseEvent.MOUSE_PRESSED, 0, MouseEvent.BUTTON1_DOWN_MASK, 2, 2, 1, false, MouseEvent.BUTTON1));
            ok.dispatchEvent(new MouseEvent(ok, MouseEvent.MOUSE_RELEASED, 0, 0, 2, 2, 1, false, MouseEvent.BUTTON1));
        });
        for (int i = 0; i < 50 && !NativeMatlab.evaluated().contains("mech_support"); i++) Thread.sleep(100);
        assertEquals("[1 2 3]", block.getPropertyValue("CoordPosition"));
        assertTrue(NativeMatlab.evaluated().contains("mech_support"));
        EventQueue.invokeAndWait(() -> dialog[0].dispose());
    }

    @Test
    void applyKeepsTheSpringValuesOfARowThatShowsNotApplicable() throws Exception {
        NativeMatlab.startEngine(false);
        PMSerializer.setSerializer(new MechSerializer());
        StringBuilder states = new StringBuilder();
        for (String name : new String[] {"R1", "R2", "R3", "P1", "P2", "P3", "S"})
            states.append("{").append(name).append("!false!5!6!7!m!m/s!N!deg!deg/s!N-m}");
        BlockDialogData block = JointSpringDamper.create(8.5, "JointSpringDamper", "machine/Spring", "A joint spring and damper.",
                new String[] {"JFEParameters"}, new String[] {states.toString()});
        int pushed = Collections.frequency(NativeMatlab.evaluated(), "mech_support");
        EventQueue.invokeAndWait(() -> {
            block.createDialog();
            block.getParamPanel().apply();
        });
        // Opening and applying push twice; those pushes are taken back out of the engine's record,
        // which the ground case reads for its own push.
        for (int i = 0; i < 50 && Collections.frequency(NativeMatlab.evaluated(), "mech_support") < pushed + 2; i++) Thread.sleep(100);
        NativeMatlab.evaluated().remove("mech_support");
        NativeMatlab.evaluated().remove("mech_support");
        assertTrue(((String) block.getPropertyValue("JFEParameters")).endsWith("{S!false!5!6!7!m!m/s!N!deg!deg/s!N-m}"));
        EventQueue.invokeAndWait(() -> block.getParamDialog().dispose());
    }

    private static Component named(Container c, String name) {
        for (Component k : c.getComponents()) {
            if (name.equals(k.getName())) return k;
            if (k instanceof Container && named((Container) k, name) != null) return named((Container) k, name);
        }
        return null;
    }

    private static <T> List<T> find(Container c, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component k : c.getComponents()) {
            if (type.isInstance(k)) found.add(type.cast(k));
            if (k instanceof Container) found.addAll(find((Container) k, type));
        }
        return found;
    }

    private static <T> T onEdt(Callable<T> read) throws Exception {
        FutureTask<T> task = new FutureTask<T>(read);
        EventQueue.invokeAndWait(task);
        return task.get();
    }
}
