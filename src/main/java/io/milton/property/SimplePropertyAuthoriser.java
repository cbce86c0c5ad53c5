/*
 * Decides property access solely by whether the request carries an Auth whose tag is non-null; the
 * method, permission and resource play no part in the decision.
 */
package io.milton.property;

import io.milton.http.Auth;
import io.milton.http.Request;
import io.milton.http.Response;
import io.milton.resource.Resource;

import java.util.HashSet;
import java.util.Set;

import javax.xml.namespace.QName;

public class SimplePropertyAuthoriser implements PropertyAuthoriser{

    public SimplePropertyAuthoriser() {
    }

    @Override
    public Set<CheckResult> checkPermissions(Request request, Request.Method method, PropertyPermission perm, Set<QName> fields, Resource resource) {
        Auth auth = request.getAuthorization();
        Set<CheckResult> notAllowed;
        // Any missing login refuses every requested field with 401; one CheckResult is added per
        // QName in fields.
        if( auth == null || auth.getTag() == null ) {
            notAllowed = new HashSet<>();
            for( QName qn : fields ) {
                notAllowed.add(new CheckResult(qn, Response.Status.SC_UNAUTHORIZED, "Not logged in", resource));
            }
        } else {
            // Logged-in requests get null, not an empty set, so callers must test for null.
            notAllowed = null;
        }
        return notAllowed;
    }
}
