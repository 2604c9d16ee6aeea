/*
 * Maps numeric size preferences to pixel sizes for text breaks, cast-view images and movies-view
 * images, and rescales SWT image data while keeping its aspect ratio. The boolean overloads step
 * the stored preference up or down within its range, write it back, and return the height for the
 * new step. Resizing goes through a temporary Image whose data is read out before the Image is
 * released.
 */
package moviemanager.gui.util;

import moviemanager.Activator;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.widgets.Display;

/**
 * Utility class to manage all the image resizing 
 *
 */
public class ImageUtils {		
	
	/**
	 * Sizes 1 to 8 map to heights from 13 to 50; any other value, including 0, falls back to 16,
	 * the same as size 3.
	 */
	public static int getRequiredTextBreak(int sizePreference) {
		
		int requiredImageHeight = 0;
		
		switch (sizePreference) {
		case 1:
			requiredImageHeight = 13; break;
		case 2:
			requiredImageHeight = 14; break;
		case 3:
			requiredImageHeight = 16; break;
		case 4:
			requiredImageHeight = 20; break;
		case 5:
			requiredImageHeight = 24; break;
		case 6:
			requiredImageHeight = 32; break;
		case 7:
			requiredImageHeight = 40; break;
		case 8:
			requiredImageHeight = 50; break;			
		default: 
			requiredImageHeight = 16; break;
		}
		
		return requiredImageHeight;
	}
	
	/**
	 * Sizes 1 to 10 are mapped; any other value gives 215, the same as size 3.
	 */
	public static int getRequiredCastViewImageHeight(int sizePreference) {
		
		int requiredImageHeight = 0;
		
		switch (sizePreference) {
		case 1:
			requiredImageHeight = 140; break;
		case 2:
			requiredImageHeight = 175; break;
		case 3:
			requiredImageHeight = 215; break;
		case 4:
			requiredImageHeight = 260; break;
		case 5:
			requiredImageHeight = 317; break;
		case 6:
			requiredImageHeight = 380; break;
		case 7:
			requiredImageHeight = 450; break;
		case 8:
			requiredImageHeight = 520; break;
		case 9:
			requiredImageHeight = 600; break;
		case 10:
			requiredImageHeight = 690; break;
		default: 
			requiredImageHeight = 215; break;
		}
		
		return requiredImageHeight;
	}
	
	/**
	 * The step is held within 1..8 before it is stored. For example, a stored 8 with next stays 8
	 * and returns 450, while a stored 0 with previous stays 0 and returns the default 215.
	 */
	public static int getRequiredMoviesViewImageHeight(boolean next) {
				
		final IPreferenceStore ips = Activator.getDefault().getPreferenceStore();
		int sizePreference = ips.getInt("moviesViewImageSize");
	
		if (next) {
			if (sizePreference < 8) sizePreference++;
		} else {
			if (sizePreference > 1) sizePreference--;
		}
		
		ips.setValue("moviesViewImageSize", sizePreference);		
		
		return getRequiredMoviesViewImageHeight(sizePreference);
	}
	
	/**
	 * Same stepping as the movies view, but with an upper bound of 10 to match the cast height
	 * table.
	 */
	public static int getRequiredCastViewImageHeight(boolean next) {
		
		final IPreferenceStore ips = Activator.getDefault().getPreferenceStore();
		int sizePreference = ips.getInt("castViewImageSize");
	
		if (next) {
			if (sizePreference < 10) sizePreference++;
		} else {
			if (sizePreference > 1) sizePreference--;
		}
		
		ips.setValue("castViewImageSize", sizePreference);		
		
		return getRequiredCastViewImageHeight(sizePreference);
	}
	
	public static int getRequiredCastViewImageWidth(int sizePreference) {
		// Keeps a fixed 1.2 height-to-width ratio; for example, size 3 gives 215/1.2 = 179.2,
		// rounded to 179.
		int requiredWidth = Math.round(getRequiredCastViewImageHeight(sizePreference)/1.2F);	
		return requiredWidth;
	}
	
	public static int getRequiredMoviesViewImageWidth(int sizePreference) {
		// Takes its height from the cast-view table and divides it by the Activator ratio array
		// indexed directly by sizePreference, so the array needs an entry at that index.
		int requiredWidth = Math.round(getRequiredCastViewImageHeight(sizePreference)/Activator.MOVIES_VIEW_IMAGE_CANVAS_WIDTH_RATIO[sizePreference]);	
		return requiredWidth;
	}

	public static int getRequiredMoviesViewImageHeight(int sizePreference) {
		
		int requiredImageHeight = 0;
		
		switch (sizePreference) {
		case 1:
			requiredImageHeight = 100; break;
		case 2:
			requiredImageHeight = 120; break;
		case 3:
			requiredImageHeight = 140; break;
		case 4:
			requiredImageHeight = 180; break;
		case 5:
			requiredImageHeight = 240; break;
		case 6:
			requiredImageHeight = 317; break;
		case 7:
			requiredImageHeight = 380; break;
		case 8:
			requiredImageHeight = 450; break;
		default: 
			requiredImageHeight = 215; break;
		}
		
		return requiredImageHeight;
	}		
	
	/**
	 * Resizes the passed ImageData to the new height.  The ratio's are maintained, so we don't have to pass in
	 * a new width.
	 * @param oldImageData
	 * @param newHeight
	 * @return the resized image data, or the original on failure
	 */
	public static ImageData resizeImageData(ImageData oldImageData, float newHeight) {
				
		float originalWidth = oldImageData.width;
		float originalHeight = oldImageData.height;
		
		float displayHeight = newHeight;
		Image image = null;
		
		// An exact match returns the same object rather than new data.
		if (newHeight == originalHeight) {
			return oldImageData;
		}		

		float ratio = displayHeight/originalHeight;
		// For example, 400x600 scaled to height 300 gives a ratio of 0.5 and a width of 200; a
		// fractional newHeight is truncated by the int cast below.
		int displayWidth = Math.round(originalWidth*ratio);	
		ImageData imageData = null;
		
		try {			
			
			image = new Image(Display.getDefault(), oldImageData.scaledTo(displayWidth, (int) displayHeight));
		
			imageData = image.getImageData();
			
			// The Image exists only to produce the scaled data, so it is released as soon as that
			// data is read.
			GuiUtils.cleanupImage(image);
			
		} catch (Exception ex) {
			GuiUtils.logError(ex.getMessage(), ex);
			return oldImageData;
		}
		
		return imageData;
			
	}
	
	/**
	 * Resizes the passed ImageData to the new width.  The ratio's are maintained, so we don't have to pass in
	 * a new height.
	 * @param oldImageData
	 * @param newWidth
	 * @return the resized image data, or the original on failure
	 */
	public static ImageData resizeImageDataByWidth(ImageData oldImageData, float newWidth) {
		
		float originalWidth = oldImageData.width;
		float originalHeight = oldImageData.height;
		
		float displayWidth = newWidth;
		Image image = null;
		
		if (newWidth == originalWidth) {
			return oldImageData;
		}		

		float ratio = displayWidth/originalWidth;
		// For example, 400x600 scaled to width 200 gives a ratio of 0.5 and a height of 300.
		int displayHeight = Math.round(originalHeight*ratio);	
		ImageData imageData = null;
		
		try {			
			
			image = new Image(Display.getDefault(), oldImageData.scaledTo((int) displayWidth, displayHeight));
		
			imageData = image.getImageData();
			
			GuiUtils.cleanupImage(image);
			
		} catch (Exception ex) {
			GuiUtils.logError(ex.getMessage(), ex);
			return oldImageData;
		}
		
		return imageData;
		
	}

}
