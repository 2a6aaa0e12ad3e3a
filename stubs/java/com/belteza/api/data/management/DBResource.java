/* Stand-in for the host program's API: the host is not rebuilt. */
package com.belteza.api.data.management;

import java.io.File;
import java.net.URI;

/** A file that a saved object refers to. */
public class DBResource {
    private final URI uri;

    public DBResource(URI uri) {
        this.uri = uri;
    }

    public File getFile() {
        return new File(uri);
    }

    public String getPathString() {
        return getFile().getPath();
    }
}
