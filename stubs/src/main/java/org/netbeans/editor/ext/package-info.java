/**
 * Stand-in for the early NetBeans editor library's extension package (org.netbeans.editor.ext),
 * which Maven Central does not serve. Written from the project's calls; only called members.
 */
package org.netbeans.editor.ext;
