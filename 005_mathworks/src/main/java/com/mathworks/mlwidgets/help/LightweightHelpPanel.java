package com.mathworks.mlwidgets.help;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;

import java.awt.BorderLayout;
import java.io.File;
import java.io.IOException;

import javax.swing.JEditorPane;

/**
 * A small help pane that a tool embeds: it shows the page that a topic id maps to in a
 * context-sensitive help map file.
 */
public class LightweightHelpPanel extends MJPanel
{
    private final JEditorPane fPane = new JEditorPane();

    public LightweightHelpPanel()
    {
        super(new BorderLayout());
        fPane.setEditable(false);
        fPane.setContentType("text/html");
        add(new MJScrollPane(fPane), BorderLayout.CENTER);
    }

    /** Shows the page that topicId maps to in mapFile; an unmapped topic leaves the pane empty. */
    public void displayTopic(String mapFile, String topicId)
    {
        String page = mapFile == null ? null : new CSHelpTopicMap(mapFile).mapID(topicId);
        try
        {
            if (page != null && new File(page).isFile())
                fPane.setPage(new File(page).toURI().toURL());
            else
                fPane.setText("");
        }
        catch (IOException e)
        {
            fPane.setText("");
        }
    }

    public void dispose()
    {
        removeAll();
    }
}
