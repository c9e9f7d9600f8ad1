/*
 * Checks the drag-and-drop helpers and the form input checks of com.renrolor.gui without a running
 * app. The transferable from TransferHandlerCustomFrom offers one flavor for each added object or
 * string, in the order they were added. The drop handler hands the data of the first accepted
 * flavor it finds to the action listener as the event source. Valid input must not make the check
 * methods ask for the focus.
 */
package com.renrolor.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.EventQueue;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.TransferHandler.TransferSupport;

import org.junit.jupiter.api.Test;

/**
 * Drag and drop of the file list (TransferHandlerCustomFrom, TransferableCustom,
 * TransferHandlerCustomToActionEvent) and the input checks of the forms.
 */
public class TransferAndInputCheckTest {

	/**
	 * An empty class whose only purpose is to give the second object a type different from
	 * VectorFile, so that it gets a flavor of its own.
	 */
	static class Selection {
	}

	@Test
	public void transferableCarriesItsObjectsAndStrings() throws Exception {
		VectorFile files = new VectorFile();
		Selection selection = new Selection();
		TransferHandlerCustomFrom from = new TransferHandlerCustomFrom(null);
		from.addTransferObject(files);
		from.addTransferObject(selection);
		from.addTransferString("strand.jpg");
		Transferable t = from.createTransferable(null);
		DataFlavor[] flavors = t.getTransferDataFlavors();
		for (DataFlavor f : flavors)
			assertTrue(t.isDataFlavorSupported(f), f.getMimeType());
		// Flavors are indexed in the order the objects and the string were added.
		assertSame(files, t.getTransferData(flavors[0]));
		assertSame(selection, t.getTransferData(flavors[1]));
		assertEquals("strand.jpg", t.getTransferData(flavors[2]));
	}

	@Test
	public void dropTakesTheFirstAcceptedFlavorTheDataHas() throws Exception {
		List<Object> dropped = new ArrayList<>();
		// The VectorFile flavor is accepted first, but a StringSelection does not have it, so the
		// drop falls back to the string flavor.
		DataFlavor[] accepted = { TransferableCustom.createDataFlavor(new VectorFile()), DataFlavor.stringFlavor };
		TransferHandlerCustomToActionEvent to = new TransferHandlerCustomToActionEvent(e -> dropped.add(e.getSource()),
				"ACTION_FILELIST_ADDFILEOBJ", accepted);
		assertTrue(to.importData(new TransferSupport(new JPanel(), new StringSelection("strand.jpg"))));
		// The listener receives the dropped string as the event source.
		assertEquals(List.of("strand.jpg"), dropped);
	}

	@Test
	public void validInputKeepsTheFocusWhereItIs() throws Exception {
		AtomicBoolean asked = new AtomicBoolean();
		// requestFocus is overridden to record a request instead of moving the focus.
		JComboBox<String> country = new JComboBox<>(new String[] { "Deutschland" }) {
			@Override
			public void requestFocus() {
				asked.set(true);
			}
		};
		assertTrue(SwingToolLib.checkTextFieldNonEmpty(country, true));
		assertTrue(SwingToolLib.checkTextFieldLength(country, 2, true));
		assertTrue(SwingToolLib.checkTextFieldNumber(country, true));
		// The empty invokeAndWait waits until every event queued so far has run, so a focus
		// request posted through invokeLater would already be recorded before the check below.
		EventQueue.invokeAndWait(() -> {
		});
		assertFalse(asked.get());
	}

}
