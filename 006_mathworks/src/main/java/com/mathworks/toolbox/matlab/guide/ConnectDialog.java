package com.mathworks.toolbox.matlab.guide;

import com.mathworks.mwt.MWFrame;
import com.mathworks.mwt.window.MWWindowResizer;
import com.mathworks.toolbox.matlab.guide.lowidgets.LOButton;
import com.mathworks.toolbox.matlab.guide.lowidgets.LOTreeView;
import com.mathworks.toolbox.matlab.guide.palette.LOControlWrapper;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * This top-level window makes one event connection and delegates every action to the single
 * ConnectLooper it creates.
 */
class ConnectDialog extends MWFrame  {

        /**
         * Construct a modeless browser for event callback connection.
         *
         * @param sourceWrap wrapper for callback source.
         * @param targetWrap wrapper for connection target.
         */
        ConnectDialog(LayoutArea layout, Frame parent, LOControlWrapper sourceWrap, LOControlWrapper targetWrap) {

                // Build everything non-modally
                super("Connection Browser");

                // Initial size
                setLocation(80,80);
                // The frame opens at 80, 80 with a size of 400 by 240, and ConnectBrowser adds its
                // own 13 and 23 pixel insets inside it.
                setSize(400,240);

                // Single looper does all of the work
                final ConnectLooper looper = new ConnectLooper(layout, this, sourceWrap, targetWrap);

                // Handle all required window events
                addWindowListener(new WindowClosing(looper));
                addComponentListener(new MWWindowResizer(350,150,30000,30000));

                // Make everything
                ConnectBrowser browser = new ConnectBrowser(looper);
                add(browser, BorderLayout.CENTER);

                // Go for real
                setVisible(true);

        }

        // Handle window closing event
        private class WindowClosing extends WindowAdapter {

                private ConnectLooper fLooper;

                WindowClosing(ConnectLooper looper){
                        fLooper = looper;
                }

                /**
                 * Closing from the title bar takes the same dispose path as Cancel, so no
                 * connection is made.
                 */
                public void windowClosing(WindowEvent event){
                        fLooper.closeWindow();
                }

        }



        /**
         * Test harness for ConnectDialog
         */
        public static void main(String[] args) {
                Frame bogus = new Frame();
                LOControlWrapper source = new LOControlWrapper(new LOTreeView(),false,0);
                LOControlWrapper target = new LOControlWrapper(new LOButton(ResourceManager.getString("button.target")),false,0);
                // A null LayoutArea makes buildConnection attach the listener but skip the layout
                // and undo updates.
                new ConnectDialog(null,bogus,source,target);
        }
}
