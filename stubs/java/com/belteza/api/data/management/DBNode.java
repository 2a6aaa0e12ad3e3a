/* Stand-in for the host program's API: the host is not rebuilt. */
package com.belteza.api.data.management;

import java.util.LinkedHashMap;
import java.util.Map;

/** A saved project node: a tag and named text properties. */
public class DBNode {
    private String tagID = "";
    private final Map<String, String> properties = new LinkedHashMap<>();

    public String getTagID() {
        return tagID;
    }

    public void setTagID(String tagID) {
        this.tagID = tagID;
    }

    /** Null when the property is absent. */
    public String getProperty(String name) {
        return properties.get(name);
    }

    public void setProperty(String name, String value) {
        properties.put(name, value);
    }

    @Override
    public String toString() {
        return tagID + " " + properties;
    }
}
