/*
 * Edits a cluster's job-manager base port and shows a grey italic placeholder while no port is
 * set. The fIsDefault flag drives placeholder mode: getText reports empty while it is set, gaining
 * focus clears the placeholder, and losing focus with blank text restores it. The document accepts
 * only digit strings outside placeholder mode. Every document change calls sendScheduler, which
 * writes a new JobManagerData into the current cluster. setCluster loads the field while fCluster
 * is null, so its own text changes are not written back.
 */
package com.mathworks.toolbox.distcomp.sysadmin;

import com.mathworks.mwswing.MJTextField;
import com.mathworks.toolbox.distcomp.sysadmin.data.ClusterData;
import com.mathworks.toolbox.distcomp.sysadmin.data.JobManagerData;
import com.mathworks.toolbox.distcomp.sysadmin.resources.ResourceStatics;

import java.awt.Color;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

class BaseportTextField extends MJTextField
{
    /**
     * True while the document holds the placeholder text rather than user input.
     */
    private boolean fIsDefault = false;
    private ClusterData fCluster;
    private final String DEFAULT_TXT = ResourceStatics.sRes.getString("cluster.edit.scheduler.baseport.default");

    public BaseportTextField()
    {
        // The twelve-character text only sizes the field; the setDocument call below replaces the
        // document and drops it.
        super("123456789012");
        {
            // Freezing the preferred size keeps the field's width from tracking later text.
            setPreferredSize(getPreferredSize());
            setMaximumSize(getPreferredSize());

            addFocusListener(new FocusListener() {
                    public void focusGained(FocusEvent e)
                    {
                        setDefault(false);
                    }

                    public void focusLost(FocusEvent e)
                    {
                        // Reads the raw document text, bypassing the overridden getText.
                        String txt = BaseportTextField.super.getText().trim();
                        if (txt.length() == 0) {
                            setDefault(true);
                        }
                    }
                });

            setDocument(new PlainDocument() {
                    public void insertString(int offs,
                                             String s,
                                             AttributeSet attr)
                        throws BadLocationException
                    {
                        // The placeholder bypass lets setDefault insert the non-digit placeholder.
                        // The pattern also matches the empty string. A paste such as "80a" is
                        // rejected whole with a beep.
                        if (fIsDefault || s.matches("(0|1|2|3|4|5|6|7|8|9)*")) {
                            super.insertString(offs, s, attr);
                        } else {
                            Toolkit.getDefaultToolkit().beep();
                        }
                    }
                });

            getDocument().addDocumentListener(new DocumentListener() {
                    // setText calls made by setDefault and setCluster also land here, so mode
                    // changes update the cluster too.
                    public void insertUpdate(DocumentEvent documentEvent)
                    {
                        sendScheduler();
                    }

                    public void removeUpdate(DocumentEvent documentEvent)
                    {
                        sendScheduler();
                    }

                    public void changedUpdate(DocumentEvent documentEvent)
                    {
                        sendScheduler();
                    }
                });
        }
    }

    void setCluster(ClusterData cluster)
    {
        // Clearing fCluster first makes sendScheduler return early during the setText and
        // setDefault calls below. The cast throws ClassCastException if the scheduler data is not
        // a JobManagerData.
        fCluster = null;
        JobManagerData jm = cluster != null ? (JobManagerData)cluster.getSchedulerData() : null;
        if (jm != null && !jm.isDefaultBaseport()) {
            // Leaving placeholder mode first clears the placeholder and stops getText from
            // returning empty before the port is written.
            setDefault(false);
            setText("" + jm.getBasePort());
        } else {
            setDefault(true);
        }

        fCluster = cluster;
    }

    private void sendScheduler()
    {
        if (fCluster == null) {
            return;
        }

        String txt = getText();
        JobManagerData jm;
        // Empty text, which includes placeholder mode, yields a JobManagerData built with no
        // argument.
        if (txt.length() == 0) {
            jm = new JobManagerData();
        } else {
            int baseport;
            try {
                // For example, "27350" becomes 27350. Eleven digits such as "99999999999" overflow
                // int, so the method beeps and leaves the cluster unchanged.
                baseport = Integer.parseInt(txt, 10);
            } catch (NumberFormatException e) {
                Toolkit.getDefaultToolkit().beep();
                return;
            }
            jm = new JobManagerData(baseport);
        }

        fCluster.setSchedulerData(jm);
    }

    @Override public String getText()
    {
        // Callers see "" while the placeholder shows, so the placeholder is never parsed as a
        // port.
        return fIsDefault ? "" : super.getText();
    }

    private void setDefault(boolean isDefault)
    {
        // Without this check, focus gained while the user's digits were showing would wipe them.
        if (isDefault == fIsDefault) {
            return;
        }

        // The flag is set before setText so the document filter admits the placeholder and the
        // triggered sendScheduler reads "".
        fIsDefault = isDefault;
        if (fIsDefault) {
            setText(DEFAULT_TXT);
            setForeground(Color.GRAY);

            setFont(getFont().deriveFont(Font.ITALIC));
        } else {
            setText("");
            setForeground(Color.BLACK);

            setFont(getFont().deriveFont(Font.PLAIN));
        }
    }
}
