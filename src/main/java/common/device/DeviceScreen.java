/*
 * Wraps one GameCanvas and its Graphics in static helpers for drawing, text measurement, image,
 * sprite and resource loading, and key input. init must run before any other method, because the
 * helpers read the canvas, graphics and font it stores. A pending-key slot keeps one key code with
 * a timestamp: setPendingKey stores it, consumeKey takes it once, and expirePendingKey clears it
 * after 200 ms.
 */
package common.device;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;

import common.pixelfilters.PixelFilter;

public class DeviceScreen {
   private static GameCanvas m_canvas;
   private static int m_width;
   private static int m_height;
   private static Graphics m_g;
   private static Font m_font;
   private static PixelFilter m_pxFilt;
   /**
    * Integer.MAX_VALUE marks an empty slot; pendingKeyTime records when the key was set.
    */
   private static int pendingKey = Integer.MAX_VALUE;
   private static long pendingKeyTime;

   /**
    * Caches the canvas size and a small bold monospace font, then applies that font to the given
    * Graphics.
    */
   public static void init(GameCanvas iCanvas, Graphics iG) {
      m_canvas = iCanvas;
      m_width = m_canvas.getWidth();
      m_height = m_canvas.getHeight();
      m_g = iG;
      m_font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);
      m_g.setFont(m_font);
      m_pxFilt = new PixelFilter();
   }

   public static int getHeight() {
      return m_height;
   }

   /**
    * Reads the canvas live, whereas getHeight returns the value cached by init.
    */
   public static int getCanvasHeight() {
      return m_canvas.getHeight();
   }

   public static int getWidth() {
      return m_width;
   }

   public static Graphics getGraphics() {
      return m_g;
   }

   public static void drawImage(Image iImg, int iX, int iY) {
      m_g.drawImage(iImg, iX, iY, Graphics.TOP | Graphics.LEFT);
   }

   public static void drawString(String iStr, int iX, int iY) {
      m_g.drawString(iStr, iX, iY, Graphics.TOP | Graphics.LEFT);
   }

   public static Sprite createSprite(String iUri) {
      return createSprite(iUri, false);
   }

   /**
    * iLQ selects loadAlternateImage, which loads the same path through loadImage.
    */
   public static Sprite createSprite(String iUri, boolean iLQ) {
      Image img;
      if(iLQ) {
         img = loadAlternateImage(iUri);
      } else {
         img = loadImage(iUri);
      }

      return new Sprite(img);
   }

   /**
    * Logs and returns null when the image cannot be created, so callers must handle null.
    */
   public static Image loadImage(String iUri) {
      Image img = null;

      try {
         img = Image.createImage(iUri);
      } catch (Exception e) {
         System.err.println((new StringBuffer()).append("Failed to load image: ").append(iUri).toString());
         e.printStackTrace();
      }

      return img;
   }

   public static void centerSpriteX(Sprite iSpr) {
      // Subtraction binds tighter than the shift, so this is (screen - sprite) / 2 rounded down.
      // Example: screen 176, sprite 50 gives x 63.
      int x = m_width - iSpr.getWidth() >> 1;
      iSpr.setPosition(x, iSpr.getY());
   }

   public static void centerSpriteY(Sprite iSpr) {
      int y = m_height - iSpr.getHeight() >> 1;
      iSpr.setPosition(iSpr.getX(), y);
   }

   public static void centerSprite(Sprite iSpr) {
      centerSpriteX(iSpr);
      centerSpriteY(iSpr);
   }

   public static int getKeyStates() {
      return m_canvas.getKeyStates();
   }

   /**
    * Each helper calls getKeyStates anew, and GameCanvas clears latched presses on every call, so
    * a short press may show only in the first query of a frame.
    */
   public static boolean isUpPressed() {
      return (m_canvas.getKeyStates() & GameCanvas.UP_PRESSED) != 0;
   }

   public static boolean isDownPressed() {
      return (m_canvas.getKeyStates() & GameCanvas.DOWN_PRESSED) != 0;
   }

   public static boolean isLeftPressed() {
      return (m_canvas.getKeyStates() & GameCanvas.LEFT_PRESSED) != 0;
   }

   public static boolean isRightPressed() {
      return (m_canvas.getKeyStates() & GameCanvas.RIGHT_PRESSED) != 0;
   }

   public static boolean isFirePressed() {
      return (m_canvas.getKeyStates() & GameCanvas.FIRE_PRESSED) != 0;
   }

   public static boolean isGameAPressed() {
      return (m_canvas.getKeyStates() & GameCanvas.GAME_A_PRESSED) != 0;
   }

   public static boolean isGameBPressed() {
      return (m_canvas.getKeyStates() & GameCanvas.GAME_B_PRESSED) != 0;
   }

   public static boolean isGameCPressed() {
      return (m_canvas.getKeyStates() & GameCanvas.GAME_C_PRESSED) != 0;
   }

   public static boolean isGameDPressed() {
      return (m_canvas.getKeyStates() & GameCanvas.GAME_D_PRESSED) != 0;
   }

   public static boolean noKeysPressed() {
      return getKeyStates() == 0;
   }

   public static int getStringWidth(String iStr) {
      // Measures with the Graphics' current font, which resetFont restores to the init font.
      return m_g.getFont().charsWidth(iStr.toCharArray(), 0, iStr.length());
   }

   public static void fillScreen(int iCol) {
      m_g.setColor(iCol);
      // Fills the size cached at init, not the live canvas size.
      m_g.fillRect(0, 0, getWidth(), getHeight());
   }

   public static void flushGraphics() {
      m_canvas.flushGraphics();
   }

   /**
    * Interruption is ignored, so the sleep may end early.
    */
   public static void sleep(long iSleep) {
      try {
         Thread.sleep(iSleep);
      } catch (InterruptedException e) {
         ;
      }

   }

   public static void printFreeMemory() {
      long memory = Runtime.getRuntime().freeMemory();
      System.out.println((new StringBuffer()).append("").append(memory).toString());
   }

   public static int getFontHeight() {
      return m_g.getFont().getHeight();
   }

   public static byte[] readResource(String iFilename, int iExpectedLen) throws IOException {
      // A single read must return exactly iExpectedLen bytes, or IOException is thrown.
      InputStream is = (new Object()).getClass().getResourceAsStream(iFilename);
      byte[] data = new byte[iExpectedLen];
      int len = is.read(data);
      is.close();
      if(len != iExpectedLen) {
         throw new IOException("Failed to read exact num of bytes");
      } else {
         return data;
      }
   }

   // Expands a 256-entry RGB palette to RGBA; the entry at iTransIndex becomes fully transparent
   public static byte[] readPalette(String iFilename, int iTransIndex) throws IOException {
      // 768 input bytes hold 256 RGB triples, and each output entry takes four bytes. Example:
      // entry 5 copies input bytes 15-17 to output 20-22 and puts its alpha at 23. An iTransIndex
      // outside 0-255 leaves every entry opaque.
      byte[] inputData = readResource(iFilename, 768);
      byte[] outData = new byte[1024];
      int inputIndex = 0;
      int entry = 0;

      for(int c = 0; c < outData.length; c += 4) {
         outData[c] = inputData[inputIndex++];
         outData[c + 1] = inputData[inputIndex++];
         outData[c + 2] = inputData[inputIndex++];
         outData[c + 3] = (byte)(entry == iTransIndex?0:255);
         ++entry;
      }

      return outData;
   }

   public static Image loadAlternateImage(String iUri) {
      return loadImage(iUri);
   }

   public static void setPendingKey(int iKey) {
      pendingKey = iKey;
      pendingKeyTime = System.currentTimeMillis();
   }

   public static int getPendingKey() {
      return pendingKey;
   }

   public static void expirePendingKey() {
      // Clears the slot once the stored key is more than 200 ms old.
      if(System.currentTimeMillis() - pendingKeyTime > 200L) {
         pendingKey = Integer.MAX_VALUE;
      }

   }

   /**
    * A match clears the slot, so each stored key is consumed at most once.
    */
   public static boolean consumeKey(int iKey) {
      if(pendingKey == iKey) {
         pendingKey = Integer.MAX_VALUE;
         return true;
      } else {
         return false;
      }
   }

   public static void resetFont() {
      m_g.setFont(m_font);
   }
}
