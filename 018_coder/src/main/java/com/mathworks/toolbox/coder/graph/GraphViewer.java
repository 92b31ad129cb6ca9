/*
 * Opens a window that shows one network at a time from a model file. The file is read on the
 * calling thread before any UI exists. A name ending in .txt is parsed by SimpleNetworkReader into
 * a single network in a fresh CircuitGraphModel, and any other name goes to CircuitGraphReader.
 * The frame is then built on the event dispatch thread with a combo box of the model's networks,
 * and each selection replaces the content area with a new NetworkPanel in a scroll pane.
 */
package com.mathworks.toolbox.coder.graph;

import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.util.ParameterRunnable;

import java.awt.BorderLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public class GraphViewer
{
    public static void run(final String fileName)
            throws Exception {
        final CircuitGraphModel model;
        // The suffix check is case-sensitive, so a .TXT file takes the CircuitGraphReader path.
        if (fileName.endsWith(".txt")) {
            final Network network = SimpleNetworkReader.read(new File(fileName));
            model = new CircuitGraphModel();
            model.add(network);
        } else {
            model = CircuitGraphReader.read(new File(fileName));
        }
        // Swing components are created and changed only on the event dispatch thread.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                final JFrame frame = new JFrame();

                final MJComboBox comboBox = new MJComboBox();
                for (Network network : model.getNetworks()) {
                    comboBox.addItem(network);
                }

                final MJPanel content = new MJPanel(new BorderLayout(0, 0));

                final MJPanel top_panel = new MJPanel();
                top_panel.add(comboBox);

                frame.add(top_panel, BorderLayout.NORTH);
                frame.add(content, BorderLayout.CENTER);

                // Rebuilds the view from the combo box's current selection, creating a new panel
                // and widget factory on each call.
                final ParameterRunnable select = new ParameterRunnable<Network>() {
                    @Override
                    public void run(final Network selected) {
                        final NetworkPanel panel = new NetworkPanel((Network) comboBox.getSelectedItem(),
                                new DefaultWidgetFactory());
                        // After the children are swapped, revalidate lays out the new scroll pane
                        // and repaint clears what the old panel drew.
                        content.removeAll();
                        content.add(new MJScrollPane(panel.getComponent()));
                        content.revalidate();
                        content.repaint();
                    }
                };

                comboBox.addItemListener(new ItemListener() {
                    public void itemStateChanged(final ItemEvent event) {
                        select.run((Network)comboBox.getSelectedItem());
                    }
                });

                // The listener is attached after the items are added, so the first network is
                // shown here. With an empty model the content area stays blank.
                if (comboBox.getItemCount() > 0)
                    select.run((Network)comboBox.getSelectedItem());

                // Closing the window exits the whole JVM.
                frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
                frame.setSize(800, 600);
                frame.setVisible(true);
            }
        });
    }

    public static void main(final String[] args)
            throws Exception
    {
        // Expects the model file path as the first argument. With no arguments, args[0] throws
        // ArrayIndexOutOfBoundsException.
        run(args[0]);
    }
}
