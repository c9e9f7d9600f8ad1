/*
 * Opens a modal crop dialog for one picture list item and handles its three buttons. The
 * constructor builds the view with itself as the button listener. It shows the view centred on the
 * parent later on the event thread, so construction returns before the modal dialog blocks. On Ok
 * the view's four clip fractions are written into the shared ModelPicture, the main listener gets
 * a refresh-item event, and only then is the dialog closed. Cancel only closes, and Reset clears
 * the selection while the dialog stays open.
 */
package com.np.ImageUploader.piceditor.controller;

import com.np.ImageUploader.core.model.order.ModelPicture;
import com.np.ImageUploader.core.view.PanelItemPictureList;
import com.np.ImageUploader.piceditor.model.ModelPictureEditor;
import com.np.ImageUploader.piceditor.view.PanelPictureEditor;
import com.renrolor.db.JdbcConnect;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ControllerPictureEditor implements ActionListener {
	private static Logger log = LogManager.getLogger();
	
	PanelPictureEditor view;
	ModelPictureEditor model;
	PanelItemPictureList picItem;
	ModelPicture pic;
	ActionListener listenerMain;

	public ControllerPictureEditor(JdbcConnect conn, PanelItemPictureList picItem, Component parentFrame, ActionListener listenerMain) {
		this.picItem = picItem;
		this.pic = picItem.getPicture();
		
		model = new ModelPictureEditor();
		view = new PanelPictureEditor(conn, this.pic, this);
		
		this.listenerMain = listenerMain;
		
		// Fenster mittig auf übergeordnetem Frame/Dialog anzeigen
        SwingUtilities.invokeLater(new Runnable(){
            @Override
            public void run(){
                view.setLocationRelativeTo(parentFrame);
                view.setVisible(true);
            }
        });
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		log.trace("ControllerPictureEditor::actionPerformed::start" + " (" + e.getActionCommand() + ")");
		
		switch (e.getActionCommand()) {
		
		case PanelPictureEditor.ACTION_OK:
			// Must run before closing, because closeWindow nulls the Processing sketch that the
			// clip getters read from.
			saveSelection();
			closing();
			break;

		case PanelPictureEditor.ACTION_CANCEL:
			closing();
			break;

		case PanelPictureEditor.ACTION_RESET:
			view.resetClipArea();
			break;

		default:
			break;
		}
		
	}

	private void saveSelection() {
		pic.setClipArea(view.getClipLeftPct(),view.getClipRightPct(),view.getClipTopPct(),view.getClipBottomPct());
		
		ActionEvent event = new ActionEvent(
				this,
				ActionEvent.ACTION_PERFORMED,
				"ACTION_PICLIST_REFRESHITEM"
				);
		
		// The event's source is this controller, whose getPanelItemPictureList returns the list
		// item the editor was opened for.
		listenerMain.actionPerformed(event);
	}
	
	private void closing() {
		view.closeWindow();
	}

	public PanelItemPictureList getPanelItemPictureList() {
		return picItem;
	}
	
}
