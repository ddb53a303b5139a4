/*
 * Plain mutable holder with no checks: each field starts null and is read and written through its
 * own accessor pair, so readers must allow for a field that was never set.
 */
package com.fenletix.commons.oath.otpauth;

import com.fenletix.commons.oath.OATHToken;

/**
 * The account name, issuer and token of an otpauth URI.
 */
public class OtpAuth {

   private String accountName;
   private String issuer;
   private OATHToken oathToken;

   public String getAccountName() {
      return accountName;
   }

   public void setAccountName(String accountName) {
      this.accountName = accountName;
   }

   public String getIssuer() {
      return issuer;
   }

   public void setIssuer(String issuer) {
      this.issuer = issuer;
   }

   public OATHToken getOathToken() {
      return oathToken;
   }

   public void setOathToken(OATHToken oathToken) {
      this.oathToken = oathToken;
   }
}
