/*
 * Shows a picture from a model as a Processing sketch and lets the user mark a crop rectangle on
 * it, kept to the product's aspect ratio. A mouse press picks a mode (corner resize, move or new
 * selection) and stores it in statusMouse. draw() runs at 15 frames per second: it paints the
 * image, darkens everything outside the mask and applies corner resizes as the mouse moves.
 * mouseReleased commits moves and new selections and pushes the mask back inside the window. The
 * mask is kept in window pixels, with -1 meaning none, and the getClip*Pct methods turn it into
 * fractions of the window.
 */
package com.np.ImageUploader.piceditor.view;

import com.np.ImageUploader.core.model.order.ModelPicture;
import com.renrolor.libraries.ImageObject;
import com.renrolor.libraries.ImageObjectCached;
import com.renrolor.libraries.ImageUtilities;

import java.awt.Dimension;
import java.io.File;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import processing.core.PApplet;
import processing.core.PFont;
import processing.core.PImage;
import processing.core.PSurface;

public class ProcessingPictureEditor extends PApplet {
	private static Logger log = LogManager.getLogger();
	private Dimension windowSize;
	private ModelPicture picEdit;
	private PImage pimg;
	private PFont smallFont = null;
	/**
	 * Press position of the current drag; draw() and mouseReleased measure moves and new
	 * selections from it.
	 */
	private int mouseStartX = -1;
	private int mouseStartY = -1;
	/**
	 * Committed mask in window pixels, -1 meaning no mask; setMaskXYWH keeps maskX2 = maskX1 +
	 * maskWidth and maskY2 = maskY1 + maskHeight.
	 */
	private int maskX1      = -1;
	private int maskY1      = -1;
	private int maskX2      = -1;
	private int maskY2      = -1;
	private int maskWidth   = -1;
	private int maskHeight  = -1;
	/**
	 * Side of the square corner handles; a press from x-3 inclusive to x+3 exclusive, and likewise
	 * for y, grabs that corner.
	 */
	private static final int edgeLengthPx = 6;
	private static final int edgeLengthHalfPx = edgeLengthPx / 2;
	/**
	 * Rubber-band rectangle of the last frame of a new selection, already fitted to the format;
	 * its corners may be in any order until mouseReleased sorts them.
	 */
	private int selectionX1 = -1;
	private int selectionX2 = -1;
	private int selectionY1 = -1;
	private int selectionY2 = -1;
	private String statusMouse = "default"; 
	/**
	 * These flags are volatile so a thread polling them, as dispose() does, sees the latest
	 * writes.
	 */
	private volatile boolean 		  setupdone  = false;
	private volatile boolean 		  drawing    = false;
	private volatile boolean 		  stopped    = false;
	private volatile boolean 		  disposed   = false;
	/**
	 * Aspect ratio for selections; 4:3 unless the picture has a product.
	 */
	private double formatWidth  = 4;
	private double formatHeight = 3;
	private boolean formatTurned = false;
	

	public ProcessingPictureEditor(Dimension size, ModelPicture picEdit){
		super();
		this.picEdit = picEdit;
		this.windowSize = size;
		if (picEdit.getProduct() != null) {
			this.formatWidth  = picEdit.getProduct().getFormatWidth();
			this.formatHeight = picEdit.getProduct().getFormatHeight();
			// When ImageObject.isUpright gives different answers for the source pixels and for the
			// format, width and height are swapped below, so a 10x15 format becomes 15x10.
			this.formatTurned = ImageObject.isUpright(picEdit.getFileSourceWidthPx(), picEdit.getFileSourceHeightPx()) != ImageObject.isUpright(formatWidth, formatHeight);
			if (formatTurned) {
				double tmp = formatHeight;
				formatHeight = formatWidth;
				formatWidth = tmp;
			}
		}
	}
	
	/**
	 * Processing requires size() here rather than in setup(); the window takes the size given to
	 * the constructor.
	 */
	@Override
	public void settings() {
		super.settings();
		size((int)windowSize.getWidth()
			,(int)windowSize.getHeight()
		);
	}
	
	@Override
	public void setup() {
		super.setup();
		background(color(238,238,238,0));
	    loadFonts();
	    this.drawSplashScreen();
	    frameRate(15);
	    sketchPath();
	    if (picEdit != null) {
	    	ImageObjectCached imCached = new ImageObjectCached();
	        File imagefile = picEdit.getFileSource();
	        imCached.createDefaultCacheFiles(imagefile);
	        // Only the cached copy nearest the large thumbnail size is loaded, not the source file
	        // itself.
	        File fileCache = imCached.getCacheFileNearest(imagefile, ModelPicture.thumbCacheSize1Large, ModelPicture.thumbCacheSize1Large);
	        String filetxt = fileCache.getAbsolutePath();
	        cursor(WAIT);
	        try {
		        pimg = loadImage(filetxt);
		        image(pimg, 0, 0, width, height);
	        } catch (NullPointerException e) {
	        	log.warn("Cannot load img (> tif?)",e);
	        	pimg = null;
	        }
	        cursor(ARROW);
	    }
  	}
	
	private void loadFonts()
	{
	    smallFont = null;
	    try {
	      smallFont = createFont("Georgia", 32);
	    } catch(Exception e) {
	      log.error("Couldn't load font Georgia", e);
	    }
	}
	
	private void drawSplashScreen() {
		fill(0);
	    if (smallFont != null) {
	    	textFont(smallFont, 14);
	    	text("Bild wird geladen...", width / 3, height / 2);
	    }
	}
	
	private void drawWaitScreen() {
		background(255);
	    fill(0);
	    textFont(smallFont, 14);
	    text("waiting for projection...", width / 2, height / 2);
	    text("i'm a "+this, width / 2, height / 2);
	}

	/**
	 * Order per frame: image, cursor, dark overlay, drag handling, then handles on top. setupdone
	 * becomes true at the end of the first frame, which dispose() waits for.
	 */
	@Override
	public void draw() {
		drawing = true;
		if (!stopped) {
			if (pimg != null) {
			    try {
			    	image(pimg, 0, 0, width, height);
			    } catch (NullPointerException e) {
			    	log.warn("Cannot load img (> tif?)",e);	
			    }
			    setCursor();
			    
			    drawMaskRectangle();
			    if (mousePressed) {
			    	switch (statusMouse) {
			    		// Moving needs nothing here; drawMaskRectangle shifts the overlay by the
			    		// drag distance until mouseReleased commits it.
			    		case "moving":
			    			break;
			    		// Each resize keeps the opposite corner fixed and passes the mouse as the
			    		// dragged corner; edgeFix tells setMaskXYXY which corner to trim to fit
			    		// the format.
			    		case "resize-top-left":
			    			setMaskXYXY(mouseX, mouseY, maskX2, maskY2, true, 1);
			    			break;
			    		case "resize-top-right":
			    			setMaskXYXY(maskX1, mouseY, mouseX, maskY2, true, 2);
			    			break;
			    		case "resize-bottom-left":
			    			setMaskXYXY(mouseX, maskY1, maskX2, mouseY, true, 3);
			    			break;
			    		case "resize-bottom-right":
			    			setMaskXYXY(maskX1, maskY1, mouseX, mouseY, true, 4);
			    			break;
			    		case "default":
			    		default: 
			    			drawMouseSelection();
			    			break;
			    			
			    	}
			    }
			    drawEdges();
			}
		}
		drawing = false;
		setupdone = true;
	}
	
	
	/**
	 * Draw the edge bubbles of selection mask
	 */
	private void drawEdges() {
		if (!"moving".equals(statusMouse)) {
		    ///    TOP
		    drawEdge(maskX1, maskY1);
		    drawEdge(maskX2, maskY1);
		    ///    BOTTOM
		    drawEdge(maskX1, maskY2);
		    drawEdge(maskX2, maskY2);
		}
	} 
	    
    private void drawEdge(int x, int y) {
    	strokeWeight(1);
    	stroke(255, 255, 255, 128);
        noFill();
    	rect(x - edgeLengthHalfPx, y - edgeLengthHalfPx, edgeLengthPx, edgeLengthPx);
    }
    
    private boolean isMouseInAnyEdge() {
    	boolean result = false;
	    ///    TOP
	    result = result || isMouseInEdge(maskX1, maskY1);
	    result = result || isMouseInEdge(maskX2, maskY1);
	    ///    BOTTOM
	    result = result || isMouseInEdge(maskX1, maskY2);
	    result = result || isMouseInEdge(maskX2, maskY2);
    	
    	return result;
    }
	private boolean isMouseInEdge(int x,int y) {
		return (mouseX >= x - edgeLengthHalfPx && mouseX < x + edgeLengthHalfPx
				&& 
				mouseY >= y - edgeLengthHalfPx && mouseY < y + edgeLengthHalfPx);
	}
    /**
     * Corner handles win over the box, as in mousePressed; during a move the MOVE cursor stays
     * even when the mouse leaves the box.
     */
    private void setCursor(){
    	int curType = ARROW;
    	if (isMouseInAnyEdge()) {
    		curType = HAND;
    	} else if(isMouseInBox() || "moving".equals(statusMouse)) {
    		curType = MOVE;
    	}
		cursor(curType);
	}
	
	/**
	 * Size is measured with both points clamped to the window, fitted to the format by
	 * ImageUtilities, then laid out from the press point in the drag direction; dragging left or
	 * up gives a negative width or height, which rect() draws back toward the start.
	 */
	private void drawMouseSelection() {
		int x1 = mouseStartX;
		int y1 = mouseStartY;
	    int x2 = mouseX;
	    int y2 = mouseY;
	    int w = Math.abs(calcDistance(x1,x2,width));
	    int h = Math.abs(calcDistance(y1,y2,height));
	    
	    Dimension size = ImageUtilities.calcImageBoundsFitToFormat(w,h,formatWidth,formatHeight);
	    w = (int) size.getWidth();
	    h = (int) size.getHeight();
	    int signx = (x1 > x2) ? -1 : 1; 
	    int signy = (y1 > y2) ? -1 : 1; 
	    x2 = x1 + (w * signx);
	    y2 = y1 + (h * signy);

	    stroke(color(136,183,221));
	    strokeWeight(3); 
	    noFill();
	    rect(x1, y1, (w*signx), (h*signy));
	    selectionX1 = x1;
	    selectionX2 = x2;
	    selectionY1 = y1;
	    selectionY2 = y2;
	}
    
	/**
	 * Clamps both positions before subtracting: a negative value becomes 0 and one above maxSize
	 * becomes maxSize - 1, so with maxSize 100, (-5, 120) gives 99.
	 */
	private int calcDistance(int pos1, int pos2, int maxSize) {
		if (pos1 < 0) {	pos1 = 0; }
		if (pos1 > maxSize) { pos1 = maxSize -1; }
		if (pos2 < 0) {	pos2 = 0; }
		if (pos2 > maxSize) { pos2 = maxSize -1; }
		return pos2 - pos1;
	}
	
	/**
	 * Covers the window outside the mask with four translucent black bands; while moving, the
	 * bands follow the drag offset without changing the mask fields.
	 */
	private void drawMaskRectangle() {
		if (maskX1 >= 0 && maskY1 >= 0) {
			int x1 = maskX1;
			int y1 = maskY1;
		    int x2 = x1 + maskWidth;
		    int y2 = y1 + maskHeight;
		    if ("moving".equals(statusMouse)) {
			    int distanceX = mouseX - mouseStartX;
			    int distanceY = mouseY - mouseStartY;
		    	x1 += distanceX;
		    	y1 += distanceY;
		    	x2 += distanceX;
		    	y2 += distanceY;
		    }
	    	noStroke();
	    	fill(color(0,0,0),150);
	    	rect(0, 0, x1, height);	//left
	    	rect(x1, 0, width-x1, y1);	//top
	    	rect(x2, y1, width-x2, height-y1);	//right
	    	rect(x1, y2, maskWidth, height-y2);	//bottom
		}
	}
	
	@Override
	public PSurface initSurface() {
		final PSurface surface = super.initSurface();
		surface.setSize((int)windowSize.getWidth(), (int) windowSize.getHeight());
		return surface;
	}
	
	
	/**
	 * With stayInFormat, ImageObject.calcMeasuresDependentOnFormatFF gives the size that fits the
	 * format, and the surplus is taken off the dragged corner's sides only. Example: x1 10, x2 110
	 * and a fitting width of 80 leave a surplus of 20, so for edgeFix 1, x1 becomes 30 while x2
	 * stays. An edgeFix outside 1 to 4 leaves the mask unchanged.
	 */
	public void setMaskXYXY(int x1, int y1, int x2, int y2, boolean stayInFormat, int edgeFix ) {
		int w = x2-x1;
		int h = y2-y1;
		if (stayInFormat) {
			Dimension spaceInsidePx = ImageObject.calcMeasuresDependentOnFormatFF(x1, y1, x2, y2, formatWidth, formatHeight);
			int spaceWidthPx  = w - (int) spaceInsidePx.getWidth();
			int spaceHeightPx = h - (int) spaceInsidePx.getHeight();
			switch (edgeFix) {
				case 1:
					setMaskXYXY(x1+spaceWidthPx,y1+spaceHeightPx,x2,y2);
					break;
				case 2:
					setMaskXYXY(x1,y1+spaceHeightPx,x2-spaceWidthPx,y2);
					break;
				case 3:
					setMaskXYXY(x1+spaceWidthPx,y1,x2,y2-spaceHeightPx);
					break;
				case 4:
					setMaskXYXY(x1,y1,x2-spaceWidthPx,y2-spaceHeightPx);
					break;
			}
		} else {
			setMaskXYWH(x1,y1,w,h);
		}
	}
	public void setMaskXYXY(int x1, int y1, int x2, int y2) {
		setMaskXYWH(x1,y1,(x2-x1),(y2-y1));
	}
	
	/**
	 * Sets all six mask fields together, keeping the right and bottom edges in step with the size.
	 */
	public void setMaskXYWH(int x, int y, int w, int h) {
		maskX1     = x;
		maskY1     = y;
		maskWidth  = w;
		maskHeight = h;
		maskX2     = maskX1 + maskWidth;
		maskY2     = maskY1 + maskHeight;
	}
	
	
	private void setMaskXY(int x, int y) {
		setMaskX(x);
		setMaskY(y);
	}
	private void addMaskXY(int moveX, int moveY) {
		setMaskXY(maskX1 + moveX, maskY1 + moveY);
	}
	
	/**
	 * setMaskX and setMaskY move one edge and carry the opposite edge along, keeping the size.
	 */
	private void setMaskX(int x) {
		maskX1 = x;
		maskX2 = maskX1 + maskWidth;
	}
	private void setMaskY(int y) {
		maskY1 = y;
		maskY2 = maskY1 + maskHeight;
	}
	
	
	
	/**
	 * Commits the gesture, shifts the mask to lie inside the window and returns to "default".
	 */
	@Override
	public void mouseReleased() {
		switch (statusMouse) {
			case "moving":
				int distanceX = mouseX - mouseStartX;
				int distanceY = mouseY - mouseStartY;
				addMaskXY(distanceX,distanceY);
				break;
			case "resize-top-left":
			case "resize-top-right":
			case "resize-bottom-left":
			case "resize-bottom-right":
				// resizing is already applied while dragging in draw()
				break;
			case "default":
			default:
				//DEFAULT, after draw rectangle
				if (mouseStartX == mouseX && mouseStartY == mouseY) {
					// A click without movement clears the mask; the early return skips the
					// clamping below, which would otherwise move the -1 sentinel to 0.
					setMaskXYWH(-1,-1,-1,-1);
					//User want to reset selection mask
					return;
					
				} else {
					// Corners are sorted and each is clamped to 0..size-1 before storing, so the
					// stored width and height are never negative.
					int x1 = (selectionX1 < selectionX2) ? selectionX1 : selectionX2;
					int x2 = (selectionX1 < selectionX2) ? selectionX2 : selectionX1;
					int y1 = (selectionY1 < selectionY2) ? selectionY1 : selectionY2;
					int y2 = (selectionY1 < selectionY2) ? selectionY2 : selectionY1;
					x1 = checkCoordinate(x1, width);
					x2 = checkCoordinate(x2, width);
					y1 = checkCoordinate(y1, height);
					y2 = checkCoordinate(y2, height);
					int w = x2 - x1;
					int h = y2 - y1;
					setMaskXYWH(x1,y1,w,h);
				}
				break;
		}
		// Position is clamped after the size is fixed: with width 800, maskWidth 200 and maskX1
		// 650, the right edge 850 reaches the border, so maskX1 becomes 599.
		if (maskX1 < 0) {
			setMaskX(0);
		}
		if (maskY1 < 0) {
			setMaskY(0);
		}
		if ((maskX1 + maskWidth) >= width) {
			setMaskX(width - maskWidth -1);
		}
		if ((maskY1 + maskHeight) >= height) {
			setMaskY(height - maskHeight -1);
		}
		
		statusMouse = "default";
	}
	
	private int checkCoordinate(int pos, int max) {
		if (pos < 0) {
			pos = 0;
		}
		if (pos >= max) {
			pos = max -1;
		}
		return pos;
	}

	/**
	 * Inclusive on all sides; false while no mask is set.
	 */
	private boolean isMouseInBox() {
		boolean result = false;
		if (maskX1 >= 0 && maskY1 >= 0 
			&& mouseX >= maskX1 && mouseX <= maskX2
			&& mouseY >= maskY1 && mouseY <= maskY2) {
			result = true;
		}	
		return result;
	}
	
	
	@Override
	public void mousePressed() {
		mouseStartX = mouseX;
		mouseStartY = mouseY;
		// Handles are tested before the box because each handle overlaps the mask edge; a press
		// inside the box but off the handles starts a move, and anywhere else starts a new
		// selection.
		if (isMouseInEdge(getMaskX1(), getMaskY1())) {
			statusMouse = "resize-top-left";
		} else if (isMouseInEdge(getMaskX2(), getMaskY1())) {
			statusMouse = "resize-top-right";
		} else if (isMouseInEdge(getMaskX1(), getMaskY2())) {
			statusMouse = "resize-bottom-left";
		} else if (isMouseInEdge(getMaskX2(), getMaskY2())) {
			statusMouse = "resize-bottom-right";
		} else if (isMouseInBox()) {
			statusMouse = "moving";
		} else {
			statusMouse = "default";
		}
	}
	
	/**
	 * Each clip getter returns an edge as a fraction of the window, such as 0.25 for maskX1 200 in
	 * an 800 px window, or -1 when no mask is set; right and bottom test the left and top
	 * sentinel.
	 */
	public double getClipLeftPct(){
		double left = maskX1;
		if (maskX1 != -1) {
			left = (double) maskX1/width;
		}
		return left;
	}	
	public double getClipRightPct(){
		double right = maskX1;
		if (maskX1 != -1) {
			right = (double) maskX2/width;
		}
		return right;
	}
	public double getClipTopPct(){
		double top = maskY1;
		if (maskY1 != -1) {
			top = (double) maskY1/height;
		}
		return top;
	}	
	public double getClipBottomPct(){
		double bottom = maskY1;
		if (maskY1 != -1) {
			bottom = (double) maskY2/height;
		}
		return bottom;
	}

	public int getMaskX1() {
		return this.maskX1;
	}
	public int getMaskY1() {
		return this.maskY1;
	}
	public int getMaskX2() {
		return this.maskX2;
	}
	public int getMaskY2() {
		return this.maskY2;
	}

	public int getWidth() {
		return width;
	}
	
	public int getHeight() {
		return height;
	}
	
	/**
	 * Marks the sketch stopped so later draw() calls skip all painting.
	 */
	@Override
	public void stop() {
		super.stop();
		stopped = true;
	}
	
	
	/**
	 * noLoop() comes first so no new frames start, and a second call returns at once. The loop
	 * waits in 5 ms steps, at most 1000 ms, while a frame runs or the first frame is unfinished,
	 * then calls super.dispose() and drops references.
	 */
	@Override
	public void dispose() {
		noLoop();
		if (disposed)
			return;
		disposed = true;
		// wait for a running draw() or the pending setup to finish
		long waittime = 0;
		while ((drawing || (!setupdone)) && (waittime < 1000)) {
			waittime += 5;
			try {
				Thread.sleep(5);
			} catch (Throwable e) {}
		}
		super.dispose();
		pimg = null;
		picEdit        = null;
		surface        = null;
	}
	
	public boolean isSetupDone() {
		return setupdone;
	}
	
	
	/**
	 * Processing closes the sketch on ESC by default; clearing key keeps the editor window open.
	 */
	@Override
	public void keyPressed() {
		if (key == ESC) {
			key = 0;
		}
	}
}
