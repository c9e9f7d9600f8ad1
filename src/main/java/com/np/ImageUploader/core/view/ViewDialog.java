package com.np.ImageUploader.core.view;

import com.renrolor.gui.JLabelLink;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Simple message dialog with an icon, a html message, an OK button and an
 * optional cancel button. The buttons are handled by ControllerDialog.
 *
 */
public class ViewDialog extends JDialog
{

	private static final long serialVersionUID = -3204751982372846021L;

	/**
	 * Left position of the message text (right of the icon).
	 */
	private static final int textX = 89;

	private static Logger log = LogManager.getLogger();

	private final JPanel contentPanel = new JPanel();

	private JButton btnOk;

	private JButton btnCancel;

	/**
	 * Listener which gets the event onOk when the dialog is closed with OK.
	 */
	private ActionListener listener;

	/**
	 * Event for the listener, null means nothing is sent.
	 */
	private ActionEvent onOk;

	/**
	 * Create the dialog.
	 *
	 * @param parent
	 *            Main window, may be null.
	 * @param msg
	 *            Message text, html with or without the html tag.
	 * @param iconRes
	 *            Classpath resource of the icon.
	 * @param modal
	 *            true = modal dialog
	 * @param showCancel
	 *            true = show the cancel button
	 * @param x
	 * @param y
	 * @param w
	 * @param h
	 */
	public ViewDialog(ViewMain parent, String msg, String iconRes,
		boolean modal, boolean showCancel, int x, int y, int w, int h)
	{
		this(parent, msg, iconRes, modal, showCancel, x, y, w, h, null, null);
	}

	/**
	 * Create the dialog. When it is closed with OK or the window is closed,
	 * onOk is sent to the listener (if onOk is not null).
	 *
	 * @param parent
	 * @param msg
	 * @param iconRes
	 * @param modal
	 * @param showCancel
	 * @param x
	 * @param y
	 * @param w
	 * @param h
	 * @param listener
	 * @param onOk
	 */
	public ViewDialog(ViewMain parent, String msg, String iconRes,
		boolean modal, boolean showCancel, int x, int y, int w, int h,
		ActionListener listener, ActionEvent onOk)
	{
		super(parent);
		this.listener = listener;
		this.onOk = onOk;

		setTitle("Hinweis");
		setModal(modal);
		setResizable(false);
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setBounds(x, y, w, h);
		if(parent != null)
			parent.setComponentLocationRelativeFromViewMain(this);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.setLayout(null);

		JLabel lblIcon = new JLabel(
			new ImageIcon(ViewDialog.class.getResource(iconRes)));
		lblIcon.setVerticalAlignment(SwingConstants.TOP);
		lblIcon.setBounds(15, 10, 64, 64);
		contentPanel.add(lblIcon);

		if(!msg.toLowerCase().startsWith("<html>"))
			msg = "<html>" + msg + "</html>";
		JLabel lblMsg = new JLabel(msg);
		lblMsg.setVerticalAlignment(SwingConstants.TOP);
		lblMsg.setBounds(textX, 10, w - textX - 25, h - 100);
		contentPanel.add(lblMsg);

		JPanel buttonPane = new JPanel();
		buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
		getContentPane().add(buttonPane, BorderLayout.SOUTH);

		btnOk = new JButton("OK");
		btnOk.setActionCommand("ACTION_BTN_OK");
		buttonPane.add(btnOk);
		getRootPane().setDefaultButton(btnOk);

		btnCancel = new JButton("Abbrechen");
		btnCancel.setActionCommand("ACTION_BTN_CANCEL");
		btnCancel.setVisible(showCancel);
		buttonPane.add(btnCancel);

		btnOk.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent ae)
			{
				sendOk();
			}
		});

		addWindowListener(new WindowAdapter()
		{
			@Override
			public void windowClosing(WindowEvent we)
			{
				sendOk();
			}
		});
	}

	/**
	 * Send the onOk event to the listener.
	 */
	private void sendOk()
	{
		if(this.listener != null && this.onOk != null)
		{
			log.trace("ViewDialog::sendOk " + this.onOk.getActionCommand());
			this.listener.actionPerformed(this.onOk);
		}
	}

	/**
	 * Add a clickable link which opens the url in the browser.
	 *
	 * @param text
	 * @param url
	 * @param x
	 * @param y
	 * @param w
	 * @param h
	 */
	public void addLink(String text, String url, int x, int y, int w, int h)
	{
		JLabelLink lblLink = new JLabelLink("<a href='" + url + "'>" + text
			+ "</a>", url, "");
		lblLink.setBounds(x, y, w, h);
		contentPanel.add(lblLink, 0);
	}

	public JButton getOkButton()
	{
		return btnOk;
	}

	public JButton getCancelButton()
	{
		return btnCancel;
	}

}
