/*
 * Derives integer view ids by hashing, with HashCode, a fixed per-method prefix joined to the
 * profile username and, for action ids, the action name. Each name goes through preventNull before
 * joining, so a view's id can be computed again from the same names.
 */
package com.fenletix.onetouch;

import com.fenletix.commons.crypto.HashCode;
import com.fenletix.commons.util.StringUtils;

public class ViewId {

  public static int profileCardImage(String profileUsername) {
    // Each method uses a different prefix, so the strings hashed for one username differ between
    // methods.
    return new HashCode("profileCardImage_" + StringUtils.preventNull(profileUsername)).calculate();
  }

  public static int profileCardIcon(String profileUsername) {
    return new HashCode("profileCardIcon_" + StringUtils.preventNull(profileUsername)).calculate();
  }

  public static int actionButton(String profileUsername, String action) {
    // The action comes before the username, joined by "_"; for example, action "sign" and user
    // "user1" hash "actionButton_sign_user1".
    return new HashCode("actionButton_" + StringUtils.preventNull(action) + "_"
        + StringUtils.preventNull(profileUsername)).calculate();
  }

  public static int actionDefaultIcon(String profileUsername, String action) {
    return new HashCode("actionDefaultIcon_" + StringUtils.preventNull(action) + "_"
        + StringUtils.preventNull(profileUsername)).calculate();
  }

  public static int actionCustomIcon(String profileUsername, String action) {
    return new HashCode("actionCustomIcon_" + StringUtils.preventNull(action) + "_"
        + StringUtils.preventNull(profileUsername)).calculate();
  }

  public static int otpButton(String profileUsername) {
    return new HashCode("otpButton_" + StringUtils.preventNull(profileUsername)).calculate();
  }

  public static int otpProgressBar(String profileUsername) {
    return new HashCode("otpProgressBar_" + StringUtils.preventNull(profileUsername)).calculate();
  }

  /**
   * Not hashed: it returns the title followed by a space, so a null title gives "null ".
   */
  public static String navigationDrawerButton(String title) {
    return title + " ";
  }

}
