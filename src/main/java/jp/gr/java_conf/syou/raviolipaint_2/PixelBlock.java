/*
 * Stores a rectangle of int pixels as a deflated byte array and later writes it back into a
 * bitmap. Each constructor packs the ints big-endian into bytes, records the uncompressed length
 * in currentSize, and compresses through AppUtils.deflate. restorePixels inflates into a buffer of
 * that size, unpacks the ints in the same byte order and hands them to Native.setPixels at the
 * offsets stored at construction. A block can be restored only once, because the first call clears
 * ready and drops the compressed data.
 */
package jp.gr.java_conf.syou.raviolipaint_2;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;

import util.Native;

public class PixelBlock {
    
	/**
	 * pixels must hold the whole canvas, canvasWidth*canvasHeight values, because only the block's
	 * sub-rectangle is copied out of it.
	 */
	public PixelBlock(int index, int[] pixels, int canvasWidth, int canvasHeight, int left, int top, int right, int bottom) throws Exception {
		this.index = index;
		
        // A non-empty rectangle becomes the block; otherwise the whole canvas from the origin.
        if (left<right && top<bottom) {
            this.width = right - left;
            this.height = bottom - top;
            this.offsetX = left;
            this.offsetY = top;
        } 
        else {
	        this.width =  canvasWidth;
	        this.height = canvasHeight;
	        this.offsetX = 0;
	        this.offsetY = 0;
        }
        
        try {
	        // pixelsはcanvasWidth*canvasHeightのサイズだが、
	        // 必要なのはwidth*height分である
	        ByteBuffer pixelBuffer = ByteBuffer.allocate(this.width * this.height * 4);
	        IntBuffer pixelIntBuffer = pixelBuffer.asIntBuffer();
	        
	        // Rows advance by canvasWidth. For example, with a canvas 100 wide and a block at left
	        // 10, top 5, width 20, copying starts at index 510, takes 20 ints and then moves on to
	        // 610.
	        int pixelIndex = this.offsetY * canvasWidth + this.offsetX;
	        for (int i=0;i<this.height;i++) {
	        	pixelIntBuffer.put(pixels, pixelIndex, this.width);
	        	pixelIndex += canvasWidth;
	        }
	        
	        pixels = null;
	        
	        pixelBytes = pixelBuffer.array();
	        pixelBuffer = null;   
        
	        currentSize = pixelBytes.length;
	        compressedPixels = AppUtils.deflate(pixelBytes);
		    
	        pixelBytes = null;
        } catch(OutOfMemoryError e) {
	        ready = false;
            throw new Exception();
        }

        ready = true;
	}
    
    /**
     * The whole pixels array is packed, so it must hold exactly width*height values; otherwise
     * restorePixels will refuse it.
     */
    public PixelBlock(int index, int[] pixels, int width, int height, int offsetX, int offsetY) throws Exception {
        this.index = index;
        this.width = width;
        this.height = height;
        this.offsetX = offsetX;
        this.offsetY = offsetY;

        try {
        	// intを8bitずつに分解
            ByteBuffer pixelBuffer = ByteBuffer.allocate(pixels.length * 4);
            pixelBuffer.asIntBuffer().put(pixels);
            
            pixels = null;
            
            pixelBytes = pixelBuffer.array();
            pixelBuffer = null; 
            
            currentSize = pixelBytes.length;
            compressedPixels = AppUtils.deflate(pixelBytes);
            
            pixelBytes = null;
        } catch(OutOfMemoryError e) {
            ready = false;
            throw new Exception();
        }

        ready = true;
    }

    public boolean restorePixels(Bitmap bitmap, int offsetX, int offsetY) {

        if (ready) {
        	ready = false;
        	
            // currentSize sizes the buffer to the exact byte count from before compression.
            pixelBytes = new byte[currentSize];
            
            AppUtils.inflateInto(pixelBytes, compressedPixels);
            compressedPixels = null;
            
	        IntBuffer pixelIntBuffer = ByteBuffer.wrap(pixelBytes).asIntBuffer();
	        pixelBytes = null;   
            
	        int remaining = pixelIntBuffer.remaining();
	        int[] pixels = new int[remaining];
	        pixelIntBuffer.get(pixels);
	        pixelIntBuffer = null;
	        
	        ready = false;
	        pixelBytes = null;
	        compressedPixels = null;

            // On a length mismatch the bitmap is left untouched and false is returned, but the
            // data is already discarded, so the block cannot be retried.
            if (pixels.length == width * height) {
            	Native.setPixels(bitmap, pixels, 0, width, this.offsetX, this.offsetY, width, height);
            	return true;
            }
        }
        
        return false;
    }

    @Override
    protected void finalize() throws Throwable {
   		try { super.finalize(); }
   		finally {
		    pixelBytes = null;
		    compressedPixels = null;
   		}
    }

    final int index;

    final int offsetX;
    final int offsetY;

    final int width;
    final int height;
    
    /**
     * Uncompressed byte length, four bytes per pixel.
     */
    int currentSize;
    
    /**
     * True from successful construction until the first restorePixels call.
     */
    boolean ready;
    
    byte[] pixelBytes;
    
    byte[] compressedPixels;
}
