/*
 * Declares the storage operations for push, PKI and OATH profiles, their PKI data and OATH tokens,
 * and the passwords and themes attached to them. Methods taking a plain Profile dispatch on its
 * concrete type in StorageAndroid, and password-guarded reads signal a wrong password with
 * InvalidPasswordException.
 */
package com.fenletix.onetouch.storage;

import com.fenletix.commons.oath.OATHToken;
import com.fenletix.onetouch.oath.Theme;
import com.fenletix.onetouch.pki.PKIData;
import com.fenletix.onetouch.profile.Profile;
import com.fenletix.onetouch.profile.ProfileOATH;
import com.fenletix.onetouch.profile.ProfilePKI;
import com.fenletix.onetouch.profile.ProfilePush;

import java.util.ArrayList;

public interface Storage {

	void putProfile(Profile profile);

	void deleteProfilePush(ProfilePush profilePush);

	ArrayList<ProfilePush> getProfilesPush();

	void putProfilePush(ProfilePush profilePush);

	void deleteProfilePKI(ProfilePKI profilePKI);

	// reloads the profile from storage
	Profile reloadProfilePKI(Profile profile);

	/**
	 * In StorageAndroid, true when the signing data or OATH token refuses a fixed probe password.
	 */
	boolean isPasswordProtected(Profile profile);

	ArrayList<ProfilePKI> getProfilesPKI();

	/**
	 * For PKI profiles in StorageAndroid, an oldPassword that does not open the stored data throws
	 * before anything is rewritten.
	 */
	void changePassword(Profile profile, String oldPassword, String newPassword) throws InvalidPasswordException;

	boolean isPasswordCorrect(Profile profile, String password);

	PKIData getPKIDataForAuthentication(ProfilePKI profilePKI);

	void putPKIDataForAuthentication(ProfilePKI profilePKI, PKIData setPKIData);

	/**
	 * The password unlocks the signing copy; the authentication copy from
	 * getPKIDataForAuthentication needs none.
	 */
	PKIData getPKIDataForSigning(ProfilePKI profilePKI, String password) throws InvalidPasswordException;

	void putPKIDataForSigning(ProfilePKI profilePKI, PKIData setPKIData, String password);

	boolean hasFingerprintPassword(Profile profile);

	void putFingerprintPassword(Profile profile, String password);

	String getFingerprintPassword(Profile profile) throws StorageException;

	void deleteFingerprintPassword(Profile profile);

	ArrayList<ProfileOATH> getProfilesOATH();

	void deleteProfileOATH(ProfileOATH profileOATH);

	OATHToken getOATHToken(ProfileOATH profileOATH, String password) throws InvalidPasswordException;

	void putOATHToken(ProfileOATH profileOATH, OATHToken oathToken, String password);

	void putTheme(Profile profile, Theme theme);

    Theme getTheme(Profile profile);

    boolean hasQuickModePassword(Profile profile);

    void putQuickModePassword(Profile profile, String password);

    String getQuickModePassword(Profile profile) throws StorageException;

    void deleteQuickModePassword(Profile profile);

    /**
     * In StorageAndroid, deletes each listed push, PKI and OATH profile along with the files tied
     * to it.
     */
    void clear();
}
