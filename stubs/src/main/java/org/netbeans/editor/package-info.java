/**
 * Stand-in for the early NetBeans editor library (package org.netbeans.editor), which Maven Central
 * does not serve. Written from the calls the project's text widgets make; only called members, with
 * simple working behaviour on top of javax.swing.text.
 */
package org.netbeans.editor;
