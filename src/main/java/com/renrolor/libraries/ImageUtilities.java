package com.renrolor.libraries;

import java.awt.Dimension;
import java.awt.Rectangle;

public class ImageUtilities {
	
	/**
	 * Trims one side so the picture matches the format's aspect ratio. E.g. 1000x2000 into 3:2
	 * gives height round(1000/1.5) = 667.
	 */
	public static Dimension calcImageBoundsFitToFormat(int picWidth, int picHeight, double formatWidth, double formatHeight) {
		double picRatio = (double) picWidth / (double) picHeight;
		double formatRatio = formatWidth / formatHeight;
		if (picRatio<formatRatio) {
			//picture is narrower than the format: reduce its height
			picHeight = (int) Math.round(picWidth / formatRatio);
		} else {
			//picture is wider than the format: reduce its width
			picWidth = (int) Math.round(picHeight *  formatRatio);
		}
		return new Dimension(picWidth, picHeight);
	}
	
	/**
	 * Centers the picture scaled to fit inside the frame. E.g. 400x200 in 300x300: height 150,
	 * offset 75, result (0,75,300,150).
	 */
	public static Rectangle calcImagePositionInFrame(int picWidthPx, int picHeightPx, int frameWidthPx, int frameHeightPx) {
		
		double picRatio = (double) picWidthPx / (double) picHeightPx;
		double frameRatio = (double) frameWidthPx / (double) frameHeightPx;
		
		int x1 = 0;
		int y1 = 0;
		int x2 = frameWidthPx;
		int y2 = frameHeightPx;
		
		if (picRatio<frameRatio) {
			//we have to make the picture less width
			double factor = (double) frameHeightPx / picHeightPx;
			int picWidthPxNew = (int) Math.round(factor * picWidthPx);
			// Integer halving truncates, so an odd gap leaves the fitted side one pixel larger.
			int diffPxHalf = (frameWidthPx - picWidthPxNew) / 2;
			x1 = diffPxHalf;
			x2 = frameWidthPx - diffPxHalf;
		} else {
			//we have to make the picture less height
			double factor = (double) frameWidthPx / picWidthPx;
			int picHeightPxNew = (int) Math.round(factor * picHeightPx);
			int diffPxHalf = (frameHeightPx - picHeightPxNew) / 2;
			y1 = diffPxHalf;
			y2 = frameHeightPx - diffPxHalf;
		}
		
		return new Rectangle(x1, y1, x2 - x1, y2 - y1);
		
	}

}
