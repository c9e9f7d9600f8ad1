/*
 * Keeps a fixed, wrapping tab order over the components registered with it and drives focus moves
 * through a Tab key action instead of Swing's built-in traversal keys. Each added component gets
 * the next index, stored in two mirrored maps so lookups work by index and by component. One
 * shared listener is attached to every added component. It reads the event's action command as
 * modifier bits and moves focus to the previous component when Shift is held, otherwise to the
 * next.
 */
package com.renrolor.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.HashMap;

import javax.swing.JPasswordField;
import javax.swing.JRadioButton;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SwingToolLibTabOrder{
	
    private static Logger log = LogManager.getLogger();
	/**
	 * Index to component; indexes run from 0 upward in the order components were added.
	 */
	private HashMap<Integer, Component> components;
	/**
	 * Reverse of components, used to find where the focused component sits.
	 */
	private HashMap<Component, Integer> positions;
	private int count;
	private ActionListener listener;

	public SwingToolLibTabOrder() {
		super();
		components = new HashMap<Integer, Component>();
		positions = new HashMap<Component, Integer>();
		count = 0;
		listener = new ActionListener() {		
			public void actionPerformed(ActionEvent e) {
				Component c = null;
				Component cthis = (Component)e.getSource();
				String keyModifiersExTxt = e.getActionCommand();
				int keyModifiersEx = 0;
				try {
					// A command that is not a number leaves the modifiers at 0, so focus moves
					// forward.
					keyModifiersEx = Integer.parseInt(keyModifiersExTxt);
				} catch (NumberFormatException e1) {
				}
				// Shift+Tab moves backwards, Tab forwards
			    if ((keyModifiersEx & KeyEvent.SHIFT_DOWN_MASK) != 0) {
			    	c = getComponentBefore(null, cthis); 
			    }
			    else {
			    	c = getComponentAfter(null, cthis);
			    }
				if (c!=null){
					SwingToolLib.requestFocus(c,true);
					// Selecting all of a password field's text means typing after tabbing in
					// replaces the old entry.
					if(c instanceof JPasswordField){
						((JPasswordField) c).selectAll();
					} 						
				}
			}
		};
	}
    
	public void addComponent(Component component) {
		if (component != null) {			
			components.put(count, component);
			positions.put(component, count);
			addTabEvent(component);
			count++;
		}
	}

	/**
	 * The component must have been added, since its position is unboxed to an int; parent is not
	 * used. With three components, position 2 wraps to -1 and index 0 is returned.
	 */
	public Component getComponentAfter(Container parent, Component component) {
		int position = positions.get(component);
		
		if (position == positions.size() - 1) {			
			position = -1; 
		}
		return components.get(position + 1);
	}

	/**
	 * Wraps the other way: with three components, position 0 becomes 3 and index 2 is returned.
	 */
	public Component getComponentBefore(Container parent, Component component) {
		int position = positions.get(component);
		
		if (position == 0) {			
			position = positions.size(); 									
		}
		return components.get(position - 1);
	}

	public Component getDefaultComponent(Container parent) {
		return getFirstComponent(parent);
	}

	public Component getFirstComponent(Container parent) {		 
		// Returns null when nothing has been added.
		return components.get(0);
	}

	public Component getLastComponent(Container parent) {		
		// On an empty order this looks up index -1 and returns null.
		return components.get(components.size() - 1);
	}
	
	public void addTabEvent(Component c){
		// Turning off traversal keys stops the focus manager from consuming Tab, so the key
		// reaches the action bound below.
		c.setFocusTraversalKeysEnabled(false);
	    SwingToolLib.addKeyEventKey( c, KeyEvent.VK_TAB, listener);
	    // Only the exact JRadioButton class matches, not subclasses, and this branch only logs.
	    if (c.getClass()==JRadioButton.class) {
	    	log.debug("Adding JRadioButton Event");
	    	JRadioButton rdb = (JRadioButton)c;
	    	log.debug("keys enabled = " +  rdb.getFocusTraversalKeysEnabled());
	    }
	}

}
