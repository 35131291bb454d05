/*
 * Robolectric puts this in place of Geocoder's reverse lookup: a test sets the static city before
 * the app looks up its location, and Robolectric calls the Resetter between tests, so one test's
 * city does not reach the next.
 */
package com.garrador.client;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** Geocoder for tests: every address lookup answers the city a test sets (none by default). */
@Implements(Geocoder.class)
public class ShadowCityGeocoder {
	public static String city;

	@Implementation
	protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
		List<Address> found = new ArrayList<>();
		// With no city the result is an empty list, not null, which callers read as "no address
		// found". Otherwise it holds a single address at the asked coordinates, and maxResults is
		// ignored.
		if (city != null) {
			Address address = new Address(Locale.SIMPLIFIED_CHINESE);
			address.setLocality(city);
			address.setLatitude(latitude);
			address.setLongitude(longitude);
			found.add(address);
		}
		return found;
	}

	@Resetter
	public static void reset() {
		city = null;
	}
}
