/*
 * Accepts file names whose suffix from the last dot equals the given extension, dot included and
 * case-sensitive.
 */
package com.mideto.base.log;

import java.io.File;
import java.io.FilenameFilter;

public class ExtensionFilter implements FilenameFilter {
    private String extension;

    public ExtensionFilter(String extension) {
        this.extension = extension;
    }

    @Override
    public boolean accept(File dir, String name) {
        int i = name.lastIndexOf('.');
        // i > 0 rejects names with no dot and names like ".log" whose only dot comes first.
        if (i > 0) {
            String extension = name.substring(i);
            return extension.equals(this.extension);
        }

        return false;
    }
}
