/*
 * Grants a named identity either read-only or full access to a path, in one of two modes.
 * Non-exclusive mode uses the NIO ACL view: it looks up the principal, builds one ALLOW entry with
 * the chosen permission set, appends it to the existing ACL and writes the list back. Exclusive
 * mode shells out to the Windows icacls tool instead. It resets the path's ACL, strips inherited
 * entries, and grants the identity, Administrators, System and the current user reported by
 * whoami. runCommand runs each command and turns a nonzero exit or an interrupt into an
 * IOException.
 */
package com.mathworks.toolbox.parallel.pctutil.io;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.AclEntry;
import java.nio.file.attribute.AclEntryFlag;
import java.nio.file.attribute.AclEntryPermission;
import java.nio.file.attribute.AclEntryType;
import java.nio.file.attribute.AclFileAttributeView;
import java.nio.file.attribute.UserPrincipal;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.io.IOUtils;

public final class ACLPermissionSetter {

    private ACLPermissionSetter() {
    }
    
    /**
     * The exclusive variants rebuild the whole ACL through icacls; the other two only append one
     * entry to what is already there.
     */
    public static void setReadOnlyExclusive(Path file, String identity) throws IOException {
        setPermissions(file, identity, ACL_READ_ONLY, true);
    }
    
    public static void setFullAccessExclusive(Path file, String identity) throws IOException {
        setPermissions(file, identity, ACL_WRITABLE, true);
    }
    
    public static void setReadOnly(Path file, String identity) throws IOException {
        setPermissions(file, identity, ACL_READ_ONLY, false);
    }
    
    public static void setWritable(Path file, String identity) throws IOException {
        setPermissions(file, identity, ACL_WRITABLE, false);
    }
    
    
    private static void setPermissions(final Path file,
                                       final String identity,
                                       final Set<AclEntryPermission> permissions,
                                       final boolean exclusive) throws IOException {
        if(!exclusive) {
            // This needs a file system that supports ACL views; without one the view is null.
            AclFileAttributeView view = Files.getFileAttributeView(file, AclFileAttributeView.class);
            // An unknown identity makes the lookup fail with UserPrincipalNotFoundException, which
            // is an IOException.
            UserPrincipal principal = file.getFileSystem().getUserPrincipalLookupService().lookupPrincipalByName(identity);
            // The inherit flags make the entry apply to files and subdirectories created later
            // inside a directory.
            AclEntry entry = AclEntry.newBuilder()
                    .setType(AclEntryType.ALLOW)
                    .setPrincipal(principal)
                    .setPermissions(permissions)
                    .setFlags(AclEntryFlag.DIRECTORY_INHERIT, AclEntryFlag.FILE_INHERIT)
                    .build();

            // The new entry is added after the existing ones; nothing already in the ACL is
            // removed or replaced.
            Set<AclEntry> toBeSet = new HashSet<AclEntry>();
            toBeSet.add(entry);
            List<AclEntry> acl = view.getAcl();
            acl.addAll(toBeSet);
            view.setAcl(acl);
        } else {
            String currentUser;
            try {
                // The user is captured before the reset and later granted full control, so the
                // running account keeps access to the path; trim drops the trailing newline.
                currentUser = runCommand("whoami").trim();
            } catch(Exception e) {
                throw new IOException("Failed to get current user", e);
            }
            
            // The path is quoted so spaces survive; /reset clears the explicit entries before the
            // exclusive grants are applied.
            String resetCommand = "icacls \"" + file + "\" /reset";
            try {
                runCommand(resetCommand);
            } catch(IOException ioe) {
                throw new IOException("Failed to reset permissions for path:\n" + file, ioe);
            }
            
            assert permissions == ACL_READ_ONLY || permissions == ACL_WRITABLE;
            // This is a reference comparison: ACL_WRITABLE maps to F, and any other set, including
            // an equal copy, maps to R.
            String permValue = permissions == ACL_WRITABLE ? "F" : "R";
            // /inheritancelevel:r removes inherited entries, and each /grant:r replaces that
            // principal's rights rather than adding to them. For identity worker with read-only
            // access, the grant reads "worker":(OI)(CI)R.
            String command =  "icacls \"" + file + "\" " +
                "/inheritancelevel:r " +
                "/grant:r \"" + identity + "\":(OI)(CI)" + permValue + " " +
                "/grant:r *S-1-5-32-544:(OI)(CI)F " + // Administrators
                "/grant:r *S-1-5-18:(OI)(CI)F " +     // System
                "/grant:r \"" + currentUser + "\":(OI)(CI)F "; // Grant original user

            try {
                runCommand(command);
            } catch (Exception e) {
                // initCause keeps the runCommand failure, whose message carries the icacls error
                // output.
                final IOException toThrow = new IOException("Failed to set permissions for path:" + "\n" + file);
                toThrow.initCause(e);
                throw toThrow;
            }
        }
    }

    private static String runCommand(String command) throws IOException {
        Process process = Runtime.getRuntime().exec(command);
        try {
            // stdout is returned only on exit code 0; stderr is read only to build the failure
            // message.
            int exitCode = process.waitFor();
            String stdOut = IOUtils.toString(process.getInputStream(), Charset.defaultCharset());
            if(exitCode != 0) {
                String commandErr = IOUtils.toString(process.getErrorStream(), Charset.defaultCharset());
                final IOException toThrow = new IOException("Failed to run command:" +
                                                            "\n" + command +
                                                            "\n" + "Error output:" +
                                                            "\n" + commandErr);
                throw toThrow;
            }
            return stdOut;
        } catch (InterruptedException ie) {
            // The interrupt flag is restored so callers can still see it after it is wrapped in an
            // IOException.
            Thread.currentThread().interrupt();
            throw new IOException("Interrupted while running command:" +
                                  "\n" + command, ie);
        } finally {
            // This runs on every path: all three pipes are closed and the process is destroyed.
            IOUtils.closeQuietly(process.getOutputStream());
            IOUtils.closeQuietly(process.getInputStream());
            IOUtils.closeQuietly(process.getErrorStream());
            process.destroy();
        }
    }

    /**
     * These are read, list and execute rights only, with no write, append, delete or ACL-change
     * rights.
     */
    private static final Set<AclEntryPermission> ACL_READ_ONLY = EnumSet.of(
            AclEntryPermission.READ_ACL,
            AclEntryPermission.READ_ATTRIBUTES,
            AclEntryPermission.READ_DATA,
            AclEntryPermission.READ_NAMED_ATTRS,
            AclEntryPermission.LIST_DIRECTORY,
            AclEntryPermission.EXECUTE,
            AclEntryPermission.SYNCHRONIZE
    );
    
    /**
     * This is every AclEntryPermission, including WRITE_ACL and WRITE_OWNER; exclusive mode maps
     * this set to the icacls F right.
     */
    private static final Set<AclEntryPermission> ACL_WRITABLE = EnumSet.allOf(AclEntryPermission.class);
}
