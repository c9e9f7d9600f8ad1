/*
 * Builds an integer rectangle from two opposite corner points given in any order, ordering each
 * axis so the origin is the top-left corner.
 */
package com.renrolor.libraries;

import java.awt.Point;
import java.awt.Rectangle;

public class BtrRectangle extends Rectangle {

	private static final long serialVersionUID = 5087835758463490307L;
	
	public BtrRectangle (Point p1, Point p2) {
		int x1,x2,y1,y2,w,h;
		if (p1.getX() < p2.getX()) {
			x1 = (int)p1.getX(); x2 = (int)p2.getX(); 
		} else {
			x1 = (int)p2.getX(); x2 = (int)p1.getX(); 
		}
		if (p1.getY() < p2.getY()) {
			y1 = (int)p1.getY(); y2 = (int)p2.getY(); 
		} else {
			y1 = (int)p2.getY(); y2 = (int)p1.getY(); 
		}
		// Ordering each axis first keeps width and height non-negative, e.g. points (5,8) and
		// (2,3) give origin (2,3), width 3, height 5.
		w = x2 - x1; h = y2 - y1; 
		setBounds(x1, y1, w, h);
	}

}
