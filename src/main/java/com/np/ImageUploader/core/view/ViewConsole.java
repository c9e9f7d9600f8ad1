package com.np.ImageUploader.core.view;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Developer console window which lists the events of the main model.
 *
 */
public class ViewConsole extends JFrame
{

	private static final long serialVersionUID = 3877416295126092954L;

	private JTextArea textArea = new JTextArea();

	public ViewConsole()
	{
		setTitle("Konsole");
		setBounds(50, 50, 600, 300);
		textArea.setEditable(false);
		getContentPane().add(new JScrollPane(textArea));
	}

	/**
	 * Add a line of text at the end.
	 *
	 * @param line
	 */
	public void addLine(String line)
	{
		textArea.append(line + "\n");
	}

}
