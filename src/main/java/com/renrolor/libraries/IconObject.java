/*
 * Wraps a buffered image as a Swing icon whose size is the image's size; painting draws it
 * unscaled at the given point, with the component as image observer.
 */
package com.renrolor.libraries;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.Icon;

/**
 * Icon painting a buffered image.
 */
public class IconObject implements Icon {

	private BufferedImage img;

	public IconObject(BufferedImage img) {
		this.img = img;
	}

	@Override
	public void paintIcon(Component c, Graphics g, int x, int y) {
		g.drawImage(img, x, y, c);
	}

	@Override
	public int getIconWidth() {
		return img.getWidth();
	}

	@Override
	public int getIconHeight() {
		return img.getHeight();
	}

}
