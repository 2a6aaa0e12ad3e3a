/* Stand-in for the host program's API: the host is not rebuilt. */
package com.belteza.api.ui;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/** Shows folders and the files whose name ends in extension. */
public class OpenFileFilter extends FileFilter {
    private final String extension, description;

    public OpenFileFilter(String extension, String description) {
        this.extension = extension.toLowerCase();
        this.description = description;
    }

    @Override
    public boolean accept(File file) {
        return file.isDirectory() || file.getName().toLowerCase().endsWith(extension);
    }

    @Override
    public String getDescription() {
        return description;
    }
}
