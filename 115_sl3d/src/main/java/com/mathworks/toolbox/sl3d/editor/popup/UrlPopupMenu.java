/*
 * Builds a two-item context menu for a URL field in the scene tree, where each item's listener
 * forwards the click to the captured field's open-in-viewer or open-in-editor call.
 */
package com.mathworks.toolbox.sl3d.editor.popup;

import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.toolbox.sl3d.editor.tree.SceneTree;
import com.mathworks.toolbox.sl3d.editor.tree.item.TreeItemField;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class UrlPopupMenu extends MJPopupMenu {

	/**
	 * Constructor for UrlPopupMenu.
	 */
	public UrlPopupMenu(SceneTree tree, final TreeItemField _item) {
		super();
		// The name is derived from the field name: a field named "url" gives "url_UrlPopupMenu".
		setName(_item.getName() + "_UrlPopupMenu");
		
		MJMenuItem openInMatlab = new MJMenuItem("Open In Viewer");
		openInMatlab.setName("OpenInViewer_MenuItem");
		// _item is final so the anonymous listeners can capture it, and the field call runs only
		// when the item is clicked, not at construction.
		openInMatlab.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				_item.matlabOpenInViewer();
			}
		});

		MJMenuItem openInEditor = new MJMenuItem("Open In Editor");
		openInEditor.setName("OpenInEditor_MenuItem");
		openInEditor.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				_item.matlabOpenInEditor();
			}
		});
		
		// Items appear in the order they are added, with the viewer item first.
		add(openInMatlab);
		add(openInEditor);

	}

}
