package quareza.scene;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Loads a simple RAW image that is arranged in the
 * following format:
 * 
 * int width
 * int height
 * int format
 * int length
 * short pixelData[length]
 * 
 * The image data is an array of shorts that is
 * decoded to 8bit pixel data.
 */
class RawImage {
	/**
	 * Width of the image
	 */
	int width;
	
	/**
	 * Height of the image
	 */
	int height;
	
	/**
	 * Pixel format of the encoded data
	 */
	int format;
	
	/**
	 * Holds the encoded 16 bit data of the image
	 */
	short[] pixelData;
	
	/**
	 * The decoded 8 bit pixels
	 */
	byte[] pixels;
	
	/**
	 * Constructs a new Raw Image using the given image
	 * in the InputStream.
	 * 
	 * @param is		the InputStream that represents the RAW image
	 * @throws IOException
	 */
	public RawImage(InputStream is) throws IOException {
		DataInputStream dis = new DataInputStream( is );
		try {
			width = dis.readInt();
			height = dis.readInt();
			format = dis.readInt();
			
			int length = dis.readInt();
			this.pixelData = new short[length];
			
			// length must cover width*height pixels for the format. In every format except 5, too
			// few shorts end the constructor with ArrayIndexOutOfBoundsException.
			for (int i = 0; i < pixelData.length; i++) {
				pixelData[i] = dis.readShort();
			}
		} finally {
			// The stream is closed even if a read fails. Decoding works only from memory.
			dis.close();
		}
	    
	    decodePixels();
	}
	
	/**
	 * Decodes the pixel data that has been saved as
	 * shorts into 8bit representations.
	 */
	private void decodePixels() throws IOException {
		pixels = new byte[ width * height ];
		
		// index into pixel data
		int ind = 0;
		
		for (int i = 0; i < pixels.length; ) {		
			// The format is checked once per short, so when width*height is 0 an unknown format is
			// not rejected.
			switch (format) {
			case 8:
			// Get the 16bit value
			short s = pixelData[ind++];
			// Two pixels per short, high byte first.
			pixels[i++] = (byte)((s >> 8) & 0xFF);
			if (i < pixels.length) pixels[i++] = (byte)((s >> 0) & 0xFF);
			break;
			
			case 4: // four 4 bit values
				short val = pixelData[ind++];
				// Each 4-bit value lands in the top half of the byte, so 0xF gives 0xF0, not 0xFF.
				pixels[i++] = (byte) ( ( ( val >> 12 ) << 4 ) & 0xFF);
				if (i < pixels.length) pixels[i++] = (byte) ( ( ( val >> 8 ) << 4 ) & 0xFF);
				if (i < pixels.length) pixels[i++] = (byte) ( ( ( val >> 4 ) << 4 ) & 0xFF);
				if (i < pixels.length) pixels[i++] = (byte) ( ( ( val >> 0 ) << 4 ) & 0xFF);
				break;
				
			case 1: // one bit per pixel
				val = pixelData[ind++];
		        // Sixteen pixels per short, most significant bit first, each either 0 or 255.
		        for(int n = 15; n >= 0 && i < pixels.length; n--)
		        	pixels[i++] =  (byte) (((val >> n) & 1) * 255);
				break;
			
			case 5: // three 5 bit values
				try {
					val = pixelData[ind++];
					// Bits 14-10, 9-5 and 4-0 become three pixels scaled by 8, so 31 gives 248.
					// Bit 15 is dropped.
					pixels[i++] = (byte) ( ( ( val >> 10 ) << 3 ) & 0xFF);
					pixels[i++] = (byte) ( ( ( val >> 5 ) << 3 ) & 0xFF);
					pixels[i++] = (byte) ( ( ( val >> 0 ) << 3 ) & 0xFF);
				} catch (ArrayIndexOutOfBoundsException e) {
					// past the image's end, or the data ran out
					i = pixels.length;
				}
				break;
				
			default:
				throw new IOException("Unknown RAW format " + format);
			}
		}
		
		// enable gc for the 16 bit pixels
		pixelData = null;
		System.gc();
	}

	/**
	 * Returns the pixel data of this image.
	 * 
	 * @return	the pixel data of this image.
	 */
	public byte[] getPixels() {
		return pixels;
	}
	
	/**
	 * Returns the image's width.
	 * 
	 * @return	the image's width
	 */
	public int getWidth() {
		return width;
	}
	
	/**
	 * Returns the image's height.
	 * 
	 * @return	the image's height
	 */
	public int getHeight() {
		return height;
	}
	
	/**
	 * Darkens the image by the given amount.
	 * 
	 * @param amount 	the amount to subtract from every non-zero pixel, down to black
	 */
	public void darken(int amount) {
		// Check preconditions
		if(amount == 0)
			return;
		
		for (int i = 0; i < pixels.length; i++)
			if (pixels[i] != 0)
				pixels[i] = (byte) Math.max((pixels[i] & 0xFF) - amount, 0);
	}
}
