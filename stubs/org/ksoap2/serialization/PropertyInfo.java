// Stand-in for ksoap2's org.ksoap2.serialization.PropertyInfo (ksoap2 is not served). Own code,
// written from the calls in VeldaNorSoapClient: one named, typed value of a SoapObject.
package org.ksoap2.serialization;

public class PropertyInfo {
    public static final Class<?> INTEGER_CLASS = Integer.class;
    public static final Class<?> STRING_CLASS = String.class;

    String namespace;
    String name;
    Object type;
    Object value;

    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }

    public void setType(Object type) {
        this.type = type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
