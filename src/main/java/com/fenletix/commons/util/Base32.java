package com.fenletix.commons.util;

/**
 * Class that converts the data string to base32 encoding.
 * Base32 encoding converts every 5 bytes of the input data to 8 characters of a string (see RFC).
 * If the length of the encoded string is not a multiple of 8, padding '=' characters are added.
 * Base32 decoding performs the opposite operation.
 */
public class Base32 {

   private static final int NR_OF_BITS = 5;
   private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567";
   private static final char PADDING = '=';

   /**
    * Encode the bytes to base32 string.
    *
    * @param data the array of bytes of the original data
    * @return string representation of base32 encoding
    */
   public String encode(byte[] data) {
      String result = "";

      // Each block of up to 5 bytes yields up to 8 characters.
      int nrEncodedBlocks = getNumberOfEncodedBlocks(data);

      for(int i = 0; i < nrEncodedBlocks; i++) {
         Bits bits = new Bits();

         // The last block may be short; only bytes that exist are added.
         for(int j = 0; j < Base32.NR_OF_BITS; j++) {
            int pos = i * Base32.NR_OF_BITS + j;
            if(pos < data.length) {
               bits.add(data[pos], 8);
            }
         }

         int nrChunks = bits.getNrOfChunks(Base32.NR_OF_BITS);
         for(int k = 0; k < nrChunks; k++) {
            result += getAlphabetCharacter(bits.get(k * Base32.NR_OF_BITS, Base32.NR_OF_BITS));
         }
      }

      // Output length is always a multiple of 8, e.g. 10 bytes fill two blocks and need no
      // padding.
      while(result.length() % 8 != 0) {
         result += getPaddingCharacter();
      }

      return result;
   }

   /**
    * Get the number of 5-byte blocks in the input, rounded up, e.g. 11 bytes => ceil[2.2] = 3.
    *
    * @param data input data
    * @return number of grouped blocks
    */
   private int getNumberOfEncodedBlocks(byte[] data) {
      int nrBlocks = data.length / NR_OF_BITS;

      if((data.length % NR_OF_BITS) > 0) {
         nrBlocks++;
      }

      return nrBlocks;
   }

   /**
    * Decode the base32 string into byte data
    *
    * @param data the string representing the correct base32 string with a length that is a multiple of 8
    * @return decoded byte array.
    */
   public byte[] decode(String data) {
      // Unpadded input must go through addPadding first.
      if(data.length() % 8 != 0) {
         throw new IllegalArgumentException("Length should be multiple of 8");
      }

      // Lower-case input is accepted by upper-casing here.
      String dataUpperCase = data.toUpperCase();
      Bits bits = new Bits();

      for(char ch : dataUpperCase.toCharArray()) {
         // '=' is skipped wherever it occurs. Any other character outside the alphabet throws
         // IllegalArgumentException. Example: 16 characters give 80 bits, which is 10 bytes.
         if(ch != PADDING) {
            bits.add(getAlphabetCharacterIndex(ch), NR_OF_BITS);
         }
      }

      int nrChunks = bits.getNrOfFullChunks(8);
      byte[] result = new byte[nrChunks];
      for(int i = 0; i < result.length; i++) {
         result[i] = (byte)bits.get(i * 8, 8);
      }


      return result;
   }

   /**
    * Adds the padding necessary for the base32 data to be decoded. This writes the '=' charater and adds necessary
    * number of times to make resulting string length as multiple of 8.
    * @param data input data with or without padding characters
    * @return the same string of original data with padding added.
    */
   public String addPadding(String data) {
      // Input that is already padded is returned unchanged. Nothing is validated here.
      String result = data;
      while(result.length() % 8 != 0) {
         result += PADDING;
      }

      return result;
   }

   /**
    * Returns the character from the alphabet at the given position.
    *
    * @param pos the position
    * @return the character
    */
   private char getAlphabetCharacter(int pos) {
      return ALPHABET.charAt(pos);
   }

   /**
    * Returns the index of the character from the alphabet
    */
   private int getAlphabetCharacterIndex(char ch) {
      int pos = ALPHABET.indexOf(ch);
      if(pos < 0) {
         throw new IllegalArgumentException("Invalid character " + ch);
      }
      return pos;
   }

   /**
    * @return the padding string character
    */
   private char getPaddingCharacter() {
      return PADDING;
   }

}
