/*
 * Text model for a user name field that asks for confirmation before the first edit. Any insert or
 * remove opens a warning dialog, and only a selection of 0 lets the edit through; a declined edit
 * is dropped. Once confirmed, a flag stops later edits from asking again. setTextWithoutCheck
 * replaces the text without prompting. The dialog's title and message are filled with a label
 * looked up by architecture, which is either the machine's or one passed to the second
 * constructor.
 */
package com.mathworks.activationclient.view;

import com.mathworks.instutil.InstUtilResourceBundle;
import com.mathworks.instutil.MachineInfo;
import com.mathworks.instwiz.OptionPaneHandler;

import java.text.MessageFormat;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;
import javax.swing.text.SimpleAttributeSet;

public class UserNameDocument extends PlainDocument
{

    private InstUtilResourceBundle resources;
    private OptionPaneHandler optionPaneHandler;
    /**
     * Becomes true after the first confirmation and is never reset. It stays false after a
     * decline, so the next edit prompts again.
     */
    private boolean sure;
    private String arch;

    public UserNameDocument(InstUtilResourceBundle resources, OptionPaneHandler optionPaneHandler)
    {
        this.resources = resources;
        this.optionPaneHandler = optionPaneHandler;
        arch = MachineInfo.getArch();
    }
    
    public UserNameDocument(InstUtilResourceBundle resources, OptionPaneHandler optionPaneHandler, String arch)
    {
        this.resources = resources;
        this.optionPaneHandler = optionPaneHandler;
        this.arch = arch;
    }

    @Override
    public void insertString(int offs, String str, AttributeSet a) throws BadLocationException
    {
        if (areYouSure())
        {
            super.insertString(offs, str, a);
        }
    }

    @Override
    public void remove(int offs, int len) throws BadLocationException
    {
        if (areYouSure())
        {
            super.remove(offs, len);
        }
    }

    private boolean areYouSure()
    {
        if (!sure)
        {
            String title = getFormattedText(resources.getString("other.warn.title"), false);
            String message = getFormattedText(resources.getString("other.warn.message"), true);
            // Only a result of 0 counts as confirmation; any other value rejects this edit.
            int selection = optionPaneHandler.show(message, title, 3, 1);
            if (selection == 0)
            {
                sure = true;
                return true;
            }
            else
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Calls the superclass methods directly, so the prompt is skipped and the flag stays
     * unchanged; a later user edit still asks.
     */
    public void setTextWithoutCheck(String newText) throws BadLocationException
    {
        super.remove(0, getLength());
        super.insertString(0, newText, new SimpleAttributeSet());
    }

    private String getFormattedText(String msg, boolean isMessage)
    {
        MessageFormat format = new MessageFormat(msg);
        String archKey = "label.user." + arch;
        String label = resources.getString(archKey);
        String[] args;
        if (isMessage)
        {
            // The message uses the label in lower case with "windows" restored to a capital, so
            // "Windows User" becomes "Windows user". The title keeps the label unchanged.
            String lcaseLabel = label.toLowerCase();
            lcaseLabel = lcaseLabel.replaceAll("windows", "Windows");
            args = new String[]{lcaseLabel};
        }
        else
        {
            args = new String[]{label};
        }
        return format.format(args);
    }
}
