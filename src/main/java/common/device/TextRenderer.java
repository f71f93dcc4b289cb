/*
 * Draws text through DeviceScreen's Graphics in a set colour, as plain text or with a one-pixel
 * outline. The colour and style are static and hold for every later call until changed. Helpers
 * centre a string horizontally, right-align it, or stack several lines centred on the screen.
 */
package common.device;

import javax.microedition.lcdui.Graphics;

public class TextRenderer {
   /**
    * Style 1 is plain; only style 2 draws the outline.
    */
   private static int textStyle = 1;
   private static int outlineColor = 0;
   private static int textColor = 0;

   public static void setTextStyle(int iStyle) {
      textStyle = iStyle;
   }

   public static void setTextColor(int iCol) {
      textColor = iCol;
   }

   public static void setOutlineColor(int iCol) {
      outlineColor = iCol;
   }

   public static void drawCenteredWithOffset(int iY, String iStr, int iXOffset, int iYOffset) {
      int width = DeviceScreen.getStringWidth(iStr);
      // Example: screen 176, text 40 wide, offset 0 gives x 68.
      int x = (DeviceScreen.getWidth() - width >> 1) + iXOffset;
      drawText(x, iY + iYOffset, iStr);
   }

   public static void drawCentered(int iY, String iStr) {
      drawCenteredWithOffset(iY, iStr, 0, 0);
   }

   public static void drawText(int iX, int iY, String iStr) {
      Graphics g = DeviceScreen.getGraphics();
      // Style 2 draws an outline around the text
      if(textStyle == 2) {
         // Eight copies shifted one pixel in every direction form the border, and the text is then
         // drawn over them in textColor.
         g.setColor(outlineColor);
         DeviceScreen.drawString(iStr, iX - 1, iY - 1);
         DeviceScreen.drawString(iStr, iX, iY - 1);
         DeviceScreen.drawString(iStr, iX + 1, iY - 1);
         DeviceScreen.drawString(iStr, iX - 1, iY);
         DeviceScreen.drawString(iStr, iX + 1, iY);
         DeviceScreen.drawString(iStr, iX - 1, iY + 1);
         DeviceScreen.drawString(iStr, iX, iY + 1);
         DeviceScreen.drawString(iStr, iX + 1, iY + 1);
      }

      g.setColor(textColor);
      DeviceScreen.drawString(iStr, iX, iY);
   }

   public static void drawLines(String[] iLines) {
      int lineHeight = DeviceScreen.getFontHeight() + 1;
      // Centres the block vertically. Example: 3 lines at font height 12 (13 with spacing) on a
      // 208-high screen give y = (208-39)/2 = 84.
      int y = DeviceScreen.getHeight() - iLines.length * lineHeight >> 1;

      for(int idx = 0; idx < iLines.length; ++idx) {
         drawCentered(y, iLines[idx]);
         y += lineHeight;
      }

   }

   public static void drawRightAligned(int iX, int iY, String iStr) {
      // iX is the right edge, so the width is subtracted to get the left edge.
      iX -= DeviceScreen.getStringWidth(iStr);
      drawText(iX, iY, iStr);
   }
}
