package com.mathworks.toolbox.rptgenxmlcomp.gui.action;

import com.mathworks.comparisons.decorator.actionid.ActionIDFind;
import com.mathworks.comparisons.decorator.impl.AbstractComparisonAction;
import com.mathworks.widgets.find.FindClientInterface;
import com.mathworks.widgets.find.FindDialog;

import java.awt.event.ActionEvent;

/**
 * XML Comparison Find action implemented using the find service.
 * <p>
 * This action just launches the find dialog.
 *
 */
public class XMLCompActionFind extends AbstractComparisonAction
{
    /**
     * The find client the dialog searches through; it is fixed at construction.
     */
    private final transient FindClientInterface fFindClient;

    /**
     * Instantiates this using the argument find client.
     *
     * @param findClient
     *            client on which this operates
     */
    public XMLCompActionFind(final FindClientInterface findClient)
    {
        super(ActionIDFind.getInstance());
        fFindClient = findClient;
    }

    /**
     * Only opens the find dialog. The search itself is carried out through the find client
     * supplied at construction.
     */
    @Override
    public void actionPerformed(final ActionEvent e)
    {
        FindDialog.invoke(fFindClient, null, 0);
    }
}
