/*
 * Starts the geocoding stub server on a free port, points the tx.location settings at it, and
 * checks that TkMapUtils.getLocation splits a full address into province, city, district, street
 * and number, and returns null for input that cannot be geocoded.
 */
package com.zenronix.newretail.toolkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zenronix.newretail.toolkit.bo.LocationBO;
import com.zenronix.newretail.toolkit.util.TkMapUtils;

import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

import stubs.MapApiStubServer;

/** Geocoding through the map API stand-in. */
public class MapUtilsTest {

	@Test
	public void geocodesChineseAddress() throws Exception {
		MapApiStubServer api = new MapApiStubServer(0);
		System.setProperty("tx.location.url", api.getUrl());
		System.setProperty("tx.location.key", "test-key");
		try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext("com.zenronix.newretail.toolkit")) {
			LocationBO location = TkMapUtils.getLocation("浙江省杭州市西湖区文三路100号");
			assertEquals("浙江省", location.getProvince());
			assertEquals("杭州市", location.getCity());
			assertEquals("西湖区", location.getDistrict());
			assertEquals("文三路", location.getStreet());
			assertEquals("文三路100号", location.getStreetNumber());
			// The stub server derives coordinates and adcode from hashes, so only their range and
			// length are checked.
			assertTrue(location.getLat() > 0 && location.getLng() > 0 && location.getAdcode().length() == 6);

			// a space, "&" or "#" in the address is sent as part of it
			assertEquals("文三路1 & 3#号", TkMapUtils.getLocation("杭州市西湖区文三路1 & 3#号").getStreetNumber());
			assertNull(TkMapUtils.getLocation(" "));
			// Blank input, and an address with neither a city nor a district part, both give null
			// rather than an exception.
			assertNull(TkMapUtils.getLocation("nowhere"));
		} finally {
			api.stop();
		}
	}
}
