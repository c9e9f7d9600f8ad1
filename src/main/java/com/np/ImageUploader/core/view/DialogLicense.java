/*
 * Shows a modal, fixed-size license dialog that keeps the caller waiting until the user accepts or
 * declines the German agreement text. The constructor builds three areas: a header hint label, a
 * scrollable read-only text area holding the agreement, and a button row with decline on the
 * leading side and accept on the trailing side. It then passes the caller's listener to
 * addListeners. That method wires both buttons to send a new ActionEvent carrying
 * ACTION_BTN_AGREED or ACTION_BTN_DECLINED and then dispose the dialog. The window's close control
 * is disabled, so the user leaves the dialog through the two buttons.
 */
package com.np.ImageUploader.core.view;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

/**
 * The implicit no-argument JDialog constructor runs first, so the dialog gets no visible owner
 * window, and its screen position comes from setBounds rather than from a parent frame.
 */
public class DialogLicense extends JDialog {

	private static final long serialVersionUID = -9158362960935978164L;
	
	//###################################################################################################
	//// PUBLIC & PRIVATE CONSTANTS
	//###################################################################################################
	
	private final JPanel contentPanel = new JPanel();

	// public final string for Action listener usages
	public static final String ACTION_BTN_AGREED = "ACTION_BTN_YES";
	/**
	 * Listeners should compare getActionCommand() against these constants, not their field names:
	 * AGREED carries the text ACTION_BTN_YES and DECLINED carries ACTION_BTN_NO.
	 */
	public static final String ACTION_BTN_DECLINED = "ACTION_BTN_NO";
	
	
	//###################################################################################################
	//// METHODS
	//###################################################################################################
	
	//---------------------------------------------------------------------------------------------------
	public DialogLicense(ActionListener listener) {
		
		// Clicking the title bar close control does nothing, so the dialog stays open until a
		// button handler disposes it.
		setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		// Places the dialog at screen point 100,100 with a size of 650 by 500. This must run
		// before the text area is built, because that step reads getWidth() and would get 0 before
		// any bounds are set.
		setBounds(100, 100, 650, 500);
		setResizable(false);
		setTitle("Lizenzvereinbarung");
		// Because the dialog is modal, the caller's setVisible(true) blocks until a handler calls
		// dispose. By the time setVisible returns, the listener has already been notified of the
		// choice.
		setModal(true);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		// The content pane holds this panel in CENTER and the button row in SOUTH, so the buttons
		// keep their preferred height and the agreement area takes the remaining space.
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.setLayout(new BorderLayout(0, 0));
					
		{
			JPanel panelHeader = new JPanel();
			panelHeader.setBorder(new EmptyBorder(5, 5, 5, 5));
			// In NORTH the header only gets its preferred height; the body panel added to CENTER
			// below receives all leftover space.
			contentPanel.add(panelHeader, BorderLayout.NORTH);
			panelHeader.setLayout(new BorderLayout(0, 0));
			{
				// HTML markup lets the label render a paragraph with a forced line break, which a
				// plain JLabel string cannot do.
				JLabel lblInfo = new JLabel("<html>\r\n<div style=\"font-weight: normal; \">\r\n<p>\r\nLesen Sie bitte die folgenden Lizenzvereinbarungen. Benutzen Sie bei <br>\r\nBedarf die Bildlaufleiste oder drücken Sie die \"Bild Ab\"-Taste.\r\n</p>\r\n</div>\r\n</html>");
				lblInfo.setHorizontalAlignment(SwingConstants.LEFT);
				lblInfo.setMaximumSize(new Dimension(200, 100));
				lblInfo.setBounds(new Rectangle(0, 0, 200, 100));
				// Added without a constraint, so BorderLayout puts the label in the header's
				// CENTER slot.
				panelHeader.add(lblInfo);
			}
		}
		{
			JPanel panelBody = new JPanel();
			panelBody.setBorder(new EmptyBorder(5, 5, 5, 5));
			contentPanel.add(panelBody, BorderLayout.CENTER);
			panelBody.setLayout(new BorderLayout(0, 0));
			{
				JScrollPane scrollPane = new JScrollPane();
				panelBody.add(scrollPane, BorderLayout.CENTER);
				{
					// The text area sits inside an intermediate panel rather than directly in the
					// viewport. The scroll pane scrolls that panel and shows scroll bars when it
					// is larger than the visible area.
					JPanel panelTextArea = new JPanel();
					scrollPane.setViewportView(panelTextArea);
					{
						// Read after setBounds, so this is 650.
						int widthDialog = this.getWidth();
						JTextArea textAgreement = new JTextArea();
						// The whole agreement is one fixed string with CRLF line breaks, so
						// changing the terms means editing this literal.
						textAgreement.setText("ENDBENUTZER-SOFTWARE-LIZENZVERTRAG VON BEISPIELDRUCK\r\n "
								+ "\r\nWICHTIG: BITTE LESEN SIE DIESEN VERTRAG SORGFÄLTIG. STELLEN SIE SICHER, DASS SIE DIE DARIN ENTHALTENEN BEDINGUNGEN VERSTEHEN. "
								+ "INDEM SIE DIE SOFTWARE INSTALLIEREN, KOPIEREN ODER VERWENDEN ERKLÄREN SIE SICH MIT SÄMTLICHEN BEDINGUNGEN DIESES VERTRAGES EINVERSTANDEN. "
								+ "FALLS SIE SICH MIT DEN BEDINGUNGEN DIESES VERTRAGES NICHT EINVERSTANDEN ERKLÄREN, DANN INSTALLIEREN, KOPIEREN ODER VERWENDEN SIE DIESE SOFTWARE NICHT.\r\n "
								+ "\r\n1 Vertragsabschlussvereinbarung\r\n1.1 Durch die Zustimmung zum Endbenutzer-Lizenzvertrag wird ein Lizenzvertrag zwischen "
								+ "Ihnen und der Firma Beispieldruck in 12345 Musterstadt  (Lizenzgeber) geschlossen, der Ihnen die Benutzung der Bestellsoftware "
								+ "(die \"Software\") gestattet. Für diesen Lizenzvertrag gelten ausschließlich die Bedingungen des Endbenutzer-Lizenzvertrages (der \"Vertrag\"). "
								+ "\r\n1.2 Der Lizenzgeber ist berechtigt die Software von Zeit zu Zeit zu ändern und/oder zu verbessern. Der Vertrag gilt gleichwohl auf die "
								+ "geänderte oder verbesserte Software. \r\n "
								+ "\r\n2 Lizenzgewährung\r\n2.1 Der Lizenzgeber gewährt Ihnen unter der Voraussetzung, dass Sie sich an den Vertrag halten, eine "
								+ "nicht-exklusive Lizenz zur Benutzung der Software, wie nachfolgend festgelegt.\r\n"
								+ "2.2 Die Lizenzgewährung unterliegt den folgenden Bedingungen.\r\n"
								+ "- Sie sind ausschließlich berechtigt die Software zum Zweck des Druckens und/oder Veränderns von legal erhaltenem digitalem "
								+ "Bildmaterial durch den Lizenzgeber zu verwenden und ausschließlich in der vom Lizenzgeber vorgesehenen und durch "
								+ "ihn ermöglichten Art und Weise.\r\n"
								+ "- Es ist untersagt die Software für Zwecke zu verwenden die einen Vertragsverstoß darstellen oder in anderer Weise unrechtmäßig sind.\r\n"
								+ "- Es ist untersagt die Software zur Versendung von Dateien zu verwenden die Viren, Trojanische Pferde, Wurmviren, Zeitbomben, Löschroboter "
								+ "(Cancel Bots), fehlerhafte Dateien oder andere Software oder Programme enthalten, die dazu geeignet sind die Systeme Dritter, ausdrücklich einschließlich "
								+ "der Systeme des Lizenzgebers, zu verfälschen, zu beschädigen oder auf diese einen anderweitig schädigenden Effekt auszuüben. \r\n"
								+ "- Es ist untersagt die Software zum Versuch der Zugangserlangung zu anderen Systemen als solchen zur gewöhnlichen Nutzung der "
								+ "Software zu verwenden.\r\n"
								+ "- Es ist untersagt die Software zu verändern, einer Rückentwicklung zu unterziehen, zu dekompilieren oder zu disassemblieren, "
								+ "es sei denn das anwendbare Recht schreibt dies anders vor.\r\n"
								+ "- Es ist untersagt die Software für Bildmaterial zu verwenden welches gegen das Gesetz verstößt, allgemeine Moralvorstellungen "
								+ "missachtet oder auf andere Weise ungesetzlich ist.\r\n"
								+ "- Es ist untersagt die Software für Bildmaterial zu verwenden welches gegen Urheberrechte, eingetragene Markenzeichen, "
								+ "Geschäftsgeheimnisse oder andere Rechte Dritter verstößt (z. B. aus dem Internet erlangte Fotos ohne Einverständnis "
								+ "der Urheberrechtsinhaber).\r\n"
								+ "- Der Lizenzgeber behält sich das Recht vor, jederzeit das von Ihnen eingereichte Bildmaterial auf Übereinstimmung mit "
								+ "diesem Vertrag zu überprüfen und darauf, dass keine Verstöße gegen das Gesetz oder Rechte Dritter vorliegen. Der Lizenzgeber "
								+ "hat zu jeder Zeit das Recht Bildmaterial abzulehnen, welches nicht in Übereinstimmung mit diesem Vertrag ist oder welches "
								+ "gegen das Gesetz oder die Rechte Dritter verstößt.\r\n "
								+ "\r\n3 Gewerbliche Schutz- und Urheberrechte\r\n3.1 Alle gewerblichen Schutz- und Urheberrechte an der Software sind Eigentum "
								+ "des Lizenzgebers, seiner Partner und/oder seiner Lieferanten. Sie erklären sich einverstanden, dass die Software an Sie lizenziert "
								+ "und nicht verkauft wird. Dieser Vertrag verpflichtet den Lizenzgeber in keiner Weise dazu, Ihnen jedwede gewerblichen Schutz- und "
								+ "Urheberrechte zu gewähren. Sie sind lediglich berechtigt zur Benutzung der Software wie in diesem Vertrag niedergelegt.\r\n"
								+ "3.2 Sämtliche Schutz- und Urheberrechte betreffend Logos, Handelsnamen, Modelle, Bilder, Marken, Zeichen und andere charakteristische "
								+ "Kennzeichnungen, die vom Lizenzgeber verwendet werden, sind Eigentum des Lizenzgebers, seiner Partner und/oder seiner Lieferanten. Es "
								+ "ist Ihnen untersagt jegliche Hinweise zu Urheberrechten, Markenzeichen, Markennamen oder Rechtsinhabern zu entfernen, zu verändern "
								+ "oder anderweitig zu beeinflussen.\r\n"
								+ "3.3 Durch die Übergabe von Bild- oder anderem Material sowie Daten an den Lizenzgeber gemäß der Vertragsbedingungen versichern "
								+ "Sie, dass Sie berechtigt sind dieses Material und diese Daten zu verwenden und Rechte Dritter hierdurch nicht verletzt werden.\r\n"
								+ "3.4 Der Lizenzgeber kann die Software sichern oder andere (technische) Maßnahmen vornehmen um diese zu schützen. Sollte die Software "
								+ "gesichert oder durch (technische) Maßnahmen geschützt sein, ist es Ihnen untersagt, diese Maßnahmen zu umgehen oder zu entfernen.\r\n "
								+ "\r\n4 Gewährleistung und Haftungsbeschränkung\r\n4.1 DER ANBIETER STELLT DIE SOFTWARE , WIE VORLIEGEND, ZUR VERFÜGUNG, "
								+ "EINSCHLIESSLICH MÖGLICHER FEHLER UND MÄNGEL. DER ANBIETER GARANTIERT, DASS DIE SOFTWARE IM WESENTLICHEN FUNKTIONIEREN WIRD.\r\n"
								+ "4.2 DER ANBIETER LEHNT JEGLICHE WEITERE GEWÄHRLEISTUNG BETREFFEND DER SOFTWARE AB, EGAL OB AUSDRÜCKLICHE ODER STILLSCHWEIGENDE\r\n"
								+ "4.3 FALLS DIE HERUNTERGELADENE SOFTWARE MÄNGEL ODER FEHLER AUFWEIST ODER NICHT RICHTIG FUNKTIONIERT, ODER FALLS SIE NICHT MIT IHRER "
								+ "HERUNTERGELADENEN SOFTWARE ZUFRIEDEN SEIN SOLLTEN, SO HABEN SIE NUR DIE MÖGLICHKEIT EINE NEUE SOFTWARE HERUNTERZULADEN ODER DIE "
								+ "BENUTZUNG DER SOFTWARE ZU BEENDEN.\r\n"
								+ "4.4 IN KEINEM FALL WIRD DIE HAFTUNG DES LIZENZGEBERS GEMÄSS DIESEM VERTRAG, GLEICH WELCHER ART DES SCHADENS 110 EURO "
								+ "(IN WORTEN: EINHUNDERTZEHN EURO) PRO VORKOMMNIS ÜBERSCHREITEN. WOBEI MITEINANDER VERBUNDENE VORKOMMNISSE ALS EIN EINZIGES "
								+ "VORKOMMNIS BETRACHTET WERDEN. \r\n "
								+ "\r\n5 Höhere Gewalt\r\n5.1 Der Lizenzgeber ist von der Erfüllung jeglicher Verpflichtungen ausgenommen wenn diese aufgrund "
								+ "von Höherer Gewalt nicht erfüllbar sind. \"Höhere Gewalt\" wird unter anderem als Unzulänglichkeit Dritter oder von Lieferanten "
								+ "verstanden sowie jede Situation welche nicht der Kontrolle des Lizenzgebers unterliegt.\r\n "
								+ "\r\n6 Vertraulichkeit\r\n6.1 Die Software enthält vertrauliche Informationen. Es ist Ihnen untersagt diese oder andere vertrauliche Informationen, "
								+ "die Ihnen über den Lizenzgeber bekannt sind, zu veröffentlichen. Sie sind ausschließlich berechtigt diese Informationen "
								+ "zur Ausführung dieses Vertrages zu verwenden.\r\n "
								+ "\r\n7 Kündigung\r\n7.1 Sie sind lizenziert die Software für einen unbeschränkten Zeitraum zu benutzen. Der Lizenzgeber "
								+ "kann diese Lizenz mit sofortiger Wirkung entziehen wenn Sie die Software in Verstoß gegen das Gesetz oder den Lizenzgeber verwenden.\r\n"
								+ "7.2 Ungeachtet des oben genannten können sowohl Sie als auch der Lizenzgeber diesen Vertrag mit einer "
								+ "Kündigungsfrist von 21 Tagen widerrufen.\r\n"
								+ "7.3 Im Fall des Widerrufs des Vertrages bleiben folgende Paragraphen weiterhin wirksam: "
								+ "Paragraph 4: Gewerbliche Schutz- und Urheberrechte, Paragraph 5: Haftungsbeschränkung und Paragraph 7: Vertraulichkeit. "
								+ "\r\n "
								+ "\r\n8 Allgemeine Bestimmungen\r\n8.1 Dieser Vertrag unterliegt dem deutschen Recht.\r\n"
								+ "8.2 Vorbehaltlich anderer Bestimmungen nationalen oder internationalen Rechts ist für Streitigkeiten zwischen Ihnen und dem "
								+ "Lizenzgeber Gerichtsstand Beispielstadt, Deutschland.\r\n"
								+ "8.3 Kommunikation zwischen Ihnen und dem Lizenzgeber kann auf elektronischem Weg erfolgen. Die vom Lizenzgeber gespeicherte "
								+ "Kommunikation gilt als Beweis derselben, entgegen der von Ihren vorgelegten Beweise.\r\n"
								+ "8.4 Dieser Vertrag legt die gesamte rechtliche Geschäftsbeziehung zwischen Ihnen und dem Lizenzgeber in Bezug auf die Benutzung "
								+ "der Software dar. Falls eine der Bestimmungen dieses Vertrages für ungültig, unrechtmäßig oder nicht durchsetzbar erklärt wird, "
								+ "bleiben die übrigen Bestimmungen davon unberührt und weiterhin vollständig wirksam. \r\n"
								+ "8.5 Der Lizenzgeber ist berechtigt zur Ausführung des Vertrages dritte Parteien eigener Wahl hinzuziehen. \r\n"
								+ "8.6 Der Lizenzgeber ist zu jeder Zeit berechtigt seine Rechte und/oder Verpflichtungen, wie in diesem Vertrag niedergelegt, auf "
								+ "einen Dritten zu übertragen. Sollten Sie der oben genannten Übertragung nicht zustimmen, dann sind Sie berechtigt den Vertrag zu widerrufen.\r\n"
								+ "\r\nLizenzgeber / Vertragspartner der Software ist: \r\nFirma BEISPIELDRUCK\r\nMusterstraße 1\r\n12345 Musterstadt\r\nDeutschland\r\neMail:  "
								+ "service@beispieldruck.example\r\n");
						// Read-only: the user can scroll and select text but cannot change it.
						textAgreement.setEditable(false);
						// Width is derived from the dialog: 650 - 60 = 590 pixels, with a height
						// of 100.
						textAgreement.setBounds(new Rectangle(0, 0, widthDialog - 60, 100));
						textAgreement.setWrapStyleWord(true);
						textAgreement.setFont(new Font("Arial", Font.PLAIN, 11));
						textAgreement.setTabSize(4);
						// Line wrapping must be on for the word-wrap style set above to take
						// effect; together they break lines between words, not inside them.
						textAgreement.setLineWrap(true);
						// panelTextArea keeps the JPanel default FlowLayout, so the text area is
						// laid out by that manager.
						panelTextArea.add(textAgreement);
						
					}
				}
			}
		}
		{
			JPanel buttonPane = new JPanel();
			// The 20 pixel left and right insets keep both buttons off the dialog edges.
			buttonPane.setBorder(new EmptyBorder(5, 20, 5, 20));
			getContentPane().add(buttonPane, BorderLayout.SOUTH);
			buttonPane.setLayout(new BorderLayout());
			{
				cancelButton = new JButton("Vereinbarung ablehnen");
				// BEFORE_LINE_BEGINS is the leading edge, which is the left side in a
				// left-to-right orientation; accept goes to the opposite edge.
				buttonPane.add(cancelButton, BorderLayout.BEFORE_LINE_BEGINS);
			}
			{
				okButton = new JButton("Vereinbarung akzeptieren");
				buttonPane.add(okButton, BorderLayout.AFTER_LINE_ENDS);
				// Pressing Enter while the dialog has focus triggers accept.
				getRootPane().setDefaultButton(okButton);
			}
		}
		
		// Must come after both buttons are created, because addListeners dereferences okButton and
		// cancelButton.
		addListeners(listener);
	}
	
	//---------------------------------------------------------------------------------------------------
	private void addListeners(ActionListener listener) {
		// With a null listener no handler is attached, so the buttons neither notify anyone nor
		// dispose the dialog.
		if(listener != null) {
			
			okButton.addActionListener(new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent e) {
					// The new event's source is this anonymous listener, not the button or the
					// dialog, and the original event e is not forwarded. Receivers should
					// therefore rely on the action command alone.
					ActionEvent event = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, ACTION_BTN_AGREED);
					listener.actionPerformed(event);
					// dispose runs only after the listener returns, so the listener still sees the
					// dialog open; disposing ends the modal wait in the caller's setVisible.
					DialogLicense.this.dispose();
					
				}
			});
			cancelButton.addActionListener(new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent e) {
					// Mirrors the accept handler with ACTION_BTN_DECLINED, so the caller tells the
					// two outcomes apart only by the action command.
					ActionEvent event = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, ACTION_BTN_DECLINED);
					listener.actionPerformed(event);
					DialogLicense.this.dispose();					
				}
			});
		}
	}
	
	
	
	/**
	 * Declared below the methods but assigned in the constructor before addListeners runs; both
	 * are null until then.
	 */
	private JButton cancelButton;
	private JButton okButton;
	
}
