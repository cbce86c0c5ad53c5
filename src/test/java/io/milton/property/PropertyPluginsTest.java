/*
 * Tests property handling with JDK dynamic proxies that stand in for request and resource
 * interfaces, with no real server. One test checks that the simple authoriser refuses every
 * requested field when there is no login or the login has no tag. The other writes, reads, clears
 * and lists a custom property through the patch setter and the PROPFIND builder, which share one
 * property source list and one backing map.
 */
package io.milton.property;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import io.milton.http.Auth;
import io.milton.http.Request;
import io.milton.http.Response;
import io.milton.http.webdav.DefaultPropFindPropertyBuilder;
import io.milton.http.webdav.PropPatchParseResult;
import io.milton.http.webdav.PropertySourcePatchSetter;
import io.milton.resource.MultiNamespaceCustomPropertyResource;
import io.milton.resource.PropFindableResource;
import io.milton.resource.Resource;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.namespace.QName;

import org.junit.Test;

public class PropertyPluginsTest {
	/**
	 * One property in a custom namespace and one in the DAV: namespace, so refusals are shown to
	 * cover both.
	 */
	static final QName COLOR = new QName("urn:test", "color"), SIZE = new QName("DAV:", "size");

	/**
	 * Builds a proxy implementing all the given interfaces; property calls go to the map, and any
	 * other method returns answer, which is how the Auth reaches the authoriser.
	 */
	static Object proxy(Map<QName, Object> props, Object answer, Class<?>... types) {
		return Proxy.newProxyInstance(PropertyPluginsTest.class.getClassLoader(), types,
				(p, m, a) -> {
					switch (m.getName()) {
					case "getProperty": return props.get(a[0]);
					// A null value means the property is cleared, so its key is removed rather
					// than stored as null.
					case "setProperty": if (a[1] == null) props.remove(a[0]); else props.put((QName) a[0], a[1]); return null;
					case "getPropertyMetaData": return new PropertySource.PropertyMetaData(PropertySource.PropertyAccessibility.WRITABLE, String.class);
					case "getAllPropertyNames": return new ArrayList<>(props.keySet());
					default: return answer;
					}
				});
	}

	@Test
	public void authoriserRefusesRequestsWithoutLogin() {
		PropertyAuthoriser authoriser = new SimplePropertyAuthoriser();
		Resource resource = (Resource) proxy(null, null, Resource.class);
		Set<QName> fields = new HashSet<>(Arrays.asList(COLOR, SIZE));
		// Both a missing Auth and an Auth with a null second argument count as not logged in.
		for (Auth auth : new Auth[] { null, new Auth("anna", null) }) {
			Set<PropertyAuthoriser.CheckResult> refused = authoriser.checkPermissions((Request) proxy(null, auth, Request.class),
					Request.Method.PROPPATCH, PropertyAuthoriser.PropertyPermission.WRITE, fields, resource);
			Set<QName> names = new HashSet<>();
			for (PropertyAuthoriser.CheckResult result : refused) {
				names.add(result.getField());
				assertEquals(Response.Status.SC_UNAUTHORIZED, result.getStatus());
				assertEquals("Not logged in", result.getDescription());
				assertSame(resource, result.getResource());
			}
			// Every requested field must have a refusal, one result for each of the two names.
			assertEquals(fields, names);
		}
		// With a tag set, a null result means nothing was refused.
		assertNull(authoriser.checkPermissions((Request) proxy(null, new Auth("anna", "tag"), Request.class),
				Request.Method.PROPFIND, PropertyAuthoriser.PropertyPermission.READ, fields, resource));
	}

	@Test
	public void sourceReadsWritesClearsAndListsCustomProperties() throws Exception {
		List<PropertySource> sources = Collections.<PropertySource>singletonList(new MultiNamespaceCustomPropertySource());
		PropertySourcePatchSetter patch = new PropertySourcePatchSetter(sources);
		DefaultPropFindPropertyBuilder find = new DefaultPropFindPropertyBuilder(sources);
		Map<QName, Object> props = new HashMap<>();
		PropFindableResource resource = (PropFindableResource) proxy(props, null,
				MultiNamespaceCustomPropertyResource.class, PropFindableResource.class);

		// An empty remove set means this patch only sets COLOR, which goes through setProperty
		// into the map.
		patch.setProperties("/doc", new PropPatchParseResult(Collections.singletonMap(COLOR, "blue"), Collections.<QName>emptySet()), resource);
		assertEquals("blue", find.getProperty(COLOR, resource).getValue());
		assertEquals(Collections.singleton(COLOR), find.findAllProps(resource));

		// Putting COLOR in the remove set makes the setter pass null, which empties the map.
		patch.setProperties("/doc", new PropPatchParseResult(Collections.<QName, String>emptyMap(), Collections.singleton(COLOR)), resource);
		assertTrue(props.isEmpty());
		// The field is still returned for a cleared property, only with a null value.
		assertNull(find.getProperty(COLOR, resource).getValue());

		// This resource lacks the custom property interface, so the source finds no field and no
		// names.
		PropFindableResource other = (PropFindableResource) proxy(null, null, PropFindableResource.class);
		assertNull(find.getProperty(COLOR, other));
		assertTrue(find.findAllProps(other).isEmpty());
	}
}
