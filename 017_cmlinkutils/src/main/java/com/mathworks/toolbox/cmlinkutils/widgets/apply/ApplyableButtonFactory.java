/*
 * Builds Cancel, OK and Apply buttons that all act on one shared Applyable. Cancel and
 * closeWithVeto close at once when nothing is pending; otherwise they ask the user first. OK and
 * Apply hand the apply work to the executor, and any exception raised there goes to the view
 * context. Only a successful OK closes the dialog. Apply's enabled state follows hasChanges
 * through a change listener.
 */
package com.mathworks.toolbox.cmlinkutils.widgets.apply;

import com.mathworks.mwswing.MJButton;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.shared.computils.widgets.resources.CompUtilWidgetResources;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.concurrent.Executor;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

public class ApplyableButtonFactory
{
  public static final String APPLY_NAME = "applyChanges";

  private final Applyable<? extends Exception> fUserChanges;
  private final ViewContext fViewContext;
  private final Runnable fCloseFcn;
  private final Executor fExecutor;

  public ApplyableButtonFactory(Applyable<? extends Exception> userChanges, ViewContext viewContext, Runnable closeFcn, Executor executor)
  {
    fUserChanges = userChanges;
    fViewContext = viewContext;
    fCloseFcn = closeFcn;
    fExecutor = executor;
  }

  public JButton createCancelButton()
  {
    JButton cancelButton = new MJButton(CompUtilWidgetResources.getString("cancel"));
    cancelButton.setName("CancelButton");
    cancelButton.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        closeWithVeto();
      }
    });

    return cancelButton;
  }

  /**
   * With no pending changes the close action runs directly. With pending changes it runs only if
   * the user agrees to discard them in the warning dialog; otherwise the dialog stays open.
   */
  public void closeWithVeto()
  {
    if(fUserChanges.hasChanges())
    {
      if(UnsavedChangesUtil.doesUserWantToCloseWithChanges(fViewContext.getComponent()))
      {
        fCloseFcn.run();
      }
    }
    else
    {
      fCloseFcn.run();
    }
  }

  public JButton createOkButton()
  {
    JButton okButton = new MJButton(CompUtilWidgetResources.getString("ok"));
    okButton.setName("OkButton");
    okButton.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        // The close is posted with invokeLater because onSuccess runs on the executor's thread,
        // which may not be the Swing event thread. It only runs if apply returned without
        // throwing.
        applyChanges(fUserChanges, new Runnable()
        {
          @Override
          public void run()
          {
            SwingUtilities.invokeLater(new Runnable()
            {
              @Override
              public void run()
              {
                fCloseFcn.run();
              }
            });
          }
        });
      }
    });

    return okButton;
  }

  public JButton createApplyButton()
  {
    final JButton applyButton = new MJButton(CompUtilWidgetResources.getString("apply"));
    applyButton.setName(APPLY_NAME);
    // The button starts disabled and only the listener below enables it, so it stays off until the
    // Applyable first reports a change.
    applyButton.setEnabled(false);
    applyButton.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        applyChanges(fUserChanges, noOp());
      }
    });

    fUserChanges.add(new Applyable.Listener()
    {
      @Override
      public void changed()
      {
        // hasChanges is read again on the event thread, so the button reflects the state at the
        // moment the update runs.
        SwingUtilities.invokeLater(new Runnable()
        {
          @Override
          public void run()
          {
            applyButton.setEnabled(fUserChanges.hasChanges());
          }
        });
      }
    });

    return applyButton;
  }

  /**
   * Every exception from apply or onSuccess, checked or unchecked, is caught inside the executor
   * task and passed to the view context. onSuccess is skipped after a failed apply.
   */
  private void applyChanges(final Applyable<? extends Exception> userChanges, final Runnable onSuccess)
  {
    fExecutor.execute(new Runnable()
    {
      @Override
      public void run()
      {
        try
        {
          userChanges.apply();
          onSuccess.run();
        }
        catch(Exception e)
        {
          fViewContext.handle(e);
        }
      }
    });
  }

  private static Runnable noOp()
  {
    return new Runnable()
    {
      @Override
      public void run()
      {
        // Do Nothing
      }
    };
  }
}
