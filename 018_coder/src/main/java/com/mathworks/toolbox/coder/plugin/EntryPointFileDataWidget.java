/*
 * Shows and edits the input parameters of one entry-point function file in an InputTable, and
 * keeps them in step with the file and the project configuration. The constructor loads the
 * EntryPoint from the file, makes this widget the change listener of every InputDataProperty,
 * builds the table and listens for the preconditions setting. Edits to any property or to the
 * table reach the registered ChangeListeners through changeEvent. fileChanged and setData both fit
 * an old list of inputs to a new signature through syncInputs, which reuses existing properties
 * first by name and then by position, so their type data survives renames. dispose undoes the
 * registrations made by the constructor.
 */
package com.mathworks.toolbox.coder.plugin;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.project.api.FileDataWidget;
import com.mathworks.project.api.ProjectComponentWithSelection;
import com.mathworks.project.api.ValidationMessage;
import com.mathworks.project.api.XmlReader;
import com.mathworks.project.impl.ProjectGUI;
import com.mathworks.project.impl.model.Configuration;
import com.mathworks.toolbox.coder.app.UnifiedTargetFactory;
import com.mathworks.toolbox.coder.model.FunctionUtils;
import com.mathworks.toolbox.coder.plugin.inputtypes.IDPAttributes;
import com.mathworks.toolbox.coder.plugin.inputtypes.IDPChangeEvent;
import com.mathworks.toolbox.coder.plugin.inputtypes.IDPChangeListener;
import com.mathworks.toolbox.coder.plugin.inputtypes.IDPUtils;
import com.mathworks.toolbox.coder.plugin.inputtypes.InputDataProperty;
import com.mathworks.toolbox.coder.plugin.inputtypes.InputTable;
import com.mathworks.toolbox.coder.plugin.inputtypes.UndoRedoManager;
import com.mathworks.util.Converter;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.swing.JPanel;
import javax.swing.border.AbstractBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jetbrains.annotations.Nullable;

/**
 * Exposes the inputs of an entry-point file as a FileDataWidget, backed by
 * an {@link InputTable}.
 */
public class EntryPointFileDataWidget
    implements FileDataWidget, ProjectComponentWithSelection,
               IDPChangeListener, PropertyChangeListener
{
    /**
     * The entry-point file this widget describes; fileChanged re-reads its signature from here.
     */
    private       File                fEntryPointFile;
    /**
     * Listeners told of any input edit. As a HashSet it ignores duplicates and gives no
     * notification order.
     */
    private final Set<ChangeListener> fChangeListeners = new HashSet<ChangeListener>();
    /**
     * Null when FunctionUtils finds no entry point in the file. Most methods then do nothing or
     * return false, and fileChanged tries to load it again.
     */
    private       EntryPoint          fEntryPoint;
    private final JPanel              fPanel;
    private final InputTable          fTable;
    private final Configuration       fConfiguration;
    /**
     * Passed to IDPUtils.convertToXml by getData. The convenience constructors set it from whether
     * the target is a unified target.
     */
    private final boolean             fPackInputXml;

    /**
     * Creates a new widget for the current project's configuration.
     *
     * @param fileFromTree The entry-point file from the enclosing file-set
     *                     tree.
     */
    public EntryPointFileDataWidget(final File fileFromTree)
    {
        // Every argument comes from the current project's configuration: there is no converter,
        // and the target counts as HDL when its key contains "hdl".
        this(ProjectGUI.getInstance().getCurrentProject().getConfiguration(),
             fileFromTree,
             null,
             ProjectGUI.getInstance().getCurrentProject().getConfiguration().getTargetKey().contains("hdl"),
             UnifiedTargetFactory.isUnifiedTarget(ProjectGUI.getInstance().getCurrentProject().getConfiguration().getTarget()));
    }

    public EntryPointFileDataWidget(final Configuration configuration,
                                    final File fileFromTree,
                                    final @Nullable Converter<String,String> converter,
                                    final boolean isHDLTarget)
    {
        // Same as the full constructor, with packInputXml derived from whether the configuration's
        // target is a unified target.
        this(configuration,
             fileFromTree,
             converter,
             isHDLTarget, UnifiedTargetFactory.isUnifiedTarget(configuration.getTarget()));
    }

    public EntryPointFileDataWidget(final Configuration configuration,
                                    final File fileFromTree,
                                    final @Nullable Converter<String,String> converter,
                                    final boolean isHDLTarget,
                                    final boolean packInputXml)
    {
        fConfiguration      = configuration;
        fEntryPointFile     = fileFromTree;
        fPackInputXml       = packInputXml;

        // Must run before the table is built, because the table is given fEntryPoint, which this
        // call sets and which may end up null.
        reloadEntryPoint(fileFromTree);

        // The callback lets changes made through the table reach the same listeners as property
        // changes.
        fTable = createInputTable(fConfiguration,
                                  fEntryPoint,
                                  isHDLTarget,
                                  this,
                                  new Runnable()
                                  {
                                      @Override
                                      public void run()
                                      {
                                          EntryPointFileDataWidget.this.changeEvent();
                                      }
                                  },
                                  converter);

        // One growing column and two preferred-height rows; only the first row is filled.
        final FormLayout formLayout = new FormLayout("default:grow", "p, p");

        final PanelBuilder panelBuilder = new PanelBuilder(formLayout, new MJPanel());
        final CellConstraints constraints = new CellConstraints();

        panelBuilder.add(fTable.getComponent(), constraints.xy(1, 1));

        fPanel = panelBuilder.getPanel();

        // Blank border on the left to indent the table.
        final AbstractBorder leftpadding = new AbstractBorder()
        {
            // Insets are 10 pixels on the left only, which indents the table.
            public Insets getBorderInsets(Component c)
            {
                return new Insets(0, 10, 0, 0);
            }

            public boolean isBorderOpaque() { return false; }

            // The panel is made non-opaque below, so the clearing branch is the one taken unless
            // the panel is later made opaque.
            public void paintBorder(Component c, Graphics g, int x, int y, int width, int height)
            {
                // Use the same color that fTable uses
                if ( ! fPanel.isOpaque() ) {
                    g.clearRect(x, y, width, height);
                }
                else {
                    g.setColor( fTable.getComponent().getBackground() );
                    g.fillRect(x, y, width, height);
                }
            }
        };

        fPanel.setBorder(leftpadding);
        fPanel.setOpaque(false);

        // Removed again in dispose; propertyChange reacts to the preconditions parameter.
        fConfiguration.addPropertyChangeListener(this);
        Utilities.setEntryPointFileDataWidget(this);

        // HDL Coder targets skip this, which also keeps the assertion in setUsePreconditions from
        // failing.
        if (isProjectSupportsPreconditions(configuration)) {
            setUsePreconditions(configuration.getParamAsBoolean("param.UsePreconditions"));
        }
    }

    /**
     * Protected so a subclass can supply its own table. It runs from the constructor, before
     * fPanel is assigned. Each table starts with its own fresh UndoRedoManager, which
     * setUndoRedoManager can later replace.
     */
    protected InputTable createInputTable(final Configuration configuration, final EntryPoint entryPoint,
                                          final boolean isHDLTarget, final IDPChangeListener idpChangeListener,
                                          final Runnable tableChangedCallback, final @Nullable Converter<String,String> converter) {
        return new InputTable(configuration,
                              entryPoint,
                              isHDLTarget,
                              new UndoRedoManager(),
                              idpChangeListener,
                              tableChangedCallback,
                              converter);
    }

    public void setUndoRedoManager(final UndoRedoManager undoRedoManager)
    {
        fTable.setUndoRedoManager(undoRedoManager);
    }

    public EntryPoint getEntryPoint()
    {
        return fEntryPoint;
    }

    File getEntryPointFile()
    {
        return fEntryPointFile;
    }

    /**
     * Replaces fEntryPoint with a fresh load and makes this widget the listener of each of its
     * inputs. When the load yields null, no listener is set and the old entry point is dropped.
     */
    private void reloadEntryPoint(final File fileFromTree)
    {
        fEntryPoint = FunctionUtils.getEntryPoint(fileFromTree);
        if (fEntryPoint != null)
        {
            for (InputDataProperty inChange : fEntryPoint.getInputDataProperties())
            {
                addChangeListener(inChange);
            }

        }
    }

    public void highlightUndefinedInputs()
    {
        fTable.highlightUndefinedInputs();
    }

    /**
     * True as soon as one input is not undefined; an entry point with zero inputs gives false.
     */
    public boolean hasDefinedInputs()
    {
        if (fEntryPoint == null)
        {
            return false;
        }

        for (InputDataProperty prop : fEntryPoint.getInputDataProperties())
        {
            if (!prop.isUndefined())
            {
                return true;
            }
        }

        return false;
    }

    public void clearSelection()
    {
        if (fTable != null)
        {
            fTable.clearSelection();
        }
    }

    //----------------------------------------------------------------------------//
    // Start IDPChangeListener
    //----------------------------------------------------------------------------//
    @Override
    public void stateChanged(final IDPChangeEvent<?> event)
    {
        // Listeners are notified first, then the table is refreshed so a changed property shows at
        // once.
        changeEvent();

        if (fTable != null)
        {
            fTable.getComponent().revalidate();
            fTable.getComponent().repaint();
        }
    }

    private void addChangeListener(final InputDataProperty inChange)
    {
        inChange.setChangeListener(this);
    }
    //----------------------------------------------------------------------------//
    // End IDPChangeListener
    //----------------------------------------------------------------------------//

    private void changeEvent()
    {
        // Each listener gets its own event, with this widget as the source.
        for (ChangeListener li : fChangeListeners)
        {
            li.stateChanged(new ChangeEvent(this));
        }
    }

    /**
     * New properties get this widget as their listener, like the ones loaded in reloadEntryPoint.
     */
    private InputDataProperty createInputDataProperty(final EntryPoint entryPoint, final String name)
    {
        final InputDataProperty inputProperty = new InputDataProperty(entryPoint, name);
        addChangeListener(inputProperty);
        return inputProperty;
    }


    /**
     * Brings the inputs in line with the current signature of the entry-point file.
     */
    public void fileChanged()
    {
        // The entry point may have failed to load earlier; loading is retried once before giving
        // up.
        if (null == fEntryPoint)
        {
            reloadEntryPoint(fEntryPointFile);

            if (null == fEntryPoint)
            {
                return;
            }
        }

        // When the file's signature cannot be parsed, the entry point is reloaded wholesale
        // instead of reconciled.
        final ParsedFunctionParameterNames newNames = Utilities.getEntryPointInputNames(fEntryPointFile);
        if (!newNames.isValid())
        {
            // Signature could not be parsed; reload the entry point from the file.
            reloadEntryPoint(fEntryPointFile);
            return;
        }

        // The comparison goes by order, so the same names in a new order still count as a change.
        final List<String> prevParameterNames = fEntryPoint.getInputNames();
        if (!isSignatureChange(newNames.getInputNames(), prevParameterNames))
        {
            return;
        }

        // syncInputs already reloads the table and notifies listeners; the notification and
        // repaint below run again after it.
        syncInputs(newNames.getInputNames(), prevParameterNames, fEntryPoint.getInputDataProperties());

        changeEvent();

        if (fTable != null)
        {
            fTable.getComponent().revalidate();
            fTable.getComponent().repaint();
        }
    }


    /**
     * Construct a new list of InputDataProperty models that represent newParameterNames,
     * reusing where possible a {@link InputDataProperty} from the previous list of models
     * that best fits the new parameter name.
     */
    private void syncInputs(final List<String> newParameterNames,
                            final List<String> prevParameterNames,
                            final List<InputDataProperty> prevInputs)
    {
        // prevIndices holds, for each new name, the index of the previous input reused for it, or
        // -1 while unmatched. prevAvail marks the previous inputs not yet taken.
        final List<Integer> prevIndices  = new ArrayList<Integer>(newParameterNames.size());
        for (int i = 0; i < newParameterNames.size(); i++)
        {
            prevIndices.add(i, -1);
        }

        final List<Boolean> prevAvail  = new ArrayList<Boolean>(prevParameterNames.size());
        for (int i = 0; i < prevParameterNames.size(); i++)
        {
            prevAvail.add(i, true);
        }

        //
        // First pass - pair each new name with the first unused previous input of the
        // same name.
        //
        for (int newIx=0; newIx < newParameterNames.size(); newIx++)
        {
            // Matching is exact and first-come. With previous names [a, a] and new names [a, b],
            // the first a pairs with index 0, and index 1 stays available.
            final String newName = newParameterNames.get(newIx);
            for (int prevIx = 0; prevIx < prevParameterNames.size(); prevIx++)
            {
                if (!prevAvail.get(prevIx) || !newName.equals(prevParameterNames.get(prevIx)))
                {
                    continue;
                }

                prevIndices.set(newIx, prevIx);
                prevAvail  .set(prevIx, false);
                break;
            }
        }

        final List<InputDataProperty> newInputs = new ArrayList<InputDataProperty>();

        // Second pass: exact matches are kept, and each unmatched name tries the lowest-index
        // previous input still free. Example: previous [a, b, c], new [a, x, c]. The first pass
        // pairs a and c, so x takes b, which is renamed to x and keeps b's settings.
        for (int newIx = 0; newIx < newParameterNames.size(); newIx++)
        {
            final int prevIx = prevIndices.get(newIx);
            if (-1 != prevIx)
            {
                newInputs.add(prevInputs.get(prevIx));
                continue;
            }

            final String newName = newParameterNames.get(newIx);
            boolean didReuseProp = false;

            // A varargin name never takes over another input's property, and the check below keeps
            // a varargin property from being renamed, so varargin settings are reused only by
            // exact name.
            if (!IDPAttributes.isVarargin(newName)) 
            {
                // Only the first free previous input is tried; if that one is varargin, no other
                // is considered and a new property is created.
                final int prevSkipIx = prevAvail.indexOf(true);
                if (-1 != prevSkipIx)
                {
                    final InputDataProperty prevProp = prevInputs.get(prevSkipIx);
                    if (!IDPAttributes.isVarargin(prevProp.getName()))
                    {
                        prevProp.setName(newName, false);
                        newInputs.add(prevProp);
                        prevAvail.set(prevSkipIx, false);
                        didReuseProp = true;
                    }
                }
            }

            // Covers new varargin names with no exact match, and any name left once the previous
            // inputs run out. Previous inputs left unused are dropped.
            if (!didReuseProp) 
            {
                newInputs.add(createInputDataProperty(fEntryPoint, newName));
            }

        }

        // newInputs lines up one-to-one with newParameterNames, in the same order.
        fEntryPoint.replaceInputs(newInputs, this);

        if (fTable != null)
        {
            fTable.reload();
        }

        changeEvent();
    }

    /**
     * Order-sensitive and symmetric in its arguments: true when the sizes differ or any position
     * holds a different name, so [a, b] against [b, a] is a change.
     */
    private static boolean isSignatureChange(final List<String> newParameterNames,
                                             final List<String> prevParameterNames)
    {
        if (newParameterNames.size() != prevParameterNames.size())
        {
            return true;
        }

        for (int i = 0; i < prevParameterNames.size(); i++)
        {
            if (!prevParameterNames.get(i).equals(newParameterNames.get(i)))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Callers must check isProjectSupportsPreconditions first; with assertions enabled this fails
     * otherwise.
     */
    private void setUsePreconditions(final boolean bEnable)
    {
        assert isProjectSupportsPreconditions(fConfiguration);

        if (fEntryPoint != null)
        {
            fEntryPoint.setUsePreconditions(bEnable);
        }
    }

    @Override
    public void setData(final XmlReader xmlReader)
    {
        // Glue data is allowed, and the call is not treated as an undo/redo step.
        setData(xmlReader, true, false);
    }

    /**
     * Replaces the inputs of the entry point with those read from the given XML.
     *
     * @return the result of reconciling the inputs, or false if there is no entry
     *         point or the signature changed
     */
    public boolean setData(final XmlReader newFileContents, final boolean bAllowGlueData,
                           final boolean isUndoRedoApplying)
    {
        if (null == fEntryPoint)
        {
            return false;
        }

        final List<InputDataProperty> newInputs;
        // A missing XML reader is treated as an empty input list. With a non-empty signature that
        // is a signature change, and syncInputs then creates a fresh property for every current
        // name.
        if (newFileContents == null)
        {
            newInputs = new LinkedList<InputDataProperty>();
        }
        else
        {
            newInputs = InputDataProperty.parse(newFileContents, this, fEntryPoint);
        }

        boolean didReconcileInputsCall = false;

        // These are the names of the entry point as it stands, not the names in the XML.
        final List<String> prevParameterNames = fEntryPoint.getInputNames();
        final List<String> newParameterNames  = new ArrayList<String>(newInputs.size());
        for (InputDataProperty newInput : newInputs)
        {
            newParameterNames.add(newInput.getName());
        }

        if (isSignatureChange(prevParameterNames, newParameterNames))
        {
            if (!isUndoRedoApplying)
            {
                // The roles are reversed here: the entry point's current names are the target
                // signature, and the parsed inputs are the pool to reuse. Example: current [u, v]
                // and XML inputs [u, w]; u is reused by name, and w's property is renamed to v.
                // During undo/redo this step is skipped and the inputs stay as they are.
                syncInputs(prevParameterNames, newParameterNames, newInputs);
            }
        }
        else
        {
            // Only an identical signature reaches reconcileInputs, and only its result is
            // returned.
            didReconcileInputsCall  = fEntryPoint.reconcileInputs(newInputs, bAllowGlueData, isUndoRedoApplying, true);
        }

        if (newFileContents != null)
        {
            // nargout is optional; when it is missing, the output count stays as it was.
            final String curNargoutATTR = newFileContents.readAttribute("nargout");

            if (null != curNargoutATTR)
            {
                // A negative value marks variable outputs, but only its magnitude is stored: "-3"
                // sets 3 outputs. A non-numeric value throws NumberFormatException.
                final int nargout_abs = Integer.parseInt(curNargoutATTR);
                final boolean bHasVarOut = (nargout_abs < 0);
                fEntryPoint.setNumOutputs(bHasVarOut ? -nargout_abs: nargout_abs);
            }
        }

        // The reload is skipped while undo/redo is being applied.
        if (fTable != null && !isUndoRedoApplying)
        {
            fTable.reload();
        }

        return didReconcileInputsCall;
    }

    @Override
    public XmlReader getData()
    {
        // Serializes the current entry point, using the pack flag chosen at construction.
        return IDPUtils.convertToXml(fEntryPoint, fPackInputXml);
    }

    public void addChangeListener(final ChangeListener li)
    {
        fChangeListeners.add(li);
    }

    public void removeChangeListener(final ChangeListener li)
    {
        fChangeListeners.remove(li);
    }

    /**
     * This widget never shows validation messages; returning false reports that.
     */
    public boolean showValidationMessage(final ValidationMessage msg)
    {
        return false;
    }

    public void clearValidationMessage()
    {
    }

    public Component getComponent()
    {
        return fPanel;
    }

    public InputTable getTable()
    {
        return fTable;
    }

    /**
     * Reverses the constructor: the table, the Utilities registration and the configuration
     * listener, then each input's listener and open dialog.
     */
    public void dispose() 
    {
        if (fTable != null)
        {
            fTable.dispose();
        }

        Utilities.setEntryPointFileDataWidget(null);
        fConfiguration.removePropertyChangeListener(this);

        if (fEntryPoint == null)
            return;

        for (InputDataProperty input : fEntryPoint.getInputDataProperties())
        {
            input.clearChangeListenerAndActiveDialog();
        }
    }

    @Override
    public void propertyChange(final PropertyChangeEvent event)
    {
        // Other property changes are ignored. The new value is cast to Boolean, so a Boolean is
        // expected.
        if ("param.UsePreconditions".equals(event.getPropertyName()))
        {
            assert isProjectSupportsPreconditions(fConfiguration);
            setUsePreconditions((Boolean) event.getNewValue());

            // Turning preconditions on removes any input highlighting from the table.
            if ((Boolean) event.getNewValue())
            {
                fTable.clearHighlighting();
            }
        }
    }

    static boolean isProjectSupportsPreconditions(final Configuration configuration)
    {
        // Only the HDL Coder target lacks preconditions support.
        return ! configuration.getTarget().getKey().equals("target.matlab.hdlcoder");
    }
}
