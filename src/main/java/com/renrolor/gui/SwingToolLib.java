/*
 * Static Swing helpers that defer focus requests to the event thread, check text-field contents,
 * turn key events into ActionEvents, and strip listeners from components. The three check methods
 * share one pattern: a null component or one whose class is not exactly JTextField passes, and a
 * failing field can be refocused through requestFocus. Because that refocus is queued with
 * invokeLater, it runs after the event that triggered the check has finished.
 */
package com.renrolor.gui;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.lang.reflect.Method;
import java.util.EventListener;

import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SwingToolLib {

	private static Logger log = LogManager.getLogger();
	
	public static void setCboItemString(JComboBox<String> cbo, String value){
		cbo.setSelectedItem(value);
	}
	
	/**
	 * Queued with invokeLater so focus changes happen on the event dispatch thread after pending
	 * events; text is selected only when the component's class is exactly JTextField, so
	 * subclasses get focus without selection.
	 */
	public static void requestFocus(final Component c, boolean selectText) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				c.requestFocus();	
				if (selectText && c.getClass()==JTextField.class)
					((JTextField) c).selectAll();								
			}
		});
	}

	public static void requestFocus(Component c) {
		requestFocus(c, false);
	}

	/**
	 * Whitespace-only text fails, for example "   " trims to "" and returns false; a subclass of
	 * JTextField is not inspected and passes.
	 */
	public static boolean checkTextFieldNonEmpty(Component c,
			boolean setFocusOnError) {
		boolean result = true;
		if (c != null) {
			if (c.getClass() == JTextField.class) {
				JTextField tf = (JTextField) c;
				if (tf.getText().isEmpty() || tf.getText().trim().isEmpty())
					result = false;
			}

			if (setFocusOnError && !result) {
				requestFocus(c);
			}
		}
		return result;
	}

	/**
	 * Compares the raw length, so spaces count: with lengthMin 3, "ab" fails and "ab " passes; a
	 * lengthMin of zero or below never fails.
	 */
	public static boolean checkTextFieldLength(Component c, int lengthMin,
			boolean setFocusOnError) {
		boolean result = true;
		if (c != null) {
			if (c.getClass() == JTextField.class) {
				JTextField tf = (JTextField) c;
				if (tf.getText().length() < lengthMin)
					result = false;
			}
			if (setFocusOnError && !result) {
				requestFocus(c);
			}
		}
		return result;
	}

	/**
	 * Integer.parseInt accepts an optional sign and digits in int range only: "12" and "-5" pass,
	 * while "", " 12", "1.5" and "2147483648" fail.
	 */
	public static boolean checkTextFieldNumber(Component c,
			boolean setFocusOnError) {
		boolean result = true;
		if (c != null) {
			if (c.getClass() == JTextField.class) {
				try {
					JTextField tf = (JTextField) c;
					Integer.parseInt(tf.getText());
				} catch (NumberFormatException e) {
					result = false;
				}
			}
			if (setFocusOnError && !result)
				requestFocus(c);
		}
		return result;
	}

	/**
	 * Fires on every keyPressed event whose code matches, with the component as the event source
	 * and the fixed command string.
	 */
	public static void addKeyEvent(final Component c, final int keyCode,final ActionListener listener, final String actionCommand) {
		c.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == keyCode) {
					listener.actionPerformed(new ActionEvent(c, ActionEvent.ACTION_PERFORMED, actionCommand));
				}
			}
		});
	}
	
	// The action command carries the extended key modifiers of the released key
	public static void addKeyEventKey(final Component c, final int keyCode, final ActionListener listener) {
		// Fires once per release of the key; for example, with Shift held the command is "64", the
		// SHIFT_DOWN_MASK value, which a listener can parse back with Integer.parseInt.
		c.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				if (e.getKeyCode() == keyCode) {
					listener.actionPerformed(new ActionEvent(c,
							ActionEvent.ACTION_PERFORMED, "" + e
							.getModifiersEx() ));
				}
			}
		});
	}
	
	protected static void displayKeyInfo (KeyEvent e, String s){
		int id = e.getID();
        String keyString;
        if (id == KeyEvent.KEY_TYPED) {
            char c = e.getKeyChar();
            keyString = "key character = '" + c + "'";
        } else {
            int keyCode = e.getKeyCode();
            keyString = "key code = " + keyCode
                    + " ("
                    + KeyEvent.getKeyText(keyCode)
                    + ")";
        }
 
        int modifiers = e.getModifiersEx();
        String modString = "modifiers = " + modifiers;
        String tmpString = KeyEvent.getModifiersExText(modifiers);
        if (tmpString.length() > 0)
            modString += " (" + tmpString + ")";
        else
            modString += " (no modifiers)";
 
        String actionString = "action key? ";
        if (e.isActionKey())
            actionString += "YES";
        else
            actionString += "NO";
 
        String locationString = "key location: ";
        int location = e.getKeyLocation();
        if (location == KeyEvent.KEY_LOCATION_STANDARD)
            locationString += "standard";
        else if (location == KeyEvent.KEY_LOCATION_LEFT)
            locationString += "left";
        else if (location == KeyEvent.KEY_LOCATION_RIGHT)
            locationString += "right";
        else if (location == KeyEvent.KEY_LOCATION_NUMPAD)
            locationString += "numpad";
        else
            locationString += "unknown";
 
        String newline = "\n";
    }
	
	public static void removeAllKeyListeners(Component c){
		// getKeyListeners returns an array, so removing listeners inside the loop does not disturb
		// the iteration.
		for (KeyListener kl : c.getKeyListeners())
			c.removeKeyListener(kl);
	}

	// Calls every single-argument remove...Listener method for each listener registered of that type
	public static void removeListeners(Component comp) {
		// getMethods includes public inherited methods, so removers declared by AWT and Swing
		// superclasses are found too.
		Method[] methods = comp.getClass().getMethods();

		for (int i = 0; i < methods.length; i++) {
			Method method = methods[i];
			String name = method.getName();
			if (name.startsWith("remove") && name.endsWith("Listener")) {
				Class[] params = method.getParameterTypes();
				if (params.length == 1) {
					EventListener[] listeners = null;
					try {
						// If the parameter type is not an EventListener subtype, getListeners
						// throws and this remover is skipped.
						listeners = comp.getListeners(params[0]);
					} catch (Exception e) {
						log.debug("Listener " + params[0]
								+ " does not extend EventListener");
						continue;
					}
					for (int j = 0; j < listeners.length; j++) {
						try {
							// A failing removal is logged and the loop continues with the
							// remaining listeners.
							method.invoke(comp, new Object[] { listeners[j] });
						} catch (Exception e) {
							log.debug("Cannot invoke removeListener method "
									+ e);
						}
					}

				} else {
					// removePropertyChangeListener also has a two-argument overload taking a
					// property name, so its appearance here is expected and not logged.
					if (!name.equals("removePropertyChangeListener"))
						log.debug(" Wrong number of Args " + name);
				}
			}
		}
	}
	
}
