// Stand-in for ksoap2's org.ksoap2.serialization.SoapObject (ksoap2 is not served). Own code,
// written from the calls in VeldaNorSoapClient: an XML element with its properties in order. In a
// request the properties are the method's parameters; in a reply a nested element is a SoapObject
// and an element holding only text is a String property.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {
    final String namespace;
    final String name;
    final List<PropertyInfo> properties = new ArrayList<>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public SoapObject addProperty(PropertyInfo property) {
        properties.add(property);
        return this;
    }

    public int getPropertyCount() {
        return properties.size();
    }

    public Object getProperty(int index) {
        return properties.get(index).value;
    }

    /** The text of a property; an empty element reads as "". */
    public String getPropertyAsString(int index) {
        Object value = getProperty(index);
        if (value instanceof SoapObject && ((SoapObject) value).getPropertyCount() == 0) {
            return "";
        }
        return String.valueOf(value);
    }
}
