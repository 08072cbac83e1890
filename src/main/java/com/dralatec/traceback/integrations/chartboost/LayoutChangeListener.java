/*
 * Layout-change callback that, on each layout pass of the view it is attached to, asks the
 * connector to process events. Any exception from that call is reported through the agent's
 * integration error channel instead of propagating into the view system.
 */
package com.dralatec.traceback.integrations.chartboost;

import android.view.View;

final class LayoutChangeListener implements View.OnLayoutChangeListener {
   /**
    * Must be non-null, since each layout change and each error report goes through it.
    */
   private ChartboostConnectorListener connector;
   private static long key = -458138928676866819L;
   private static int counter = 1;
   private static int flag;

   LayoutChangeListener(ChartboostConnectorListener connector) {
      this.connector = connector;
   }

   @Override
   public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
      int step = counter + 35;
      flag = step % 128;
      int parity = step % 2;

      try {
         this.connector.processEvents(true);
      } catch (Exception e) {
         this.connector.getAgent().sendErrorForIntegration(decodeString("").intern(), decodeString("").intern(), decodeString("").intern(), e);
         // Returning here means the trailing counter update runs only after processEvents
         // succeeds.
         return;
      }

      step = flag + 95;
      counter = step % 128;
      parity = step % 2;
   }

   // Decodes an obfuscated string constant; the first char is the per-string key.
   private static String decodeString(String encString) {
      int step = counter + 63;
      flag = step % 128;
      int parity = step % 2;
      char[] encChars = encString != null ? encString.toCharArray() : null;
      // The first input char is the per-string key and is not part of the output, so the result is
      // one char shorter than the input.
      char key = encChars[0];
      char[] retChars = new char[encChars.length - 1];

      for(int ii = 1; ii < encChars.length; ++ii) {
         // Each output char is the input char XORed with its position times the key char and with
         // the static long key; the casts keep only the low 16 bits of that long.
         retChars[ii - 1] = (char)(int)(encChars[ii] ^ ii * key ^ LayoutChangeListener.key);
      }

      String decoded = new String(retChars);
      step = flag + 15;
      counter = step % 128;
      parity = step % 2;
      return decoded;
   }
}
