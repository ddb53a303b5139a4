/*
 * Builds the file names under which storage keeps each profile's data. Push profiles are named by
 * hashing their sender id, token and URL; every other name is the profile's own getFileNameHash
 * plus a fixed suffix, so all files of one profile share a prefix and differ only by suffix. The
 * two public suffixes let StorageAndroid find profiles by scanning the files directory.
 */
package com.fenletix.onetouch.storage;

import com.fenletix.commons.crypto.Hash;
import com.fenletix.commons.util.HEX;
import com.fenletix.onetouch.profile.Profile;
import com.fenletix.onetouch.profile.ProfilePKI;
import com.fenletix.onetouch.profile.ProfilePush;

public class FileNames {

	/**
	 * Public because StorageAndroid.getProfilesPush picks push profile files from the directory
	 * listing by this ending.
	 */
	public static final String PROFILE_PUSH_SUFFIX = ".pushprofile";

	private static final String PROFILE_ACTIONS_SUFFIX = ".actions";

	/**
	 * Public for the same reason: getProfilesPKI keeps only files ending with it.
	 */
	public static final String PROFILE_PKI_SUFFIX = ".pkiprofile";

	private static final String PKIDATA_AUTHENTICATION_SUFFIX = ".pkidataauth";

	private static final String PKIDATA_SIGNING_SUFFIX = ".pkidatasign";

	private static final String PKIDATA_VERSION1_SUFFIX = ".pkidata";

	private static final String PKIDATA_VERSION1_PASSWORD_SUFFIX = ".pkipassword";

	private static final String PASSWORD_ATTEMPTS_SUFFIX = ".attempts";

	private static final String FINGERPRINT_PASSWORD_SUFFIX = ".fingerprint";

	private static final String QUICK_MODE_PASSWORD_SUFFIX = ".quickmode";

	private static final String CHALLENGE_SUFFIX = ".challenge";

	public static String getProfilePushFileName(ProfilePush pushProfile) {
		return hashForProfilePush(pushProfile) + PROFILE_PUSH_SUFFIX;
	}

	private static String hashForProfilePush(ProfilePush pushProfile) {
		// For sender_id "s", token "t" and url "u" the hashed text is "s:t:u"; a change to any of
		// the three yields a different name, so deleting needs the values the profile had when it
		// was stored.
		String fileNameString = pushProfile.sender_id + ":" + pushProfile.token + ":" + pushProfile.url;
		// getBytes uses the platform's default charset, so non-ASCII field values hash by that
		// encoding.
		return HEX.toHex(Hash.sha256(fileNameString.getBytes()));
	}

	public static String getProfilePKIFileName(ProfilePKI pkiProfile) {
		return pkiProfile.getFileNameHash() + PROFILE_PKI_SUFFIX;
	}

	public static String getPKIDataAuthenticationFileName(ProfilePKI pkiProfile) {
		return pkiProfile.getFileNameHash() + PKIDATA_AUTHENTICATION_SUFFIX;
	}

	public static String getPKIDataSigningFileName(ProfilePKI pkiProfile) {
		return pkiProfile.getFileNameHash() + PKIDATA_SIGNING_SUFFIX;
	}

	public static String getPKIDataVersion1FileName(ProfilePKI pkiProfile) {
		return pkiProfile.getFileNameHash() + PKIDATA_VERSION1_SUFFIX;
	}

	public static String getPKIDataVersion1PasswordFileName(ProfilePKI pkiProfile) {
		return pkiProfile.getFileNameHash() + PKIDATA_VERSION1_PASSWORD_SUFFIX;
	}

	public static String getPasswordAttemptsFileName(ProfilePKI pkiProfile) {
		return pkiProfile.getFileNameHash() + PASSWORD_ATTEMPTS_SUFFIX;
	}

	public static String getFingerprintPasswordFileName(Profile profile) {
		return profile.getFileNameHash() + FINGERPRINT_PASSWORD_SUFFIX;
	}

	public static String getQuickModePasswordFileName(Profile profile) {
		return profile.getFileNameHash() + QUICK_MODE_PASSWORD_SUFFIX;
	}

	public static String getProfileActionsFileName(ProfilePKI pkiProfile) {
		return pkiProfile.getFileNameHash() + PROFILE_ACTIONS_SUFFIX;
	}

	public static String getChallengeFileName(ProfilePKI pkiProfile) {
		return pkiProfile.getFileNameHash() + CHALLENGE_SUFFIX;
	}

}
