/* Stand-in for the demo BeanBinder, which no served jar has: it hands on to the library's own. */
package com.l2fprod.common.demo;

import java.beans.BeanInfo;

import com.l2fprod.common.propertysheet.PropertySheetPanel;

public class BeanBinder extends com.l2fprod.common.beans.BeanBinder {

    public BeanBinder(Object bean, PropertySheetPanel sheet, BeanInfo beanInfo) {
        super(new Object[] { bean }, sheet, beanInfo);
        // The library's binder fills the sheet from the bean's default BeanInfo, not the one given.
        sheet.setBeanInfo(beanInfo);
        sheet.readFromObject(bean);
    }
}
