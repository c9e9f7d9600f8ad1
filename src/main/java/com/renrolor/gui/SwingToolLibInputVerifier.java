/*
 * InputVerifier that chains the SwingToolLib text-field checks in a fixed order: non-empty, then
 * integer, then minimum length. Each check runs only while the previous ones passed, so only the
 * first failing check can request focus. On failure it builds a ControllerDialog from the
 * configured ViewDialog before returning false.
 */
package com.renrolor.gui;

import com.np.ImageUploader.core.controller.ControllerDialog;
import com.np.ImageUploader.core.view.ViewDialog;

import javax.swing.InputVerifier;
import javax.swing.JComponent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SwingToolLibInputVerifier extends InputVerifier {
	private static Logger log = LogManager.getLogger();
	
	private boolean checkStringNonEmpty;
	private boolean checkNumber;
	private int minTextLength;
	private boolean setFocusOnError;
	private ViewDialog dialog;
	
	public SwingToolLibInputVerifier(boolean checkStringNonEmpty, boolean checkNumber, int minTextLength, boolean setFocusOnError, ViewDialog dialog, boolean strictMode){
		this.checkStringNonEmpty = checkStringNonEmpty;
		this.checkNumber = checkNumber;
		this.minTextLength = minTextLength;
		this.setFocusOnError = setFocusOnError;
		this.dialog = dialog;
	}

	@Override
	public boolean verify(JComponent c) {
		boolean result = true;
		// The result guard short-circuits later checks once one fails, so for an empty field the
		// integer check never runs.
		if (result && checkStringNonEmpty)
			result = result && SwingToolLib.checkTextFieldNonEmpty(c, setFocusOnError);
		
		if (result && checkNumber) 
			result = result && SwingToolLib.checkTextFieldNumber(c, setFocusOnError);		
		
		// A minTextLength of zero or below disables the length check.
		if (result && minTextLength > 0)
			result = result && SwingToolLib.checkTextFieldLength(c, minTextLength, setFocusOnError);
		
		log.debug("SwingToolLibInputVerifier::verify result = " + result);
		// The dialog is built on every failed verify, and Swing may call verify each time focus
		// tries to leave the component.
		if (!result)
			showDialog();		
		
		return result;
	}
	
	private void showDialog(){
		new ControllerDialog(dialog);
	}
}
