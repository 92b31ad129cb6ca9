package com.mathworks.toolbox.distcomp.util;

import java.io.FileDescriptor;
import java.net.InetAddress;
import java.security.Permission;

/**
 * A security manager that permits every checked operation.
 *
 */

public class AllowAllSecurityManager extends SecurityManager
{
    public AllowAllSecurityManager()
    {
        super();
    } 
    
    /**
     * Do nothing.
     *
     * @param p - A permission dictating where access to a particular resource
     *            should be granted. 
     * @param o An Object
     */
    public void checkPermission(Permission p, Object o) {
        return;
    }

    /**
     * Do nothing.
     *
     * @param package_name The name of the package we are checking
     */    
    public void checkPackageAccess(java.lang.String package_name) {
        return;
    }
    
    /**
     * Do nothing.
     */    
    public void checkCreateClassLoader() {
        return;
    }

    /**
     * Do nothing.
     *
     * @param permission the permission to check
     */
    public void checkPermission(Permission permission) {
        return;
    }

    /**
     * Do Nothing.
     * @param t the thread to test.
     */
    public void checkAccess(Thread t) {
        return;
    }

    /**
     * Do Nothing.
     */
    public void checkAccess(ThreadGroup t) {
        return;
    }    

    /**
     * Do Nothing
     * @param filename the filename.
     * @param context the context in which this is happening.
     */
    public void checkRead(String filename, Object context) {
        return;
    }
    /**
      * Do Nothing
      */
    public void checkRead(String filename) {
        return;
    }

    /**
     * Do Nothing
     * @param host The host to connect to
     * @param port The port to connect to
     */
    public void checkConnect(String host, int port) {
        return;
    }

    /**
     * Do Nothing
     * @param s The sting to be connected to.
     * @param port the port number.
     * @param o A Context object
     */
    public void checkConnect(String s, int port, Object o) {
        return;
    }

    /**
     * Do Nothing
     * @param port The port to listen to
     */
    public void checkListen(int port) {
        return;
    }

    /**
     * Do Nothing
     * @param fd The FileDescriptor to use
     */
    public void checkRead(FileDescriptor fd) {
        return;
    }

    /**
     * Do Nothing
     * @param file The String to use
     */
    public void checkWrite(String file) {
        return;
    }
    /**
     * Do Nothing
     * @param fd the FileDescriptor to use
     */
    public void checkWrite(FileDescriptor fd) {
        return;
    }
    /**
     * Do Nothing
     * @param file The String to use for the link
     */
    public void checkLink(String file) {
        return;
    }

    /**
     * Do Nothing
     * @param cmd the string used to check exec
     */
    public void checkExec(String cmd) {
        return;
    }

    /**
     * Do Nothing
     * @param status Exit code
     */
    public void checkExit(int status) {
        // Exiting is allowed.
    }

    /**
     * Do Nothing
     */
    public void checkAwtEventQueueAccess() {
        return;
    }

    /**
     * Do Nothing
     */
    public void checkDelete(String s) {
        return;
    }
    /**
     * Do Nothing
     */
    public void checkMulticast(InetAddress ia) {
        return;
    }
    /**
     * Do Nothing
     */
    @Deprecated
    public void checkMulticast(InetAddress ia, byte b) {
        return;
    }
    /**
     * Do Nothing
     */
    public void checkPrintJobAccess() {
        return;
    }
    /**
     * Do Nothing
     */
    public void checkPropertiesAccess() {
        return;
    }
    /**
     * Do Nothing
     */
    public void checkPropertyAccess(String key) {
        return;
    }
    /**
     * Do Nothing
     */
    public boolean checkTopLevelWindow(Object window) {
        return true;
    }

    /**
     * Do Nothing
     */
    public void checkSecurityAccess(String target) {
        return;
    }
    /**
     * Do Nothing
     */
    public void checkSystemClipboardAccess() {
        return;
    }

    /**
     * Do Nothing
     */
    public void checkSetFactory() {
        return;
    }
    
    /**
     * Do Nothing
     * @param classs    The class to be assessed.
     * @param which     An integer representing the Member accessed.
     */
    public void checkMemberAccess(Class<?> classs, int which) {
        return;
    }
    
    /**
     * Do Nothing
     */
    public void checkPackageDefinition(String pkg) {
        return;
    }
}
