/*
 * Swing panel that shows upload progress as a text label over a 0–100 progress bar with a cancel
 * button; callers update the label and bar through the getters, and cancel clicks go to the
 * listener given to the constructor.
 */
package com.np.ImageUploader.core.view;

import java.awt.Cursor;
import java.awt.event.ActionListener;
import java.util.EventListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

public class PanelOrderUpload extends JPanel {
	private static final long serialVersionUID = -182702572204560855L;

	// Action Listener
	public static final String ACTION_BTN_UPLOAD_CANCEL = "ACTION_BTN_UPLOAD_CANCEL";

	private JLabel lblProgress;

	private final JProgressBar barProgress = new JProgressBar();

	private JButton btnCancel;

	public PanelOrderUpload(EventListener listener) {
		// With a null layout the setBounds pixel positions below place each component, and nothing
		// resizes with the panel.
		setLayout(null);

		barProgress.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		barProgress.setStringPainted(true);
		barProgress.setBounds(88, 94, 639, 28);
		barProgress.setMinimum(0);
		// The string-painted bar shows its value as a percentage, so setValue(40) on this 0–100
		// range displays 40%.
		barProgress.setMaximum(100);
		add(barProgress);

		lblProgress = new JLabel("");
		lblProgress.setBounds(88, 60, 639, 40);
		add(lblProgress);

		btnCancel = new JButton("Abbruch");
		btnCancel.setBounds(88, 160, 85, 30);
		NpTheme.colorizeComponent(btnCancel, "BLUE");
		add(btnCancel);

		addListeners(listener);
	}

	private void addListeners(EventListener listener) {
		// With a null listener the cancel button gets no action; a non-null listener must be an
		// ActionListener, or the cast throws ClassCastException.
		if (listener != null) {
			btnCancel.setActionCommand(ACTION_BTN_UPLOAD_CANCEL);
			btnCancel.addActionListener((ActionListener) listener);
		}
	}

	public JLabel getLblProgress() {
		return lblProgress;
	}

	public JProgressBar getBarProgress() {
		return barProgress;
	}

	public JButton getBtnCancel() {
		return btnCancel;
	}
}
