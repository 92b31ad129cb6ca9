/*
 * Watches a folder and prints one line per reported file change to a stream. Each line is a change
 * symbol followed by the file's path relative to the watched folder. The two watch methods
 * register a listener with the shared watcher service and return a handle whose dispose stops that
 * watch. createChangeEntry builds each line from a prefix length that is computed once, at
 * registration.
 */
package com.mathworks.toolbox.cmlinkutils.file.watch.util;

import com.mathworks.toolbox.cmlinkutils.file.watch.FolderWatch;
import com.mathworks.toolbox.cmlinkutils.file.watch.SingletonFileWatcherService;
import com.mathworks.toolbox.cmlinkutils.types.ChangeType;
import com.mathworks.util.Disposable;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;

public class ToStreamFileWatcher {
    public static Disposable watch(final String path) throws IOException {
        return watch( path, System.out );
    }
    
    public static Disposable watch( final String path, final PrintStream writer) throws IOException {
        // The folder's absolute path length is captured once so that each reported file's absolute
        // path can be cut to the part after it; for example, folder /a/b (length 4) and file
        // /a/b/c.txt give "/c.txt".
        final int pathLength = new File(path).getAbsolutePath().length();
        final FolderWatch watcher = SingletonFileWatcherService.getInstance().watch(new File(path));
        watcher.add(new FolderWatch.Listener() {
            @Override
            public void filesChanged(File file, ChangeType changeType) {
                writer.println( createChangeEntry( pathLength, file, changeType ) );
            }
        });

        return new Disposable() {
            @Override
            public void dispose() {
                try {
                    // A failure to stop is printed rather than rethrown, so dispose does not
                    // throw.
                    watcher.stop();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }
    
    public static String createChangeEntry( final int prefixLength, final File file, final ChangeType type )
    {
        String prefix = "";
        
        //+, -, Δ
        
        switch( type ) {
            case ADDED:
                prefix = "+";
                break;
            case DELETED:
                prefix = "-";
                break;
            case CHANGED:
                prefix = "Δ";
                break;
        }
        // A change type not matched above leaves the prefix empty, so the entry starts with a
        // space. The substring call relies on the file's absolute path being at least prefixLength
        // characters long.
        return prefix + " " + file.getAbsolutePath().substring( prefixLength );
    }
}
