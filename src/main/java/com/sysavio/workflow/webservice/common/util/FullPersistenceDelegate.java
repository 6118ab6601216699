package com.sysavio.workflow.webservice.common.util;

import java.beans.DefaultPersistenceDelegate;
import java.beans.Encoder;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.beans.Statement;
import java.lang.reflect.Method;

/**
 * Persistence delegate that writes every property having a getter and a setter, also those whose
 * value equals a new instance's, which the default delegate leaves out.
 */
public class FullPersistenceDelegate extends DefaultPersistenceDelegate {

    @Override
    protected void initialize(Class<?> type, Object oldInstance, Object newInstance, Encoder out) {
        try {
            for (PropertyDescriptor pd : Introspector.getBeanInfo(type).getPropertyDescriptors()) {
                Method getter = pd.getReadMethod();
                Method setter = pd.getWriteMethod();
                if (getter != null && setter != null) {
                    out.writeStatement(new Statement(oldInstance, setter.getName(),
                            new Object[] {getter.invoke(oldInstance)}));
                }
            }
        } catch (Exception e) {
            out.getExceptionListener().exceptionThrown(e);
        }
    }
}
