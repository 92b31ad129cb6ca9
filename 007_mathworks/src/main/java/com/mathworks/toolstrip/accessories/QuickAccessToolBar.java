/*
 * Builds and keeps current a Swing toolbar of quick-access tools, drawn from a configuration and a
 * tool registry. The constructor hooks listeners on the registry and, when a toolstrip is given,
 * on its STATE attribute and its tab collection; setConfiguration adds one on the configuration.
 * Each listener leads to updateToolBar, which refills the bar through the populator and then
 * numbers its buttons with sequential mnemonics. The bar is created lazily by getToolBar or
 * getComponent, and no refill happens before that. dispose removes the listeners the constructor
 * and setConfiguration added.
 */
package com.mathworks.toolstrip.accessories;

import com.mathworks.common.icons.MiscellaneousIcon;
import com.mathworks.desktop.attr.Attribute;
import com.mathworks.desktop.attr.AttributeChangeEvent;
import com.mathworks.desktop.attr.AttributeChangeListener;
import com.mathworks.desktop.client.ClientCollectionListener;
import com.mathworks.desktop.mnemonics.HasMnemonic;
import com.mathworks.desktop.mnemonics.Mnemonic;
import com.mathworks.desktop.mnemonics.MnemonicPath;
import com.mathworks.desktop.mnemonics.Mnemonics;
import com.mathworks.desktop.mnemonics.MnemonicsManagers;
import com.mathworks.desktop.mnemonics.MnemonicsProvider;
import com.mathworks.mwswing.ExtendedButton;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJToolBar;
import com.mathworks.mwswing.UIEventLogger;
import com.mathworks.toolstrip.Toolstrip;
import com.mathworks.toolstrip.ToolstripTab;
import com.mathworks.toolstrip.components.PopupListener;
import com.mathworks.toolstrip.components.TSButton;
import com.mathworks.toolstrip.components.TSDropDownButton;
import com.mathworks.toolstrip.components.TSToggleButton;
import com.mathworks.toolstrip.components.TSUtil;
import com.mathworks.toolstrip.factory.ContextTargetingManager;
import com.mathworks.toolstrip.factory.QuickAccessConfiguration;
import com.mathworks.toolstrip.factory.TSFactory;
import com.mathworks.toolstrip.factory.TSRegistry;
import com.mathworks.toolstrip.factory.TSToolPath;
import com.mathworks.util.Predicate;
import com.mathworks.util.async.Status;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NotNull;

/**
 * Implements the toolstrip's quick access toolbar.
 */
public class QuickAccessToolBar {
    /** The toolstrip whose state and tabs are tracked, may be null. */
    private final Toolstrip fToolstrip;

    /** Registry listener to make changes. **/
    private TSRegistry.Listener fRegistryListener;

    /**
     * Calls updateToolBar when the toolstrip's STATE attribute changes; stays null when no
     * toolstrip was given.
     */
    private AttributeChangeListener fAttributeListener;
    /**
     * Posts a deferred rebuild when tabs are added or removed; stays null when no toolstrip was
     * given.
     */
    private TabCollectionListener fTabListener;

    /**
     * Required non-null by the constructor; its coalescing listener triggers rebuilds and is
     * removed in dispose.
     */
    private final TSRegistry fRegistry;
    /**
     * Created on first use by getToolBar; updateToolBar does nothing while this is still null.
     */
    private MJToolBar fToolBar;
    private MnemonicsProvider fMnemonicsProvider;

    private ContextTargetingManager fTargetingManager;
    /**
     * When non-null, each rebuild passes a filtered QuickAccessConfiguration built from fConfig
     * and this predicate instead of fConfig itself.
     */
    private Predicate<TSToolPath> fFilter;
    private QuickAccessConfiguration.ChangeListener fConfigListener;
    /**
     * May be null, in which case updateToolBar does nothing and the bar keeps whatever it last
     * showed.
     */
    private QuickAccessConfiguration fConfig;
    private ToolBarPopulator fPopulator;
    /**
     * Only compared and returned in this class; changing it through setGrowthEnd forces a rebuild.
     */
    private int fGrowthEnd = AbstractButton.LEFT;
    /**
     * Built only if a drop-down listener is set when getComponent first creates the bar; otherwise
     * null, and getComponent returns the bare toolbar.
     */
    private JComponent fWrapper;
    private PopupListener fDropDownListener;

    /**
     * Strategy that fills the toolbar; the constructor installs one that delegates to
     * TSFactory.populate, and setPopulator can replace it.
     */
    public interface ToolBarPopulator{
        void populate(JToolBar toolBar, QuickAccessConfiguration config, TSRegistry registry, Toolstrip t, ContextTargetingManager m);
    }

    /** Key in the bar's client properties which refers back to the QAB */
    static final String QUICK_ACCESS_TOOLBAR_PROPERTY = "QuickAccessToolBar";

    /** Attribute on the toolstrip which refers back to the toolbar */
    static final Attribute<QuickAccessToolBar> QUICK_ACCESS_TOOLBAR_ATTRIBUTE = new Attribute<QuickAccessToolBar>("QuickAccessToolBar");

    /**
     * Creates a quick access toolbar.
     * @param configuration null for empty toolbar
     */
    public QuickAccessToolBar(Toolstrip toolstrip, @NotNull TSRegistry registry, QuickAccessConfiguration configuration) {
        fToolstrip = toolstrip;
        fRegistry = registry;

        // Runs before any populator is set, which is harmless here because fToolBar is still null
        // and updateToolBar returns without calling it.
        setConfiguration(configuration);
        setPopulator(new ToolBarPopulator() {
            @Override
            public void populate(JToolBar toolBar, QuickAccessConfiguration config, TSRegistry registry, Toolstrip t, ContextTargetingManager m) {
                TSFactory.populate(toolBar, config, registry, t, m);
            }
        });
        if (fToolstrip != null) {
            // Lets the toolstrip find this instance through QUICK_ACCESS_TOOLBAR_ATTRIBUTE;
            // dispose resets it to null.
            fToolstrip.setAttribute(QUICK_ACCESS_TOOLBAR_ATTRIBUTE, this);
            fAttributeListener = new AttributeChangeListener() {
                public void attributeChange(AttributeChangeEvent event) {
                    Attribute attribute = event.getAttribute();
                    if (attribute == Toolstrip.STATE) { // update when the toolstrip state changes
                        updateToolBar();
                    }
                }
            };

            fToolstrip.addAttributeChangeListener(fAttributeListener);
            fTabListener = new TabCollectionListener();
            fToolstrip.getModel().addClientCollectionListener(fTabListener);
        }
        fRegistryListener = new TSRegistry.Listener() {
            @Override
            public void registryUpdated(TSRegistry.UpdateEvent event) {
                updateToolBar();
            }
        };
        // Any registry update rebuilds the bar.
        fRegistry.addCoalescingListener(fRegistryListener);
    }

    public void setTargetingManager(ContextTargetingManager targetingManager) {
        fTargetingManager = targetingManager;
    }

    public void setFilter(Predicate<TSToolPath> filter) {
        fFilter = filter;
        updateToolBar();
    }

    public void setGrowthEnd(int growthEnd) {
        if (growthEnd != fGrowthEnd) {
            fGrowthEnd = growthEnd;
            updateToolBar();
        }
    }

    public int getGrowthEnd() {
        return fGrowthEnd;
    }

    public void setDropDownListener(PopupListener listener) {
        fDropDownListener = listener;
    }

    /**
     * The wrapper decision is made only on the call that creates the bar; if getToolBar ran first,
     * or the listener is set later, no drop-down is added and the bare bar is returned.
     */
    public JComponent getComponent() {
        if (fToolBar == null) {
            getToolBar();

            if (fDropDownListener != null) {
                fWrapper = new MJPanel(new BorderLayout());
                fWrapper.setOpaque(false);
                fWrapper.add(fToolBar, BorderLayout.CENTER);

                // The icon-only drop-down sits east of the bar inside the wrapper and forwards its
                // popup to fDropDownListener.
                TSDropDownButton dropDownButton = new TSDropDownButton(MiscellaneousIcon.SHOW_ACTIONS.getIcon());
                dropDownButton.setHideArrow(true);
                dropDownButton.putClientProperty("iconShadowProperty", false);
                dropDownButton.setPopupListener(fDropDownListener);

                fWrapper.add(dropDownButton, BorderLayout.EAST);
            }
        }
        return fWrapper == null ? fToolBar : fWrapper;
    }

    /** Creates the toolbar component. */
    public MJToolBar getToolBar() {
        if (fToolBar == null) {
            fMnemonicsProvider = new MnemonicsProvider() {
                @Override
                @NotNull
                public Status<Component> select(@NotNull MnemonicPath mnemonicPath) {
                    // Only the first mnemonic of the path is acted on: its component is cast to
                    // AbstractButton, the key press is logged and the button is clicked. An empty
                    // path still returns success.
                    if (!mnemonicPath.isEmpty()) {
                        Mnemonic selectedMnemonic = mnemonicPath.getPath().get(0);
                        AbstractButton button = (AbstractButton) selectedMnemonic.getComponent();

                        UIEventLogger.logKeyPress(button.getName(), button, "BUTTON", new KeyStroke[]{TSUtil.getMnemonicStroke(selectedMnemonic.getMnemonic())});
                        button.doClick();
                    }

                    return new Status.Success<Component>();
                }

                @Override
                @NotNull
                public Mnemonics getMnemonics(@NotNull MnemonicPath mnemonicPath) {
                    // Mnemonics are offered only at the top level. They come from TSButton and
                    // TSToggleButton components that are showing and not on the more menu. A bar
                    // of zero width, such as one not yet laid out, yields an empty list.
                    if (mnemonicPath.isEmpty()) {
                        List<Mnemonic> mnemonicList = new ArrayList<Mnemonic>(fToolBar.getComponentCount());
                        if (fToolBar.getWidth() > 0) {
                            for (int i = 0; i < fToolBar.getComponentCount(); i++) {
                                Component component = fToolBar.getComponent(i);
                                if ((component instanceof TSButton || component instanceof TSToggleButton) && !fToolBar.isOnMoreMenu(component)) {
                                    if (component.isShowing()) { // Inhibit mnemonics for buttons that are not showing
                                        Mnemonic mnemonic = ((HasMnemonic) component).getComponentMnemonic();
                                        if (mnemonic != null) {
                                            mnemonicList.add(mnemonic);
                                        }
                                    }
                                }
                            }
                        }
                        return new Mnemonics(mnemonicList);
                    }
                    return new Mnemonics();
                }

                @Override
                public Status<Component> cancel(@NotNull MnemonicPath mnemonicPath) {
                    return null;
                }

                public boolean isFocusOwner() {
                    return fToolBar.isFocusOwner();
                }

                public boolean isDefaultFocusOwner() {
                    return false;
                }
            };
            fToolBar = new MJToolBar() {
                @Override
                public void addNotify() {
                    super.addNotify();
                    // The provider is tied to the window holding the bar, so keys reach it only
                    // while the bar is displayable; it is unregistered with the same window lookup
                    // before super.removeNotify runs.
                    MnemonicsManagers.get().register(fMnemonicsProvider, SwingUtilities.windowForComponent(this));
                }

                @Override
                public void removeNotify() {
                    MnemonicsManagers.get().unRegister(fMnemonicsProvider, SwingUtilities.windowForComponent(this));
                    super.removeNotify();
                }
            };

            fToolBar.setName("QuickAccessToolBar");
            fToolBar.setOpaque(false);
            fToolBar.setFloatable(false);
            fToolBar.setBorder(BorderFactory.createEmptyBorder());
            // Lets code holding only the toolbar component get back to this instance.
            fToolBar.putClientProperty(QUICK_ACCESS_TOOLBAR_PROPERTY, this);
            fToolBar.setAllowButtonText(true);
            // First fill of the new bar; earlier configuration and filter changes are applied
            // here.
            updateToolBar();
        }
        return fToolBar;
    }

    public QuickAccessConfiguration getConfiguration() {
        return fConfig;
    }

    /** @param configuration may be null */
    public void setConfiguration(QuickAccessConfiguration configuration) {
        // Identity check: passing the current configuration again does nothing, not even a
        // rebuild.
        if (fConfig != configuration) {
            if (fConfig != null) {
                fConfig.removeListener(fConfigListener);
            }
            fConfig = configuration;
            if (fConfig != null) {
                // A single listener is created once and reused across configurations; the previous
                // configuration was detached from it above.
                if (fConfigListener == null) {
                    fConfigListener = new QuickAccessConfiguration.ChangeListener() {
                        public void configurationChanged(QuickAccessConfiguration.ChangeEvent event) {
                            // A label-visibility change is applied in place, without a rebuild.
                            // The first component whose "tool path" client property equals the
                            // tool's path gets its text hidden or shown. Any other change type
                            // rebuilds the whole bar.
                            if (event.getType() == QuickAccessConfiguration.ChangeType.LABEL_VISIBILITY) {
                                TSToolPath path = event.getTool().getPath();
                                for (Component component : fToolBar.getComponents()) {
                                    TSToolPath buttonsPath = component instanceof JComponent ? (TSToolPath)((JComponent)component).getClientProperty("tool path") : null;
                                    if (path.equals(buttonsPath)) {
                                        if (component instanceof ExtendedButton) {
                                            ExtendedButton button = (ExtendedButton)component;
                                            if (event.getTool().isLabelVisible()) {
                                                button.unHideText();
                                            } else {
                                                button.hideText();
                                            }
                                        }
                                        // Stops at the first matching path even when that
                                        // component is not an ExtendedButton.
                                        break;
                                    }
                                }
                            } else{
                                updateToolBar();
                            }
                        }
                    };
                }
                fConfig.addListener(fConfigListener);
            }
            // With a null configuration this call does nothing, so the old buttons stay on the
            // bar.
            updateToolBar();
        }
    }

    /**
     * Takes effect at the next rebuild; setting a populator does not itself refill the bar.
     */
    public void setPopulator(ToolBarPopulator populator) {
        fPopulator = populator;
    }

    private void updateToolBar() {
        if (fToolBar != null && fConfig != null) {
            // The filtered copy is built afresh on every rebuild, so filter results track the
            // current configuration.
            fPopulator.populate(fToolBar, fFilter == null ? fConfig : new QuickAccessConfiguration(fConfig, fFilter),
                    fRegistry, fToolstrip, fTargetingManager);
            // Only TSButton and TSToggleButton components take mnemonics. They are numbered in bar
            // order, and other components use no index: button, separator, toggle get indices 0
            // and 1.
            int i = 0;
            for (int j = 0; j < fToolBar.getComponentCount(); j++) {
                Component comp = fToolBar.getComponent(j);
                if (comp instanceof TSButton) {
                    ((TSButton)comp).setButtonMnemonic(TSUtil.getSequentialMnemonic(i++));
                } else if (comp instanceof TSToggleButton) {
                    ((TSToggleButton)comp).setButtonMnemonic(TSUtil.getSequentialMnemonic(i++));
                }
            }
        }
    }

    /**
     * Removes the listeners added by the constructor and setConfiguration and clears the toolstrip
     * attribute; the bar's mnemonic registration is left to removeNotify.
     */
    public void dispose() {
        if (fConfig != null) {
            fConfig.removeListener(fConfigListener);
        }
        if (fToolstrip != null) {
            fToolstrip.setAttribute(QUICK_ACCESS_TOOLBAR_ATTRIBUTE, null);
            fToolstrip.removeAttributeChangeListener(fAttributeListener);
            fToolstrip.getModel().removeClientCollectionListener(fTabListener);
        }
        fRegistry.removeListener(fRegistryListener);
    }

    /**
     * Merges tab additions and removals into one rebuild run later on the AWT event queue; moves
     * are ignored.
     */
    private class TabCollectionListener implements ClientCollectionListener<ToolstripTab>, Runnable {
        private boolean iIsUpdatePending;

        public void clientAdded(ClientCollectionListener.Added<ToolstripTab> event) {
            // defer the update to the event queue
            postUpdate();
        }

        public void clientRemoved(Removed<ToolstripTab> removed) {
            postUpdate();
        }

        public void clientMoved(Moved<ToolstripTab> moved) {
            // not needed for QABs
        }

        private void postUpdate() {
            // The pending flag keeps a single run queued, so a burst of three tab additions causes
            // one updateToolBar call.
            if (!iIsUpdatePending) {
                iIsUpdatePending = true;
                EventQueue.invokeLater(this);
            }
        }

        public void run() {
            updateToolBar();
            // Cleared only after the rebuild returns, so the next tab event queues a fresh run.
            iIsUpdatePending = false;
        }
    }
}
