package com.mathworks.toolbox.stats;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabEvent;
import com.mathworks.jmi.NativeMatlab;
import com.mathworks.jmi.bean.UDDObject;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;

import org.junit.jupiter.api.Test;

/** The Exclude dialog's data set combo and Apply button come back after a Copy that the engine fails. */
class ExcludeTest {

    @Test
    void failedCopyReenablesTheDialog() throws Exception {
        NativeMatlab.startEngine(false);
        DistributionFitting.fitList = new UDDObject();
        DistributionFitting.datasetList = new UDDObject();
        DistributionFitting.outlierList = new UDDObject();
        boolean[] enabled = new boolean[2];
        EventQueue.invokeAndWait(() -> {
            DistributionFitting.showDistributionFitting();
            Exclude.showExclude();
            ExcludePanel panel = Exclude.getExcludePanel();
            panel.setBusyEnabled(false);
            panel.new completeCreateCopy().matlabEvent(new MatlabEvent(3, Matlab.RUNTIME_ERROR, null));
            enabled[0] = (find(panel, "button.createExclusionRule")).isEnabled();
            enabled[1] = (find(panel, "DataSetsCombo")).isEnabled();
            Exclude.getExclude().dispose();
        });
        assertTrue(enabled[0] && enabled[1]);
    }

    private static Component find(Container c, String name) {
        for (Component k : c.getComponents()) {
            if (name.equals(k.getName())) return k;
            if (k instanceof Container && find((Container) k, name) != null) return find((Container) k, name);
        }
        return null;
    }
}
