/*
 * Provides an editable combo box for choosing or typing the batch job command. The box lists
 * batch-job entry points under one header per project: the current project comes first, then
 * referenced projects sorted by project name. The editor text and the BatchJobManager command are
 * synced both ways. Document edits push the text through setCommand, and commandUpdated writes the
 * command back only when it differs. Choosing a listed entry sets the command from that entry's
 * file through BatchJobUtils. The constructor registers listeners on both managers, and dispose
 * must be called to remove them.
 */
package com.mathworks.toolbox.slproject.extensions.batchjob.GUI.widgets;

import com.mathworks.toolbox.cmlinkutils.widgets.jcombobox.SectionedComboBoxDefaultPredicate;
import com.mathworks.toolbox.cmlinkutils.widgets.jcombobox.SectionedComboBoxModel;
import com.mathworks.toolbox.cmlinkutils.widgets.jcombobox.items.ComboBoxHeader;
import com.mathworks.toolbox.cmlinkutils.widgets.jcombobox.items.ComboBoxSection;
import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.shared.computils.collections.SafeTransformer;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.shared.computils.widgets.DisposableComponent;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.extensions.batchjob.BatchJobManager;
import com.mathworks.toolbox.slproject.extensions.batchjob.GUI.widgets.sections.BatchFunctionEntry;
import com.mathworks.toolbox.slproject.extensions.batchjob.batchjob.BatchJobDefinition;
import com.mathworks.toolbox.slproject.extensions.batchjob.util.AbstractBatchJobManagerListener;
import com.mathworks.toolbox.slproject.project.AbstractProjectEventsListener;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.controlset.ProjectControlSet;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPoint;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointType;
import com.mathworks.toolbox.slproject.project.references.FolderReference;
import com.mathworks.toolbox.slproject.project.references.FolderReferenceMapGenerator;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

import org.apache.commons.collections15.Predicate;
import org.apache.commons.lang.StringUtils;

public class BatchFunctionComboBox implements DisposableComponent
{

   /**
    * Set as the Swing component name of the combo box.
    */
   public static final String NAME = "BatchFunctionComboBox";
   private final ProjectManager fProjectManager;
   private final BatchJobManager fBatchJobManager;
   private final ViewContext fViewContext;
   private final SectionedComboBoxModel<ComboBoxSection> fModel;
   private final JComboBox<ComboBoxSection> fComboBox;
   /**
    * Both listener fields are kept so that dispose can unregister the same instances that
    * addListeners registered.
    */
   private AbstractProjectEventsListener fProjectListener;
   private AbstractBatchJobManagerListener fBatchJobListener;


   public BatchFunctionComboBox(final ProjectManager projectManager,
                                final BatchJobManager batchJobManager,
                                final ViewContext viewContext)
   {
      fViewContext = viewContext;
      fProjectManager = projectManager;
      fBatchJobManager = batchJobManager;
      // The renderer later reuses this model's heading predicate so that section rows never draw
      // as selected.
      fModel = new SectionedComboBoxModel<ComboBoxSection>(new SectionedComboBoxDefaultPredicate());
      fComboBox = new JComboBox<ComboBoxSection>(fModel);
      fComboBox.setRenderer(new BatchFunctionComboBoxCellRenderer(fModel.getHeadingPredicate()));
      fComboBox.setEditable(true);
      fComboBox.setName(NAME);
      addListeners();
      // This only queues the list fill on the event thread, so the model is still empty when the
      // constructor returns.
      updateEntryPoints();

      // This task is queued after the fill task from updateEntryPoints, and Swing runs them in
      // order. The editor therefore shows the manager's current command once the list is
      // populated.
      SwingUtilities.invokeLater(new Runnable()
      {
         @Override
         public void run()
         {
            final String name = fBatchJobManager.getCommand();
            final Object combobox = fComboBox.getSelectedItem();
            // The editor is overwritten unless the selection is already a String equal to the
            // command, such as a typed value. A null or list-entry selection is always replaced.
            // The write fires the document listener, which sets the same command again.
            if ( (!(combobox instanceof String)) || (!name.equals(combobox)))
            {
               fComboBox.getEditor().setItem(name);
            }
         }
      });
   }

   private void addListeners()
   {


      // Both events rebuild the whole list, because referenced projects contribute their own
      // sections of entry points.
      fProjectListener = new AbstractProjectEventsListener()
      {
         @Override
         public void entryPointsChanged()
         {
            updateEntryPoints();
         }


         @Override
         public void referencesChanged()
         {
            updateEntryPoints();
         }
      };
      fProjectManager.addListener(fProjectListener);


      // This cast requires the editor of the editable box to be a text component; any other editor
      // throws ClassCastException here.
      final JTextComponent textComponent = (JTextComponent)fComboBox.getEditor().getEditorComponent();


      fComboBox.addActionListener(new ActionListener()
      {
         @Override
         public void actionPerformed(final ActionEvent e)
         {
            final Object selectedItem = fComboBox.getSelectedItem();

            // Only selection changes ("comboBoxChanged") on a real entry set a job from a file.
            // Typed strings, header rows and the "comboBoxEdited" command that Enter fires are
            // ignored here; typed text reaches the manager through the document listener.
            if (e.getActionCommand().equals("comboBoxChanged") && (selectedItem instanceof BatchFunctionEntry))
            {

               // The entry's EntryPoint supplies the file whose qualified function name becomes
               // the command.
               final EntryPoint posibleBatchJobEntryPoint = ((BatchFunctionEntry)selectedItem).getEntryPoint();
               final File file = posibleBatchJobEntryPoint.getFile();

               BatchJobUtils.setBatchJobFromFile(fBatchJobManager, file, fViewContext);
            }
         }
      });


      // Every edit pushes the whole editor text to the manager, so the command follows each
      // keystroke.
      textComponent.getDocument().addDocumentListener(new DocumentListener()
      {
         @Override
         public void insertUpdate(final DocumentEvent e)
         {
            fBatchJobManager.setCommand(textComponent.getText());
         }


         @Override
         public void removeUpdate(final DocumentEvent e)
         {
            fBatchJobManager.setCommand(textComponent.getText());
         }


         @Override
         public void changedUpdate(final DocumentEvent e)
         {
            fBatchJobManager.setCommand(textComponent.getText());
         }
      });

      // This listener reacts to changes made by the manager, which may arrive from any thread, so
      // each update is moved onto the event thread.
      fBatchJobListener = new AbstractBatchJobManagerListener()
      {
         @Override
         public void commandUpdated()
         {
            SwingUtilities.invokeLater(new Runnable()
            {
               @Override
               public void run()
               {
                  final String command = fBatchJobManager.getCommand();
                  // The equality check ends a cycle: setText fires remove and insert events, which
                  // call setCommand, which fires commandUpdated again. On that next pass the texts
                  // match, so nothing is written.
                  if (!command.equals(textComponent.getText()))
                  {
                     textComponent.setText(command);
                  }
               }
            });
         }


         @Override
         public void starting(final BatchJobDefinition definition)
         {
            // The combo box is disabled while a job runs so the command cannot change mid-run, and
            // finished re-enables it.
            SwingUtilities.invokeLater(new Runnable()
            {
               @Override
               public void run()
               {
                  fComboBox.setEnabled(false);
               }
            });
         }


         @Override
         public void finished()
         {
            SwingUtilities.invokeLater(new Runnable()
            {
               @Override
               public void run()
               {
                  fComboBox.setEnabled(true);
               }
            });
         }
      };
      fBatchJobManager.addListener(fBatchJobListener);
   }

   /**
    * The model is cleared and refilled inside one event-thread task, so the list never mixes old
    * and new entries when it is drawn.
    */
   private void updateEntryPoints()
   {
      SwingUtilities.invokeLater(new
                                    Runnable()
                                    {
                                       @Override
                                       public void run()
                                       {
                                          fModel.removeAllElements();
                                          updateEntryPoints(fModel);
                                       }
                                    });
   }

   private void updateEntryPoints(final DefaultComboBoxModel<ComboBoxSection> model)
   {
      try
      {
         // Each folder reference of the current project maps to a control set, whose project
         // manager supplies that project's entry points and name.
         final Map<? extends FolderReference, ProjectControlSet> references = new FolderReferenceMapGenerator<com.mathworks.toolbox.slproject.project.references.project.ProjectReference>
                                                                       (fProjectManager.getProjectReferenceManager()).generateControlSetMap();
         final List<FolderReference> referenceKeys = new ArrayList<FolderReference>(references.keySet());
         // References are ordered by their project's name so that sections appear alphabetically
         // after the current project.
         Collections.sort(referenceKeys, new Comparator<FolderReference>()
         {
            @Override
            public int compare(final FolderReference a, final FolderReference b)
            {
               return references.get(a).getProjectManager().getName().compareTo(references.get(b).getProjectManager().getName());
            }
         });

         // The current project's section is added first, before any referenced project.
         updateEntryPoints(model, fProjectManager);

         for (final FolderReference reference : referenceKeys)
         {
            final ProjectControlSet applicationSet = references.get(reference);
            updateEntryPoints(model, applicationSet.getProjectManager());
         }
      }
      catch (ProjectException ex)
      {
         // A failure is only logged, and the model keeps whatever sections were added before the
         // exception.
         ProjectExceptionHandler.logException(ex);
      }
   }

   private void updateEntryPoints(final DefaultComboBoxModel<ComboBoxSection> model,
                                  final ProjectManager projectManager)
      throws ProjectException
   {
      // The transformer maps every entry point whose type is not BATCH_JOB to null and returns
      // batch-job ones unchanged.
      final Collection<EntryPoint> entryPoints = ListTransformer.transform(projectManager.getEntryPointManager()
                                                                          .getEntryPoints(), new SafeTransformer<EntryPoint, EntryPoint>()
      {
         @Override
         public EntryPoint transform(EntryPoint obj)
         {
            return (obj.getType() == EntryPointType.BATCH_JOB) ? obj : null;
         } });
      // A project with no batch-job entry points gets no header row at all.
      if (entryPoints.isEmpty())
      {
         return;
      }

      final List<EntryPoint> sorted = new ArrayList<EntryPoint>(entryPoints);
      // Entries within a section are ordered by entry point name.
      Collections.sort(sorted,
                       new Comparator<EntryPoint>()
      {
         @Override
         public int compare(final EntryPoint e1,
                            final EntryPoint e2)
         {
            return e1.getName().compareTo(e2.getName());
         }
      });
      // The header row carries the project name, and the renderer shows it in upper case on grey.
      model.addElement(new ComboBoxHeader(projectManager.getName()));
      for (final EntryPoint entryPoint : sorted)
      {
         model.addElement(new BatchFunctionEntry(entryPoint));
      }
   }

   /**
    * Only the manager listeners are removed, because the action and document listeners live on
    * this object's own components.
    */
   @Override
   public void dispose()
   {
      fProjectManager.removeListener(fProjectListener);
      fBatchJobManager.removeListener(fBatchJobListener);
   }

   @Override
   public JComponent getComponent()
   {
      return fComboBox;
   }

   public void setEnabled(final boolean enable)
   {
      fComboBox.setEnabled(enable);
   }

   /**
    * Draws header rows differently and stops rows matched by the heading predicate from showing as
    * selected.
    */
   private class BatchFunctionComboBoxCellRenderer extends DefaultListCellRenderer
   {
      private final Predicate<ComboBoxSection> fPredicate;


      BatchFunctionComboBoxCellRenderer(final Predicate<ComboBoxSection> predicate)
      {
         fPredicate = predicate;
      }


      @Override
      public Component getListCellRendererComponent(final JList<?> list,
                                                    final Object value,
                                                    final int index,
                                                    final boolean isSelected,
                                                    final boolean cellHasFocus)
      {
         // The selection flag is passed through only when the predicate is false for the value, so
         // matching rows draw unselected. The value is cast to ComboBoxSection, so every model
         // element must be of that type.
         final Component component = super.getListCellRendererComponent(list, value, index,
                                                                        isSelected && !fPredicate.evaluate((ComboBoxSection)value), cellHasFocus);
         if (value instanceof ComboBoxHeader)
         {
            // For example, a header for project "demo" shows as "DEMO" on a light grey background.
            setText(StringUtils.upperCase(value.toString()));
            setBackground(Color.LIGHT_GRAY);
         }
         return component;
      }
   }

}
