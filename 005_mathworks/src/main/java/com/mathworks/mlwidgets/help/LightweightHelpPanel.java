package com.mathworks.mlwidgets.help;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;

import java.awt.BorderLayout;
import java.io.File;
import java.io.IOException;
import java.net.URL;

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

    /**
     * Shows the page that topicId maps to in mapFile, at its anchor if it names one; an unmapped
     * topic or a missing page leaves the pane empty.
     */
    public void displayTopic(String mapFile, String topicId)
    {
        String page = mapFile == null ? null : new CSHelpTopicMap(mapFile).mapID(topicId);
        // A page mapped with an anchor (page.html#anchor) is shown at that anchor.
        String anchor = page == null || page.indexOf('#') < 0 ? "" : page.substring(page.indexOf('#'));
        File file = page == null ? null : new File(page.substring(0, page.length() - anchor.length()));
        try
        {
            if (file != null && file.isFile())
                fPane.setPage(new URL(file.toURI().toURL() + anchor));
            else // an empty document: the pane holds no page, so the next topic's page loads anew
                fPane.setDocument(fPane.getEditorKit().createDefaultDocument());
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
