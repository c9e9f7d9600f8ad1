package com.np.ImageUploader.core.view;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.np.ImageUploader.core.AppHarness;

import javax.swing.JLabel;
import javax.swing.TransferHandler;

import org.junit.jupiter.api.Test;

/**
 * The drag-and-drop test panel: its label offers its text for a drag.
 */
public class TestPanelDragDropTest
{

	@Test
	public void labelTextCanBeDragged() throws Exception
	{
		JLabel lbl = AppHarness.first(new TestPanelDragDrop(), JLabel.class);
		assertEquals("MeinText", lbl.getText());
		// The source action is COPY, so a drag copies the label's text and does not move it.
		assertEquals(TransferHandler.COPY, lbl.getTransferHandler().getSourceActions(lbl));
	}

}
