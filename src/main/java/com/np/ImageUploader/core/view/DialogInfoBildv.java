/*
 * Builds a dialog that explains the image-improvement option with a bold heading, two HTML text
 * blocks and a pair of captioned example pictures, closed by one button. The constructor sizes the
 * dialog, hands it to the main view for placement, then nests panels inside contentPanel. The
 * north panel holds the heading, and panel3 stacks the description, the picture row and the
 * recommendation. getPicturePanelWithText builds each captioned picture, loading its image from
 * the classpath.
 */
package com.np.ImageUploader.core.view;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class DialogInfoBildv extends JDialog {

	private static final long serialVersionUID = -3489756952638682918L;
	
	private final JPanel contentPanel = new JPanel();
	/**
	 * Used for both the window title and the heading label, so the two always show the same text.
	 */
	private static final String title="Informationen zur Bildverbesserung";

	
	
	/**
	 * Bild-Label mit erläuterndem Text oben drauf packen
	 * 
	 * @param txt Text
	 * @param	picResource 	Ressource Icon
	 * @return Gemeinsames Panel
	 */
	private JPanel getPicturePanelWithText(String txt, String picResource) {
		// BorderLayout with the caption in NORTH and the picture in SOUTH places the text directly
		// above the image.
		JPanel panel=new JPanel();
		panel.setLayout(new BorderLayout());
		
		JLabel lblTxt = new JLabel(txt);
		lblTxt.setFont(new Font("Tahoma", Font.PLAIN, 16));
		panel.add(lblTxt, BorderLayout.NORTH);
		
		JLabel lblIcon = new JLabel();
		// getResource resolves the absolute path against the classpath and returns null when
		// nothing is found there, so both image files must ship with the application for the
		// dialog to be built.
		lblIcon.setIcon(new ImageIcon(DialogInfoBildv.class.getResource(picResource)));
		panel.add(lblIcon, BorderLayout.SOUTH);
		
		return panel;
	}
	
	
	
	/**
	 * Konstruktor
	 * 
	 * @param viewMain Referenz zur Hauptview
	 */
	public DialogInfoBildv(ViewMain viewMain) {
		
		setTitle(title);
		
		// The size stays 800 by 510; the 100,100 origin is only a start value before the next call
		// passes the dialog to the main view for placement.
		setBounds(100, 100, 800, 510);
		
		viewMain.setComponentLocationRelativeFromViewMain(this);
		
		// Shared by both body-text labels, while headings and captions use their own 16-point
		// fonts.
		final Font fontPlain=new Font("Tahoma", Font.PLAIN, 12);
		
		
		//Layout
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.setLayout(new BorderLayout(0, 0));
		
		
		//Panels
		JPanel panel = new JPanel();
		contentPanel.add(panel, BorderLayout.NORTH);
		
		
		JPanel panel3 = new JPanel();
		contentPanel.add(panel3, BorderLayout.SOUTH);
		
		
		//Komponenten
		JLabel lblTitle = new JLabel(title);
		lblTitle.setBounds(0, 0, 424, 14);
		lblTitle.setFont(new Font("Tahoma", Font.BOLD, 16));
		panel.add(lblTitle);
		// The three BorderLayout slots give a vertical order: description in NORTH, pictures in
		// CENTER, recommendation in SOUTH.
		panel3.setLayout(new BorderLayout(0, 0));
		
		
		String txt;
		JLabel lblInfo1;

		/* Informationstext */
		txt="<html>";
		// A fixed body width makes Swing's HTML renderer wrap the text at 600 pixels, which fits
		// inside the 800-pixel dialog.
		txt+="<body style='width: 600px'>";
		txt+="Die Bildverbesserung optimiert die Kontraste und Helligkeitswerte Ihrer Fotos/Dateien. ";
		txt+="Ideal f\u00fcr alle Arten von Urlaubsfotos, Partyfotos und Innenaufnahmen mit ";
		txt+="differierenden Lichtverh\u00e4ltnissen.";
		txt+="</body>";
		txt+="</html>";
		
		lblInfo1 = new JLabel(txt);
		lblInfo1.setBounds(0, 0, 0, 0);
		lblInfo1.setFont(fontPlain);
		panel3.add(lblInfo1, BorderLayout.NORTH);
		
		JLabel lblInfo2;
		/* Empfehlungstext */
		txt="<html>";
		txt+="<body style='width: 600px'>";
		txt+="<b>Unsere Empfehlung</b>:<br>";
		txt+="Dateien die von Ihnen bereits bearbeitet wurden, ";
		txt+="Motive mit hohem Hauttonanteil und auch bei Gruppenfotos, ";
		txt+="empfehlen wir die Bildverbesserung nicht zu verwenden. Damit werden ";
		txt+="keine weiteren Ver\u00e4nderungen an Ihren Bilddaten vorgenommen.";
		txt+="</body>";
		txt+="</html>";
		
		lblInfo2 = new JLabel(txt);
		lblInfo2.setBounds(0, 0, 424, 0);
		lblInfo2.setFont(fontPlain);
		panel3.add(lblInfo2, BorderLayout.SOUTH);
		
		
		/* Bilder 1: Mit Bildverbesserung */
		JPanel panelImg = new JPanel();
		// panelImg keeps JPanel's default FlowLayout, so the two picture panels are laid out in
		// the order they are added, the "with" example left of the "without" one.
		panel3.add(panelImg, BorderLayout.CENTER);
		
		panelImg.add(getPicturePanelWithText(
				"Mit Bildverbesserung",
				"/np/img/info-bildverbesserung-mit.small.jpg"
				), BorderLayout.WEST);
		
		/* Bilder 2: Ohne Bildverbesserung */
		panelImg.add(getPicturePanelWithText(
				"Ohne Bildverbesserung",
				"/np/img/info-bildverbesserung-ohne.small.jpg"
				), BorderLayout.EAST);
		
		//Schließen Button
		JPanel buttonPane = new JPanel();
		buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
		// Sits in the content pane's SOUTH slot, below contentPanel, so the button stays at the
		// bottom edge.
		getContentPane().add(buttonPane, BorderLayout.SOUTH);
		
		JButton okButton = new JButton("Schlie\u00dfen");
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		okButton.setActionCommand("OK");
		buttonPane.add(okButton);
		// Making the close button the default button lets Enter dispose the dialog as well.
		getRootPane().setDefaultButton(okButton);
	}
}
