/*
 * Filters the PKI profiles in a Storage down to those whose authentication data has expired.
 */
package com.fenletix.onetouch.storage;

import com.fenletix.onetouch.profile.ProfilePKI;

import java.util.ArrayList;
import java.util.List;

public class StorageUtil {

	public static List<ProfilePKI> getExpiredProfiles(
			final Storage storage) {
		final List<ProfilePKI> expired = new ArrayList<ProfilePKI>();

		for (final ProfilePKI profile : storage.getProfilesPKI()) {
			// The clock is read anew for each profile.
			if (storage.getPKIDataForAuthentication(profile)
					.hasExpired(System.currentTimeMillis())) {
				expired.add(profile);
			}
		}

		return expired;

	}
}
