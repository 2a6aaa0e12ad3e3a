/* Stand-in for the host program's API: the host is not rebuilt. */
package com.belteza.api.ui;

import javax.swing.JFileChooser;

public class BeltezaFileChooser extends JFileChooser {

    public BeltezaFileChooser(String path, Class<?> owner) {
        super(path);
    }
}
