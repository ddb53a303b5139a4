/*
 * Builds user-facing strings from string resources. Several templates contain a "%1" placeholder,
 * which is filled with plain String.replace rather than format arguments: the app name, the
 * profile issuer or the attempt count. Most of the other methods choose between password wording
 * and PIN wording from the lock type: only LockType.PASSWORD gives the password text, and every
 * other type gives the PIN text. The new-password and repeat-password prompts also append the
 * lock's expression description when it is not empty.
 */
package com.fenletix.onetouch;

import android.content.Context;

import com.fenletix.android.util.VersionNumber;
import com.fenletix.commons.util.StringUtils;
import com.fenletix.onetouch.profile.LockType;
import com.fenletix.onetouch.profile.Profile;
import com.fenletix.onetouch.profile.ProfileLock;

public class AppString {
    /**
     * String.replace throws on a null replacement, so the issuer goes through
     * StringUtils.preventNull before it is substituted.
     */
    public static String profileExists(Context context, Profile profile) {
        return context.getString(R.string.profile_same_issuer_exists_overwrite).
                replace("%1", StringUtils.preventNull(profile.issuer));
    }
    /**
     * Every "%1" in the template is replaced, so the app name can appear more than once.
     */
    static String welcomeMessageTitle(Context context) {
        return context.getString(R.string.welcome_title).
                replace("%1", context.getString(R.string.app_name));
    }

    public static String welcomeMessageText(Context context) {
        return context.getString(R.string.welcome_text).
                replace("%1", context.getString(R.string.app_name));
    }

    public static String about(Context context) {
        return context.getString(R.string.about).
                replace("%1", context.getString(R.string.app_name));
    }

    static String getAboutText(Context context) {
        return context.getString(R.string.about_text).
                replace("%1", context.getString(R.string.app_name));
    }

    /**
     * Returns the resource as is. The about screen uses this value both as the label text and as
     * the address it opens.
     */
    static String getWebPage(Context context) {
        return context.getString(R.string.company_website);
    }


    /**
     * Prefixes the version with "v"; for example, a version of 1.2 becomes "v1.2".
     */
    static String getVersionNumber(Context context) {
        return "v" + VersionNumber.get(context);
    }

    /**
     * Uses the singular resource only when exactly one attempt is left. With 0 or 3 left, it uses
     * the plural resource, and "%1" becomes "0" or "3".
     */
    static String getAttemptsLeftString(Context context, Profile profile) {
        if (profile.attemptsLeft() == 1) {
            return context.getString(R.string.attempt_left).
                    replace("%1", "" + profile.attemptsLeft());
        }
        else {
            return context.getString(R.string.attempts_left).
                    replace("%1", "" + profile.attemptsLeft());
        }
    }

    static String password(Context context, ProfileLock profileLock) {
        // Any lock type other than PASSWORD, including unknown ones, falls through to the PIN
        // wording.
        if (profileLock.lock_type == LockType.PASSWORD) {
            return context.getString(R.string.password);
        } else {
            return context.getString(R.string.pin);
        }
    }

    static String passwordIsEnabled(Context context, ProfileLock profileLock) {
        if (profileLock.lock_type == LockType.PASSWORD) {
            return context.getString(R.string.password_is_enabled);
        } else {
            return context.getString(R.string.pin_is_enabled);
        }
    }

    static String passwordIsDisabled(Context context, ProfileLock profileLock) {
        if (profileLock.lock_type == LockType.PASSWORD) {
            return context.getString(R.string.password_is_disabled);
        } else {
            return context.getString(R.string.pin_is_disabled);
        }
    }

    static String getEnterPasswordText(Context context, ProfileLock profileLock) {
        if (profileLock.lock_type == LockType.PASSWORD) {
            return context.getString(R.string.enter_password);
        } else {
            return context.getString(R.string.enter_pin);
        }
    }

    static String getEnterCurrentPasswordText(Context context, ProfileLock profileLock) {
        if (profileLock.lock_type == LockType.PASSWORD) {
            return context.getString(R.string.enter_current_password);
        } else {
            return context.getString(R.string.enter_current_pin);
        }
    }

    /**
     * If the description is "4 digits", the result is the PIN prompt, then a newline, then "(4
     * digits)". If the description is null or empty, only the prompt is returned.
     */
    static String getEnterNewPasswordText(Context context, ProfileLock profileLock) {
        String prompt;

        if (profileLock.lock_type == LockType.PASSWORD) {
            prompt = context.getString(R.string.enter_new_password);
        } else {
            prompt = context.getString(R.string.enter_new_pin);
        }

        if(!StringUtils.isEmptyOrNull(profileLock.lock_expression_description)) {
            prompt += "\n(" + profileLock.lock_expression_description + ")";
        }

        return prompt;
    }

    /**
     * Adds the same suffix as the new-password prompt, so both entry steps show the same rule to
     * the user.
     */
    static String getRepeatNewPasswordText(Context context, ProfileLock profileLock) {
        String prompt;

        if (profileLock.lock_type == LockType.PASSWORD) {
            prompt = context.getString(R.string.repeat_new_password);
        } else {
            prompt = context.getString(R.string.repeat_new_pin);
        }

        if(!StringUtils.isEmptyOrNull(profileLock.lock_expression_description)) {
            prompt += "\n(" + profileLock.lock_expression_description + ")";
        }

        return prompt;
    }

    /**
     * Shown after a failed match, worded to the profile's lock type.
     */
    static String getIncorrectPasswordText(Context context, ProfileLock profileLock) {
        if (profileLock.lock_type == LockType.PASSWORD) {
            return context.getString(R.string.incorrect_password);
        } else {
            return context.getString(R.string.incorrect_pin);
        }
    }

    static String getPasswordsDontMatchText(Context context, ProfileLock profileLock) {
        if (profileLock.lock_type == LockType.PASSWORD) {
            return context.getString(R.string.passwords_dont_match);
        } else {
            return context.getString(R.string.pins_dont_match);
        }
    }


    /**
     * Unlike most methods here this one is public, but it picks its text the same way.
     */
    public static String usePasswordText(Context context, ProfileLock profileLock) {
        if (profileLock.lock_type == LockType.PASSWORD) {
            return context.getString(R.string.add_password_message);
        } else {
            return context.getString(R.string.add_pin_message);
        }
    }

    static String addPassword(Context context, ProfileLock profileLock) {
        if (profileLock.lock_type == LockType.PASSWORD) {
            return context.getString(R.string.enable_password);
        } else {
            return context.getString(R.string.enable_pin);
        }
    }

    static String changePassword(Context context, ProfileLock profileLock) {
        if (profileLock.lock_type == LockType.PASSWORD) {
            return context.getString(R.string.change_password);
        } else {
            return context.getString(R.string.change_pin);
        }
    }


    /**
     * The password resource name is used as it is declared.
     */
    static String changePasswordDescription(Context context, ProfileLock profileLock) {
        if (profileLock.lock_type == LockType.PASSWORD) {
            return context.getString(R.string.change_password_descritpion);
        } else {
            return context.getString(R.string.change_pin_description);
        }
    }

    static String removePassword(Context context, ProfileLock profileLock) {
        if (profileLock.lock_type == LockType.PASSWORD) {
            return context.getString(R.string.disable_password);
        } else {
            return context.getString(R.string.disable_pin);
        }
    }

    static String passwordAdded(Context context, ProfileLock profileLock) {
        if (profileLock.lock_type == LockType.PASSWORD) {
            return context.getString(R.string.password_enabled);
        } else {
            return context.getString(R.string.pin_enabled);
        }
    }

    static String passwordChanged(Context context, ProfileLock profileLock) {
        if (profileLock.lock_type == LockType.PASSWORD) {
            return context.getString(R.string.password_changed);
        } else {
            return context.getString(R.string.pin_changed);
        }
    }

    static String passwordRemoved(Context context, ProfileLock profileLock) {
        if (profileLock.lock_type == LockType.PASSWORD) {
            return context.getString(R.string.password_disabled);
        } else {
            return context.getString(R.string.pin_disabled);
        }
    }

    static String usePassword(Context context, ProfileLock profileLock) {
        if (profileLock.lock_type == LockType.PASSWORD) {
            return context.getString(R.string.use_password);
        } else {
            return context.getString(R.string.use_pin);
        }
    }

    /**
     * Shown when the typed value does not satisfy the lock's rule, as opposed to not matching the
     * stored value.
     */
    static String passwordDontMeetRequirements(Context context, ProfileLock profileLock) {
        if(profileLock.lock_type == LockType.PASSWORD) {
            return context.getString(R.string.password_dont_meet_requirements);
        } else {
            return context.getString(R.string.pin_dont_meet_requirements);
        }
    }

    /**
     * Has no placeholder and does not depend on the lock, so the wording is the same for passwords
     * and PINs.
     */
    static String profileDeletedIncorrectAttempts(Context context) {
        return context.getString(R.string.profile_deleted_incorrect_attempts);
    }
}
