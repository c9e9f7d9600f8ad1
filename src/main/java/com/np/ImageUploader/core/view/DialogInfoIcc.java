/*
 * Shows a dialog that explains the master-print order option: a bold heading at the top, a long
 * HTML text in the middle and a right-aligned close button at the bottom. The constructor sets the
 * title and size, lets the main view place the dialog, then fills the five regions of the content
 * pane's BorderLayout. The west and east regions get 10-pixel struts so the text keeps a margin
 * from the window edges.
 */
package com.np.ImageUploader.core.view;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class DialogInfoIcc extends JDialog {
	
	private static final long serialVersionUID = -3489756952638682918L;
	private final JPanel contentPanel = new JPanel();
	
	/**
	 * Shared by the window title and the heading label.
	 */
	private static final String title="Infos zum Masterprint";
	/**
	 * The leading <html> makes the JLabel render tags, so <b> gives bold runs and <br> gives line
	 * and paragraph breaks.
	 */
	private static final String infoTxt="<html>Mit der Bestelloption <b>MASTERPRINT</b> erhalten Sie "
			+ "unsere echten ACMELAB PROFI FOTOS. Bildqualit\u00e4t ohne Kompromisse. "
			+ "Geben Sie sich nicht mit weniger zufrieden und freuen sich auf Fotos in echter Fachqualit\u00e4t."
			+ "<br><br>"
			+ "Ihr Monitor sollte in der Lage sein den sRGB oder Adobe RGB Farbraum wieder zu geben und nach ICC "
			+ "Richtlinien kalibriert sein. Bei korrekter Monitoreinstellung haben dann Monitor und Foto die nahezu "
			+ "identischen Bildfarben und Helligkeiten."
			+ "<br>"
			+ "Wegen der sehr realistischen Wiedergabe, empfehlen wir das Masterprint nicht unbedingt f\u00fcr "
			+ "Portraitfotografen."
			+ "<br><br>"
			+ "<b>Hinweis: Die Option Masterprint gilt immer f\u00fcr die gesamte Produktgruppe.</b>"
			+ "</html>";
	
	
	/**
	 * Konstruktor
	 * 
	 * @param viewMain Referenz zur Hauptview
	 */
	public DialogInfoIcc(ViewMain viewMain) {
		
		setTitle(title);
		
		setBounds(100, 100, 650, 300);
		
		viewMain.setComponentLocationRelativeFromViewMain(this);
		
		final Font fontPlain=new Font("Tahoma", Font.PLAIN, 12);
		
		
		//Layout
		getContentPane().setLayout(new BorderLayout());
		// FlowLayout centers the single heading label horizontally in the north strip.
		contentPanel.setLayout(new FlowLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.NORTH);
		
		//Komponenten, Titel in Panel Header setzen
		JLabel lblTitle = new JLabel(title);
		lblTitle.setFont(new Font("Tahoma", Font.BOLD, 14));
		contentPanel.add(lblTitle);
		
		//Schliessen Button
		JPanel buttonPane = new JPanel();
		buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
		getContentPane().add(buttonPane, BorderLayout.SOUTH);
		
		JButton okButton = new JButton("Schlie\u00dfen");
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				dispose();
			}
		});
		okButton.setActionCommand("OK");
		buttonPane.add(okButton);
		// Enter triggers the default button and so closes the dialog.
		getRootPane().setDefaultButton(okButton);
		
		//Infotext setzen
		JLabel lblInfotxt = new JLabel(infoTxt);
		lblInfotxt.setFont(fontPlain);
		// CENTER takes all space left between the heading above and the button row below, inside
		// the 650 by 300 window.
		getContentPane().add(lblInfotxt, BorderLayout.CENTER);
		
		// A strut has a fixed preferred width but no height of its own, so in WEST and EAST it
		// only adds side margin.
		Component horizontalStrut = Box.createHorizontalStrut(10);
		getContentPane().add(horizontalStrut, BorderLayout.WEST);
		
		Component horizontalStrut1 = Box.createHorizontalStrut(10);
		getContentPane().add(horizontalStrut1, BorderLayout.EAST);
	}
}
