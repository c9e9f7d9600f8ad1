/*
 * Builds a modal settings dialog with three tabs: proxy connection fields, a log-upload button,
 * and two option checkboxes. All components are placed with absolute coordinates. The constructor
 * assembles the components and finishes by calling addListeners, so every button exists before it
 * is wired. Callers fill the fields through set or the single setters and read them back through
 * the getters, which go straight to the Swing components and keep no separate copy. Save, cancel,
 * window closing and a confirmed log upload are passed to one caller-supplied ActionListener as
 * ActionEvents whose command string names the action.
 */
package com.np.ImageUploader.core.view;

import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

public class ViewSettings extends JDialog {

	private static final long serialVersionUID = 1L;
	/**
	 * Command string set on the save button so the shared listener can tell which action fired;
	 * ACTION_SEND_LOG marks a confirmed log upload the same way.
	 */
	public static final String ACTION_SAVE = "ACTION_SAVE";
	public static final String ACTION_SEND_LOG = "ACTION_SEND_LOG";
	/**
	 * Kept as a field so sendLogsButton can reach the listener after construction; addListeners
	 * replaces it on each call.
	 */
	private ActionListener listener = null;
	private JPanel contentPane;
	private JTextField txtHost;
	private JTextField txtPort;
	private JTextField txtUser;
	private JPasswordField pwdPwd;
	private JButton btnSave;
	private JButton btnCancel;
	private JButton btnLogsSend;
	private JCheckBox cbxDisableStartFolder;
	private JCheckBox cbxDarkMode;

	/**
	 * Erstellt den Einstellungsdialog.
	 */
	public ViewSettings(ViewMain viewMain, ActionListener listener) {

		setIconImage(Toolkit.getDefaultToolkit().getImage(ViewSettings.class.getResource("/np/img/icon-1np.png")));
		setTitle("Einstellungen");
		// Swing runs window listeners before the default close operation, so the windowClosing
		// handler from addListeners still sends ACTION_CLOSE before the dialog is disposed.
		this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setBounds(100, 100, 450, 298);

		// Position mittig zu viewMain
		viewMain.setComponentLocationRelativeFromViewMain(this);

		// Being modal, making the dialog visible blocks the calling code until it closes, so the
		// caller can read the fields right afterwards.
		this.setModal(true);
		contentPane = new JPanel();
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		// With a null layout each component sits exactly at its setBounds coordinates, and
		// resizing the dialog does not reflow them.
		contentPane.setLayout(null);
		setContentPane(contentPane);

		JTabbedPane tabbedPane = new JTabbedPane(JTabbedPane.TOP);
		tabbedPane.setBounds(10, 11, 414, 240);
		contentPane.add(tabbedPane);

		JPanel panelProxy = new JPanel();
		panelProxy.setLayout(null);
		tabbedPane.addTab("Proxy", null, panelProxy, "Proxy Einstellungen");

		// Only the proxy tab has save and cancel buttons; the checkboxes on the other tab are sent
		// along with this same save action.
		btnSave = new JButton("Speichern");
		btnSave.setBounds(205, 161, 107, 23);
		panelProxy.add(btnSave);

		JLabel lblHost = new JLabel("Hostname");
		lblHost.setBounds(10, 52, 76, 14);
		panelProxy.add(lblHost);

		JLabel lblPort = new JLabel("Port");
		lblPort.setBounds(10, 77, 46, 14);
		panelProxy.add(lblPort);

		JLabel lblUser = new JLabel("Benutzername");
		lblUser.setBounds(10, 102, 86, 14);
		panelProxy.add(lblUser);

		JLabel lblPwd = new JLabel("Passwort");
		lblPwd.setBounds(10, 126, 76, 14);
		panelProxy.add(lblPwd);

		txtHost = new JTextField();
		txtHost.setBounds(106, 49, 199, 20);
		panelProxy.add(txtHost);
		txtHost.setColumns(10);

		txtPort = new JTextField();
		txtPort.setColumns(10);
		txtPort.setBounds(106, 74, 59, 20);
		panelProxy.add(txtPort);

		txtUser = new JTextField();
		txtUser.setColumns(10);
		txtUser.setBounds(106, 99, 199, 20);
		panelProxy.add(txtUser);

		pwdPwd = new JPasswordField();
		pwdPwd.setBounds(106, 123, 199, 20);
		panelProxy.add(pwdPwd);

		btnCancel = new JButton("Abbrechen");
		btnCancel.setBounds(88, 161, 107, 23);
		panelProxy.add(btnCancel);

		JPanel panelLogs = new JPanel();
		panelLogs.setLayout(null);
		tabbedPane.addTab("Logs", null, panelLogs, "Logs");

		btnLogsSend = new JButton("Logmeldungen senden");
		btnLogsSend.setFont(new Font("Tahoma", Font.PLAIN, 11));
		btnLogsSend.setBounds(10, 112, 177, 23);
		panelLogs.add(btnLogsSend);

		JPanel panelSonst = new JPanel();
		panelSonst.setLayout(null);
		tabbedPane.addTab("Sonstiges", null, panelSonst, "Sonstiges");

		cbxDisableStartFolder = new JCheckBox("Startverzeichnis deaktivieren");
		cbxDisableStartFolder.setFont(new Font("Tahoma", Font.PLAIN, 11));
		cbxDisableStartFolder.setBounds(6, 25, 264, 23);
		panelSonst.add(cbxDisableStartFolder);

		cbxDarkMode = new JCheckBox("Dark Mode (Dunkle Ansicht) verwenden (Neustart der Anwendungs notwendig)");
		cbxDarkMode.setFont(new Font("Tahoma", Font.PLAIN, 11));
		cbxDarkMode.setBounds(6, 45, 420, 23);
		panelSonst.add(cbxDarkMode);

		JLabel lblInfo1 = new JLabel(
				"<html>Bei konkreten Problemen können Sie uns über den folgenden Button die Logmeldungen dieser Anwendung zusenden.<br>\r\nEs werden keine personenbezogenen Daten übertragen. Wir behandeln die übertragenen Daten stets vertraulich und versuchen damit eventuell auftretende Probleme zu beheben.</html>");
		lblInfo1.setFont(new Font("Tahoma", Font.PLAIN, 11));
		lblInfo1.setBounds(10, 11, 389, 90);
		panelLogs.add(lblInfo1);

		addListeners(listener);
	}

	public String getHost() {
		return this.txtHost.getText();
	}

	public void setHost(String host) {
		this.txtHost.setText(host);
	}

	public String getPort() {
		return this.txtPort.getText();
	}

	public void setPort(String port) {
		this.txtPort.setText(port);
	}

	public String getUser() {
		return this.txtUser.getText();
	}

	public void setUser(String user) {
		this.txtUser.setText(user);
	}

	public String getPwd() {
		// getPassword yields a char array, which is turned into a String so this getter matches
		// the other text getters.
		return new String(this.pwdPwd.getPassword());
	}

	public void setPwd(String pwd) {
		this.pwdPwd.setText(pwd);
	}

	/**
	 * Fills every field in one call; the order does not matter because each setter touches a
	 * different component.
	 */
	public void set(String host, String port, String user, String pwd, boolean disableStartFolder, boolean darkMode) {
		this.setHost(host);
		this.setPort(port);
		this.setUser(user);
		this.setPwd(pwd);
		this.setStartFolderDisabled(disableStartFolder);
		this.setDarkMode(darkMode);
	}

	/**
	 * Save and cancel are wired only when l is not null, while the log button and window handlers
	 * are added in every case. Handlers are added, not replaced, so a second call would deliver
	 * each event twice.
	 */
	public void addListeners(ActionListener l) {

		this.listener = l;

		if (this.listener != null) {
			this.btnSave.addActionListener(l);
			this.btnSave.setActionCommand(ViewSettings.ACTION_SAVE);

			this.btnCancel.addActionListener(this.listener);
			// Uses the same literal command as the window-closing handler, so the listener treats
			// cancel and closing the window alike.
			this.btnCancel.setActionCommand("ACTION_CLOSE");
		}

		this.btnLogsSend.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				sendLogsButton();
			}
		});

		// WindowListener
		this.addWindowListener(new WindowAdapter() {

			@Override
			public void windowClosing(WindowEvent windowEvent) {
				// Here this is the anonymous WindowAdapter, so the event source is the adapter
				// rather than the dialog.
				ActionEvent event = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "ACTION_CLOSE");
				l.actionPerformed(event);
			}
		});
	}

	/**
	 * Fragt nach, ob die Logmeldungen gesendet werden sollen, und löst das Senden aus
	 */
	private void sendLogsButton() {

		int result = JOptionPane.showConfirmDialog(this,
				"Möchten Sie uns die Logmeldungen der Anwendung zusenden?", "Logmeldungen zusenden",
				JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

		// Answering No or closing the prompt gives a value other than YES_OPTION, and nothing is
		// sent.
		if (result == JOptionPane.YES_OPTION) {
			ActionEvent event = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, ViewSettings.ACTION_SEND_LOG);
			this.listener.actionPerformed(event);
			// Shown as soon as actionPerformed returns, without checking whether the upload
			// succeeded.
			JOptionPane.showMessageDialog(this, "Vielen Dank. Die Logmeldungen werden hochgeladen.", "Logmeldungen",
					JOptionPane.INFORMATION_MESSAGE);

		}

	}

	/* Getter und Setter */

	public boolean isStartFolderDisabled() {
		// Reads the checkbox live, so the value reflects any unsaved change the user made.
		return cbxDisableStartFolder.isSelected();
	}

	public void setStartFolderDisabled(boolean disableStartFolder) {
		this.cbxDisableStartFolder.setSelected(disableStartFolder);
	}

	public boolean isDarkMode() {
		return cbxDarkMode.isSelected();
	}

	public void setDarkMode(boolean darkMode) {
		// Only ticks the checkbox; the checkbox text says the dark mode takes effect after a
		// restart.
		this.cbxDarkMode.setSelected(darkMode);
	}
}
