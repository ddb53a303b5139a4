package com.fenletix.commons.util;

import java.util.BitSet;

/**
 * Growing bit buffer, most significant bit first.
 */
public class Bits {
   private final BitSet bits = new BitSet();
   private int length = 0;

   /**
    * Appends the low nrOfBits bits of value; higher bits (e.g. the sign of a byte) are ignored.
    */
   public void add(int value, int nrOfBits) {
      for(int i = nrOfBits - 1; i >= 0; i--) {
         bits.set(length++, ((value >> i) & 1) == 1);
      }
   }

   /**
    * Bits past the end read as 0.
    */
   public int get(int fromBit, int nrOfBits) {
      int result = 0;
      for(int i = fromBit; i < fromBit + nrOfBits; i++) {
         result = (result << 1) | (bits.get(i) ? 1 : 0);
      }
      return result;
   }

   public int getNrOfChunks(int size) {
      return (length + size - 1) / size;
   }

   public int getNrOfFullChunks(int size) {
      return length / size;
   }
}
