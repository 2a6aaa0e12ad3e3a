/*
 * Supplies the property labels for model objects: the base class rows plus four rows for scale,
 * wireframe, lighting and modelLayers. The table is built on first use and kept in a static array
 * that all instances share.
 */
package com.belteza.model;

import com.belteza.api.Language;
import com.belteza.api.data.DataObjectRB;

public class ModelObjectRB extends DataObjectRB {

    private static Object[][] results = null;

    @Override
    protected Object[][] getContents() {
        // Built once, so Language is queried only on the first call and every later call returns
        // the same array.
        if (results == null) {
            Object[][] dataArray = super.getContents();

            // Four extra rows follow the base rows, which are copied cell by cell.
            results = new Object[dataArray.length + 4][2];

            for (int i = 0; i < dataArray.length; i++) {
                for (int t = 0; t < dataArray[i].length; t++) {
                    results[i][t] = dataArray[i][t];
                }
            }

            results[dataArray.length + 0][0] = "scale";
            results[dataArray.length + 0][1] = Language.getTranslatedText("Model", "scale");

            results[dataArray.length + 1][0] = "wireframe";
            results[dataArray.length + 1][1] = Language.getTranslatedText("Model", "wireframe");

            results[dataArray.length + 2][0] = "lighting";
            results[dataArray.length + 2][1] = Language.getTranslatedText("Model", "lighting");


            results[dataArray.length + 3][0] = "modelLayers";
            // Unlike the other three, this label is a fixed string and is not looked up through
            // Language.
            results[dataArray.length + 3][1] = "Layers";

        }

        return results;
    }
}
