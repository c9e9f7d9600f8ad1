/*
 * Draws a selection rectangle with the mouse on a panel and registers itself as that panel's mouse
 * and motion listener. A press sets the anchor and a 1x1 rectangle. A drag resizes the rectangle
 * and may scroll an enclosing scroll pane. A release selects the intersecting items and clears the
 * rectangle. The rectangle appears only when the panel's own painting calls paint, and a
 * shift-click reuses the point kept from an earlier release to select a span.
 */
package com.renrolor.gui;

import com.renrolor.libraries.BtrRectangle;
import com.renrolor.libraries.OSUtilities;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.time.LocalDateTime;
import java.time.temporal.ChronoField;

import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

public class MouseSelection implements MouseMotionListener, MouseListener {
    private JPanel panel;
    private MouseSelectionPanel mpanel;
    private Rectangle selection = null;
    private Point anchor;
    /**
     * Last press or drag point; a non-shift release copies it into lastPointReleased, the far
     * corner of a later shift-click span.
     */
    private Point lastPointPressDrag = null;
    private Point lastPointReleased = null;
    /**
     * Auto-scroll is throttled to one step of scrollStepY pixels per delayAutoScrollMs;
     * dtLastAutoScrollPlusDelay holds the earliest time the next step may run.
     */
    private int delayAutoScrollMs = 25;
    private int scrollStepY = 32;
    private LocalDateTime dtLastAutoScrollPlusDelay = LocalDateTime.now();

    public MouseSelection(MouseSelectionPanel panel) {
        // The argument must also be a JPanel, or this cast throws ClassCastException.
        this.panel = (JPanel) panel;
        this.mpanel = panel;
        
    	this.panel.addMouseListener(this);
        this.panel.addMouseMotionListener(this);
    }

    /**
     * The actual painting of the selection
     */
    public void paint(Graphics g) {
        if (selection != null) {
            Graphics2D g2d = (Graphics2D)g;
            g.setColor(new Color(136, 183, 221));
            g2d.draw(selection);
            Rectangle rec = new Rectangle(selection);
            // Draws a two-tone border: the rectangle itself, then a copy grown by 1 px on every
            // side in a darker blue.
            rec.grow(1,1);
            g.setColor(new Color(98, 159, 210));
            g2d.draw(rec);
        }
    }

    /**
     * Starts a new selection at the pressed point
     */
    @Override
    public void mousePressed(MouseEvent e) {
    	this.mousePressed(e, null);
    }

    /**
     * When comp is given, the point is moved from comp's coordinates to the panel's; a press at
     * (5,5) inside an item placed at (100,40) gives the anchor (105,45).
     */
    public void mousePressed(MouseEvent e, Component comp) {
    	anchor = e.getPoint();
        if (comp != null) {
        	anchor.setLocation(anchor.getX()+comp.getX(), anchor.getY()+comp.getY());
        }
        selection = new Rectangle(anchor);
        // Rectangle(Point) is 0x0, so it is widened to 1x1. A plain click then still intersects
        // the item under it, and the shift-click check relies on this exact size.
        selection.setSize((int)selection.getWidth()+1, (int)selection.getHeight()+1);
        lastPointPressDrag = anchor;
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        this.selectElements(e);
        selection = null;
        panel.repaint();
    }

    /**
     * comp is not used, because selection works from the stored rectangle rather than the release
     * point.
     */
    public void mouseReleased(MouseEvent e, Component comp) {
    	mouseReleased(e);
    }
    
    @Override
    public void mouseMoved(MouseEvent e) {}

	@Override
	public void mouseClicked(MouseEvent e) {}

	@Override
	public void mouseEntered(MouseEvent e) {}

	@Override
	public void mouseExited(MouseEvent e) {}

    
    /**
     * Selects the elements in the 'selection' rectangle
     *
     * Selection rules:
     * - If ctrl not pressed, deselect all items first.
     * - if shift, in first cycle select only the visible selection, in second cycle the
     *   items that are included in the square of the last-action-click and the current-mouseup-point.
     * - if ctrl, add selected items to existing selection
     */
    public void selectElements(MouseEvent e) {
        // Only a left-button release changes the selection, but mouseReleased clears the rectangle
        // for every button.
        if (selection != null && SwingUtilities.isLeftMouseButton(e)) {
            // On macOS, Meta (Command) counts as ctrl.
            final boolean ctrlDown = e.isControlDown() || OSUtilities.isMac() && e.isMetaDown();
            if (!ctrlDown) {
            	mpanel.unselectAllItems();
            }
            Rectangle myselection = selection;
            // A shift-click applies only when there was no drag (the rectangle is still 1x1) and
            // an earlier release point exists. The click is then replaced by a rectangle built
            // from the anchor and that point.
            if (e.isShiftDown() && anchor != null && lastPointReleased != null && selection.getWidth() == 1.0 && selection.getHeight() == 1.0) {
            	// This runs even with ctrl down, so a shift-click span replaces the whole
            	// selection.
            	mpanel.unselectAllItems();
            	if (anchor != null && lastPointReleased != null) {
            		myselection = new BtrRectangle(anchor, lastPointReleased);
            	}
            }
            
            // Only direct children that implement MouseSelectionPanelItem are tested, and items
            // are only ever set selected here.
            for (Component component : this.panel.getComponents()) {
            	if (component instanceof MouseSelectionPanelItem) {
            		final MouseSelectionPanelItem item = (MouseSelectionPanelItem) component;
            		if (myselection.intersects(item.getBounds())) {
                		item.setSelected(true);
                		item.repaint();
                	}
            	}
            }
            // Shift releases keep the stored point, so repeated shift-clicks all span from the
            // same origin.
            if (!e.isShiftDown()) {
            	lastPointReleased = lastPointPressDrag;
            }
        }
    }

    @Override
    public void mouseDragged(MouseEvent e) {
    	this.mouseDragged(e, null);
    }

    public void mouseDragged(MouseEvent e, Component comp) {
        // A drag with no press before it, or after a release, is ignored.
        if (anchor == null || selection == null) {
        	return;
        }
        Point p = e.getPoint();
        if (comp != null) {
        	p.setLocation(p.getX()+comp.getX(), p.getY()+comp.getY());
        }
        
        // Auto-scroll applies when the event's component sits in a viewport inside a JScrollPane.
        if (e != null && e.getComponent().getParent().getParent() instanceof JScrollPane) {
        	// Auto scroll
        	final LocalDateTime now = LocalDateTime.now();
        	if (this.dtLastAutoScrollPlusDelay.compareTo(now) < 0) {
        		final LocalDateTime dtLastAutoScroll = LocalDateTime.now();
        		this.dtLastAutoScrollPlusDelay = dtLastAutoScroll.plus(this.delayAutoScrollMs, ChronoField.MILLI_OF_DAY.getBaseUnit());
        		
        		JScrollPane scrollpane = (JScrollPane) e.getComponent().getParent().getParent();
        		JScrollBar scrollbar = scrollpane.getVerticalScrollBar();
        		int scrollTopY = scrollbar.getValue();
        		int scrollBottomY = scrollTopY + scrollpane.getHeight();
        		// Compares the point with the band from the scroll value to the value plus the
        		// pane height; with a value of 200, a height of 400 and p.y 650, the scroll moves
        		// down 32 px.
        		int addY = (p.getY() > scrollBottomY) ? 1 : (p.getY() < scrollTopY) ? -1 : 0;
        		addY *= this.scrollStepY; 
        		scrollbar.setValue(scrollbar.getValue() + addY);
        	}
        }
        
        // Normalizes the rectangle for any drag direction; anchor (100,100) and p (60,130) give x
        // 60, y 100, width 40, height 30.
        selection.setBounds((int) Math.min(anchor.x, p.getX()), (int) Math.min(anchor.y, p.getY()), (int) Math.abs(p.getX() - anchor.x), (int) Math.abs(p.getY() - anchor.y));
        lastPointPressDrag = p;
        panel.repaint();
    }
    
}
