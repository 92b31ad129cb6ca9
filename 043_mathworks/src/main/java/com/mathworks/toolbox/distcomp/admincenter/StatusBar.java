/*
 * Swing status strip with an update-frequency combo box, an "update now" button and a last-updated
 * timestamp label. The combo box and the UpdateTimer keep each other in step: choices from the
 * user go to setFreqSeconds, and frequency-change events from the timer move the selection. The
 * button starts a manual update on the ClientMonitor, and the monitor's progress callbacks disable
 * and re-enable the button and set the timestamp. A nested set of MBoxLayout panels pushes the
 * whole group to the right edge.
 */
package com.mathworks.toolbox.distcomp.admincenter;

import com.jidesoft.swing.PartialEtchedBorder;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.distcomp.admincenter.guiutilities.MBoxLayout;
import com.mathworks.toolbox.distcomp.admincenter.services.model.ClientMonitor;
import com.mathworks.toolbox.distcomp.admincenter.services.model.ServiceRequestException;
import com.mathworks.toolbox.distcomp.admincenter.services.model.UpdateProgressListener;
import com.mathworks.toolbox.distcomp.admincenter.services.model.UpdateTimer;
import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.util.ResourceBundleUtilities;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Date;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JOptionPane;

public class StatusBar extends MJPanel
{    
    /**
     * Zero seconds is the "never" choice; getFrequencyString compares against it to pick the never
     * label.
     */
    static final Integer NEVER = Integer.valueOf(0);
    /**
     * Choices offered in the combo box, in seconds; each one is turned into display text by
     * getFrequencyString.
     */
    static final Integer[] TIMES = { NEVER, 30, 60, 120, 180, 240, 300 };
    
    private static final ResourceBundleUtilities sRes = 
        ResourceBundleUtilities.getInstance(StatusBar.class);
    
    private static final String UPDATE_NOW = sRes.getString("update.now");
    private static final String UPDATING = sRes.getString("update.updating");
    
    private UpdateTimer fUpdateTimer;
    
    
    public StatusBar(final UpdateTimer updateTimer, final ClientMonitor monitor)
    {
        fUpdateTimer = updateTimer;
        
        // This is the combobox where users can select how frequently to update the display
        final JComboBox combo = new JComboBox(TIMES);
        // Set before the action listener is attached, so this first sync cannot call back into
        // setFreqSeconds.
        combo.setSelectedItem(fUpdateTimer.getFreqSeconds());
        combo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                fUpdateTimer.setFreqSeconds((Integer) combo.getSelectedItem());
            }
        });
        // The model holds Integer seconds, and the renderer shows them as localized text, for
        // example 120 as the two-minutes message.
        combo.setRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(
                    JList list,
                    Object value,
                    int index,
                    boolean isSelected,
                    boolean cellHasFocus) {
                Integer seconds = (Integer) value;
                return super.getListCellRendererComponent(list, getFrequencyString(seconds), index, isSelected, cellHasFocus);
            }
        });        
        // Fixing both minimum and maximum to the preferred size keeps the box layout from
        // stretching or squeezing the combo box.
        combo.setMaximumSize(combo.getPreferredSize());
        combo.setMinimumSize(combo.getPreferredSize());
        
        // Keep the combobox synchronized with programmatic changes to the frequency.
        // We need this change so that we have a mechanism that keeps the dropdown in sync if it
        // is changed out from under us.
        fUpdateTimer.addFrequencyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                // Reads the frequency from the timer rather than from the event, so the combo box
                // follows the timer's current value.
                Integer newFreq = fUpdateTimer.getFreqSeconds();
                combo.setSelectedItem(newFreq);
            }    
        });
        
        // Label for the frequency combobox.
        MJLabel freqLabel = new MJLabel(sRes.getString("update.freq"));
      
        // Button that starts an immediate update.
        final MJButton runButton = new MJButton();
        // A ServiceRequestException from the manual update is printed and shown in an error dialog
        // titled with the update-now text.
        runButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent arg0) {
                try {
                    monitor.startUpdate(true);
                } catch (ServiceRequestException e) {
                    e.printStackTrace();
                    JOptionPane.showMessageDialog(StatusBar.this, e.getMessage(), UPDATE_NOW, JOptionPane.ERROR_MESSAGE);
                }
            }
        });
        runButton.setText(UPDATE_NOW);
        runButton.setEnabled(true);
        
        // Size the label for a full timestamp, then start it out empty.
        MJLabel lastUpdated = new MJLabel(sRes.getString("update.last_updated", new Date()));        
        lastUpdated.setFont(new Font("Monospaced", Font.ITALIC, 12));        
        // Minimum and preferred sizes are taken while the label holds a full timestamp, so setting
        // the text later does not resize the layout.
        lastUpdated.setMinimumSize(lastUpdated.getPreferredSize());
        lastUpdated.setPreferredSize(lastUpdated.getPreferredSize());
        lastUpdated.setText("");

        final MJLabel finalLastUpdated = lastUpdated;
        
        // The button is disabled from start to finish of any update, whether manual or automatic,
        // so a second manual update cannot be started from it meanwhile.
        monitor.addUpdateProgressListener(new UpdateProgressListener() {
            public void updateStarted(boolean isManual) {                
                PackageInfo.LOGGER.log(DistcompLevel.THREE, "Received update started notification.");
                runButton.setText(UPDATING);
                runButton.setEnabled(false);
            }
            public void updateFinished(boolean isManual) {
                PackageInfo.LOGGER.log(DistcompLevel.THREE, "Received update finished notification.");                
                // The timestamp is cleared first and set again only when the monitor knows at
                // least one service and the update was automatic; a manual update or an empty
                // service list leaves it blank.
                finalLastUpdated.setText("");
                if (monitor.getServiceInfo().size() > 0 && !isManual) {
                    finalLastUpdated.setText(sRes.getString("update.last_updated", new Date()));
                }
                runButton.setText(UPDATE_NOW);
                runButton.setEnabled(true);
            }

            public void updateFinishing() {
            }            
        });
        

        // Put the combo in a panel with the label so we can lock the two together.
        MJPanel fLeftPanel = new MJPanel();
        // Label, combo box and button share one horizontal row so they stay together as the window
        // resizes.
        MBoxLayout leftLayout = new MBoxLayout(fLeftPanel, MBoxLayout.Axis.X_AXIS, MBoxLayout.Justify.CENTER);
        fLeftPanel.setLayout(leftLayout);
        fLeftPanel.add(freqLabel);
        leftLayout.addSpacer(MBoxLayout.SpacerSize.SMALL);
        fLeftPanel.add(combo);
        leftLayout.addSpacer(MBoxLayout.SpacerSize.MEDIUM);
        fLeftPanel.add(runButton);

        MJPanel middlePanel = new MJPanel();
        MBoxLayout middleLayout = new MBoxLayout(middlePanel, MBoxLayout.Axis.Y_AXIS, MBoxLayout.Justify.LEFT);
        middlePanel.setLayout(middleLayout);
        middlePanel.add(fLeftPanel);
        middleLayout.addSpacer(MBoxLayout.SpacerSize.XSMALL);
        // Glue between the control row and the timestamp absorbs extra vertical space.
        middleLayout.addGlue();
        middlePanel.add(lastUpdated);
        middleLayout.addSpacer(MBoxLayout.SpacerSize.XSMALL);
        
        // Glue on the left pushes the middle panel over to the right side.
        MBoxLayout layout = new MBoxLayout(this, MBoxLayout.Axis.X_AXIS, MBoxLayout.Justify.CENTER);
        
        setLayout(layout);
        layout.addGlue();
        add(middlePanel);
        layout.addSpacer(MBoxLayout.SpacerSize.MEDIUM);

        setBorder(new PartialEtchedBorder(1));
        setName("StatusBar");
        combo.setName("frequencyCombo");
        runButton.setName("updateButton");
    }
    
    /**
     * Whole minutes use the minute messages and anything else uses seconds: 60 gives the
     * single-minute text, 300 gives the minutes text with 5, and 30 gives the seconds text with 30
     * because 0 * 60 does not equal 30.
     */
    private String getFrequencyString(int seconds) {
        String frequencyString;
        
        // NEVER unboxes to 0, so this is a numeric comparison and not a reference check.
        if (seconds == NEVER) {
            frequencyString = sRes.getString("update.never");
        } else {
            int minutes = seconds / 60;
            
            if (minutes * 60 == seconds) {
                if (minutes == 1) {
                    frequencyString = sRes.getString("update.minute");    
                } else {
                    frequencyString = sRes.getString("update.minutes", minutes);
                }
            } else {
                frequencyString = sRes.getString("update.seconds", seconds);
            }
        }
        
        return frequencyString;
    }
}
