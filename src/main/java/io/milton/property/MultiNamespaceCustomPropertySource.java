/*
 * Adapts the generic property-source contract to resources that implement
 * MultiNamespaceCustomPropertyResource, passing each namespace-qualified QName straight through to
 * the resource. Reads and writes cast the resource without checking its type, while metadata
 * lookup and name listing check first and fall back to null or an empty list.
 */
package io.milton.property;

import io.milton.http.exceptions.NotAuthorizedException;
import io.milton.resource.MultiNamespaceCustomPropertyResource;
import io.milton.resource.Resource;

import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

/**
 * 
 * This is used to read and write CPR provided properties which are fully qualified
 * with namespace
 * 
 */
public class MultiNamespaceCustomPropertySource implements PropertySource {
    
    @Override
    public Object getProperty(QName name, Resource resource) {

        // Unchecked cast: a resource of any other type raises ClassCastException here and in
        // setProperty, so callers must route only matching resources to this source.
        MultiNamespaceCustomPropertyResource cpr = (MultiNamespaceCustomPropertyResource) resource;
        return cpr.getProperty(name);
    }

    @Override
    public void setProperty(QName name, Object value, Resource resource) throws PropertySetException, NotAuthorizedException {
        MultiNamespaceCustomPropertyResource cpr = (MultiNamespaceCustomPropertyResource) resource;
        cpr.setProperty(name, value);
    }

    @Override
    public PropertySource.PropertyMetaData getPropertyMetaData(QName name, Resource resource) {
        if (resource instanceof MultiNamespaceCustomPropertyResource) {
            MultiNamespaceCustomPropertyResource cpr = (MultiNamespaceCustomPropertyResource) resource;
            return cpr.getPropertyMetaData(name);
        } else {
            // Other resource types get null metadata rather than an exception.
            return null;
        }
    }

    @Override
    public void clearProperty(QName name, Resource resource) throws PropertySetException, NotAuthorizedException {
        // Clearing is a write of null, so its effect is whatever the resource does when
        // setProperty receives a null value.
        setProperty(name, null, resource);
    }

    @Override
    public List<QName> getAllPropertyNames(Resource resource) {
        if( resource instanceof MultiNamespaceCustomPropertyResource ) {
            MultiNamespaceCustomPropertyResource cpr = (MultiNamespaceCustomPropertyResource) resource;
            return cpr.getAllPropertyNames();
        } else {
            // A fresh empty list per call, so callers may add to it without affecting later calls.
            return new ArrayList<QName>();
        }
    }
}
