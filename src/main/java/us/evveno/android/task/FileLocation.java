/*
 * Pairs a directory with a file name and joins them into a File.
 */
package us.evveno.android.task;

import java.io.File;

public class FileLocation {
    public File dir;
    public String name;

    public File getFile() {
        return new File(dir, name);
    }
}
