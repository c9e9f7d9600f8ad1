/*
 * Modal dialog in which the user drags a crop rectangle over a picture inside an embedded
 * Processing sketch. The constructor sizes the sketch to the image and places its canvas, the Ok,
 * Cancel and Reset buttons and a help text at absolute positions. It then loads any stored clip
 * from the ModelPicture and wires the buttons to the listener. The clip is exchanged as fractions
 * of the sketch size: the getters pass on the sketch's values, and setClipArea turns stored
 * fractions into pixel corners. closeWindow tears everything down, after which the getters and
 * resetClipArea can no longer be used.
 */
package com.np.ImageUploader.piceditor.view;

import com.np.ImageUploader.core.model.order.ModelPicture;
import com.renrolor.db.JdbcConnect;
import com.renrolor.gui.SwingToolLib;
import com.renrolor.libraries.ImageUtilities;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.EventListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import processing.awt.PSurfaceAWT;
import processing.core.PSurface;

public class PanelPictureEditor extends JDialog  {
	
	private static final long serialVersionUID = 3597486888682069386L;
	private ModelPicture picture = null;
	
	private int windowWidthPx = 850;
	private int windowHeightPx = 480;
	/**
	 * Starts as 600x400, the window size minus room for the button column and the title bar;
	 * calcSketchBounds may replace it with the fitted image size.
	 */
	private Dimension editorSize = new Dimension( windowWidthPx-250, windowHeightPx-80 );
	private ProcessingPictureEditor processing;
	private PSurface ps;
	
	private JPanel panelEdit;
	private JButton btnOk;
	private JButton btnCancel;
	public static final String ACTION_OK = "ACTION_OK";
	public static final String ACTION_CANCEL = "ACTION_CANCEL";
	public static final String ACTION_RESET = "ACTION_RESET";
	private JButton btnReset;
	
	// Konstruktor
	public PanelPictureEditor(JdbcConnect conn, ModelPicture pic, EventListener listener) {

		// Set before calcSketchBounds, which reads this field.
		this.picture = pic;
		
		getContentPane().setLayout(null);
		setTitle("Bild beschneiden: " + pic.getFileSource().getName());
		setModal(true);
		setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
		// Closing from the title bar also goes through closeWindow (see addListeners), so the
		// sketch thread is stopped.
		setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		
		// Must run before the panel and the sketch are created, because both take editorSize.
		calcSketchBounds();
		
		setBounds(300, 200, windowWidthPx, windowHeightPx);
		
		panelEdit = new JPanel();
		panelEdit.setBounds(0, 0, (int)editorSize.getWidth(), (int)editorSize.getHeight());
		getContentPane().add(panelEdit);
		
		//
		// Processing Surface erstellen und 
		// starten.
		//
		processing = new ProcessingPictureEditor(editorSize, pic);

		ps = processing.initSurface();
		PSurfaceAWT.SmoothCanvas smoothCanvas = (PSurfaceAWT.SmoothCanvas) ps.getNative();
		// The sketch thread is started later on the event thread, after the canvas has been added
		// below.
		SwingUtilities.invokeLater(new Runnable(){
			@Override
			public void run(){
				ps.startThread();
			}
		});

		panelEdit.add(smoothCanvas);
		
		// 720 with the default width; the buttons and the help text are positioned from this x.
		int btnX = windowWidthPx-130;
		
		btnOk = new JButton("Ok");
		btnOk.setBounds(btnX, 325, 99, 23);
		getContentPane().add(btnOk);
		
		btnCancel = new JButton("Abbrechen");
		btnCancel.setBounds(btnX, 350, 99, 23);
		getContentPane().add(btnCancel);
		
		btnReset = new JButton("Zurücksetzen");
		btnReset.setBounds(btnX-30, 377, 130, 23);
		getContentPane().add(btnReset);
		
		JLabel lblInfoTxt = new JLabel("<html><div align=\"center\">Ziehen Sie einen Bildausschnitt einfach mit der Maus auf.<br>\r\n<br>\r\n<b>HINWEIS:</b><br>\r\nNachdem Sie Ihren Bildausschnitt mit Ok&quot; bestätigt haben, kontrollieren Sie diesen bitte noch einmal im Warenkorb !<br>\r\nDer Ausschnitt wird dort genau in die von Ihnen angewählte Bildgr&ouml;ße/Fotogr&ouml;ße eingepasst. Korrekturen des Bildausschnittes sind jetzt noch jederzeit möglich. Einfach den Ausschnitt durch &quot;Lupe&quot; oder &quot;Doppelklick&quot; auf Datei weiter anpassen.<br>\r\n<br>\r\nAchten Sie im Warenkorb nach dem Aufziehen eines Bildausschnittes bitte auf die Qualitätsampel. Ein rotes Licht bedeutet keine ausreichende Bildqualität mehr !\r\n</div></html>");
		lblInfoTxt.setFont(new Font("Tahoma", Font.PLAIN, 11));
		lblInfoTxt.setHorizontalAlignment(SwingConstants.CENTER);
		lblInfoTxt.setBounds(btnX-115, 0, 216, 320);
		getContentPane().add(lblInfoTxt);
		
		// vorherige Ausschnittsauswahl setzen
		setClipArea(picture);

		// The listener must be an ActionListener, because addListeners casts it and otherwise
		// throws ClassCastException.
		addListeners(listener);

	}
	
	private void calcSketchBounds() {
		// Without a product the unfitted 600x400 size is kept.
		if (picture!=null && picture.getProduct()!=null) {
			Rectangle rect = ImageUtilities.calcImagePositionInFrame(picture.getFileSourceWidthPx(), picture.getFileSourceHeightPx(), (int)editorSize.getWidth(), (int)editorSize.getHeight());
			editorSize = rect.getSize();
		}
	}
	
	private void addListeners(EventListener l) {
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				closeWindow();
			}
		});
		
		btnOk.setActionCommand(ACTION_OK);
		btnOk.addActionListener((ActionListener) l);
		btnCancel.setActionCommand(ACTION_CANCEL);
		btnCancel.addActionListener((ActionListener) l);
		btnReset.setActionCommand(ACTION_RESET);
		btnReset.addActionListener((ActionListener) l);
	}

	public void closeWindow() {
		SwingToolLib.removeListeners(btnReset);
		SwingToolLib.removeListeners(btnCancel);
		SwingToolLib.removeListeners(btnOk);
		// The sketch is stopped and disposed before the fields are nulled; afterwards the clip
		// getters and resetClipArea would throw NullPointerException, so callers must read the
		// clip first.
		processing.stop();
		ps.stopThread();
		processing.dispose();
		panelEdit = null;
		picture = null;
		ps = null;
		processing = null;
		super.dispose();
	}
	
	public double getClipLeftPct() {
		return processing.getClipLeftPct();
	}
	public double getClipRightPct() {
		return processing.getClipRightPct();
	}
	public double getClipTopPct() {
		return processing.getClipTopPct();
	}
	public double getClipBottomPct() {
		return processing.getClipBottomPct();
	}
	
	private void setClipArea(ModelPicture pic) {
		setClipArea(pic.getPicClipLeftPct(), pic.getPicClipRightPct(), pic.getPicClipTopPct(), pic.getPicClipBottomPct());
	}
	
	private void setClipArea(double leftPct, double rightPct, double topPct, double bottomPct) {
		// Gueltigkeit der Werte prüfen
		if (!(leftPct>=0 && rightPct>=0 && topPct>=0 && bottomPct>=0)) {
			resetClipArea();
		} else {
			// Fractions become pixel coordinates, and right and bottom are also measured from the
			// left and top edges; for example, left 0.25 and right 0.75 on a 600-wide sketch give
			// x1 150 and x2 450.
			int maskX1=(int) Math.round(leftPct*processing.getWidth());
			int maskX2=(int) Math.round(rightPct*processing.getWidth());
			int maskY1=(int) Math.round(topPct*processing.getHeight());
			int maskY2=(int) Math.round(bottomPct*processing.getHeight());
			processing.setMaskXYXY(maskX1, maskY1, maskX2, maskY2);
		}
	}
	
	public void resetClipArea() {
		// All four values are set to -1; setClipArea takes this path when any stored value is
		// negative.
		processing.setMaskXYWH(-1, -1, -1, -1);
	}

}
