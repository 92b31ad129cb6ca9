package com.mathworks.toolbox.coder.wfa.build;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.toolbox.coder.fixedpoint.HDLExtendedModel.HDLParameter;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeListener;

import org.junit.jupiter.api.Test;

class HDLDrillDownTableTest {

    /** Resolves when the split pane's expand animation has finished. */
    private static CountDownLatch expanded(final JSplitPane split) {
        final CountDownLatch latch = new CountDownLatch(1);
        split.addPropertyChangeListener("oneTouchExpandable", new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent e) {
                if (Boolean.TRUE.equals(e.getNewValue())) {
                    split.removePropertyChangeListener("oneTouchExpandable", this);
                    latch.countDown();
                }
            }
        });
        return latch;
    }

    @Test
    @SuppressWarnings("unchecked")
    void theDrillDownViewStaysShownWhenTheTableIsReinitialised() throws Exception {
        final JPanel left = new JPanel();
        final JPanel right = new JPanel();
        final boolean[] show = {false};
        final HDLDrillDownTable<String>[] table = new HDLDrillDownTable[1];
        final JSplitPane[] split = new JSplitPane[1];

        SwingUtilities.invokeAndWait(new Runnable() {
            @Override
            public void run() {
                table[0] = new HDLDrillDownTable<String>(
                        new HDLDrillDownTable.HDLParameterContext<String>() {
                            public Set<HDLParameter<?>> getApplicableHDLParameters(String key) {
                                return Collections.emptySet();
                            }
                            public Set<HDLParameter<?>> getSharedHDLParameters(Collection<String> keys) {
                                return Collections.emptySet();
                            }
                            public Set<HDLParameter<?>> getCommonViewHDLParameters(Collection<String> keys) {
                                return Collections.emptySet();
                            }
                        },
                        new HDLDrillDownTable.DrillDownSourceView<String>() {
                            public void addChangeListener(ChangeListener listener) {
                            }
                            public Collection<String> getSelectedEntries() {
                                return Arrays.asList("a", "b");
                            }
                            public JComponent getComponent() {
                                return left;
                            }
                        },
                        new HDLDrillDownTable.DrillDownView<String>() {
                            public void setCurrentEntries(Collection<HDLParameter<?>> parameters, Collection<String> values) {
                            }
                            public JComponent getComponent() {
                                return right;
                            }
                        },
                        null,
                        new HDLDrillDownTable.VisiblityPolicy<String>() {
                            public boolean isShowDrillDownView(Collection<String> keys, Collection<HDLParameter<?>> parameters) {
                                return show[0];
                            }
                        },
                        true);
                table[0].init();
                show[0] = true;
                table[0].update();
                split[0] = (JSplitPane) table[0].getComponent().getComponent(0);
            }
        });
        assertTrue(expanded(split[0]).await(10, TimeUnit.SECONDS));

        final CountDownLatch reexpanded = expanded(split[0]);
        SwingUtilities.invokeAndWait(new Runnable() {
            @Override
            public void run() {
                table[0].init();
            }
        });
        assertTrue(reexpanded.await(10, TimeUnit.SECONDS), "the drill-down view was not shown again");

        final Component[] shown = new Component[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            @Override
            public void run() {
                shown[0] = table[0].getComponent().getComponent(0);
            }
        });
        assertTrue(shown[0] == split[0], "the drill-down view was replaced by the plain list");
    }
}
