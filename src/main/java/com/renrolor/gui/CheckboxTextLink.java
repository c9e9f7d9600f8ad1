/*
 * Shows a row made of a left label, a linked middle label and a right label, followed by an
 * unlabeled checkbox; callers read or set the checkbox state, or take the checkbox itself.
 */
package com.renrolor.gui;

import java.awt.FlowLayout;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class CheckboxTextLink extends JPanel {
	
	private static final long serialVersionUID = -5610874781216183312L;
	
	private JCheckBox cbx;

	public CheckboxTextLink(String textLeft, String textMid, String textRight, String urlMid, int align) {
		// A JPanel's default layout is a FlowLayout, so this cast holds; align takes a FlowLayout
		// alignment constant.
		FlowLayout flowLayout = (FlowLayout)super.getLayout();
		flowLayout.setAlignment(align);
		JLabel lblLeft = new JLabel(textLeft);
		JLabel lblRight = new JLabel(textRight);
		JLabel lblMid = new JLabelLink(textMid, urlMid, "");
		add(lblLeft);
		add(lblMid);
		add(lblRight);
		
		cbx = new JCheckBox("");
		add(cbx);
	}
	
	public boolean isSelected() {
		return this.cbx.isSelected();
	}
	
	public JCheckBox getJCheckBox() {
		return this.cbx;
	}
	
	public void setSelected(boolean s) {
		this.cbx.setSelected(s);
	}

}
