package com.mathworks.mlwidgets.html;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJToolBar;

import java.awt.event.ActionEvent;

/**
 * The tool bar of an HTMLRenderer: back, forward, home (with the given tip) and reload;
 * subclasses change the items in addDefaultItems.
 */
public class HTMLBrowserToolbar extends MJToolBar {
    private final HTMLRenderer fRenderer;
    private final boolean fShowHome;
    private final String fHomeTip;

    /** Back, forward and reload, with no home button. */
    public HTMLBrowserToolbar(HTMLRenderer renderer) {
        this(renderer, false, null);
    }

    public HTMLBrowserToolbar(HTMLRenderer renderer, boolean showHome, String homeTip) {
        fRenderer = renderer;
        fShowHome = showHome;
        fHomeTip = homeTip;
        setFloatable(false);
        addDefaultItems();
    }

    protected HTMLRenderer getRenderer() {
        return fRenderer;
    }

    protected void addDefaultItems() {
        add(new MJAbstractAction("<") {
            public void actionPerformed(ActionEvent e) {
                fRenderer.goBack();
            }
        });
        add(new MJAbstractAction(">") {
            public void actionPerformed(ActionEvent e) {
                fRenderer.goForward();
            }
        });
        if (fShowHome) {
            MJAbstractAction home = new MJAbstractAction(fHomeTip) {
                public void actionPerformed(ActionEvent e) {
                    if (fRenderer.getHomeUrl() != null) {
                        fRenderer.setCurrentLocation(fRenderer.getHomeUrl());
                    }
                }
            };
            home.setTip(fHomeTip);
            add(home);
        }
        add(fRenderer.fReloadAction);
    }
}
