/*
 * Paints each node of the file system tree: the default renderer first sets the text, colors and
 * selection, then the icon is replaced by one picked from the node's user object.
 */
package com.np.ImageUploader.core.view;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Renderer of the file system tree: computer, drive and folder icons with
 * the names.
 *
 */
public class TreeRendererCustom extends DefaultTreeCellRenderer
{

	private static final long serialVersionUID = 8931560247701365482L;

	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value,
		boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus)
	{
		super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf,
			row, hasFocus);

		// This default applies to nodes without a TreeUserObject, such as the root, whose user
		// object is its name.
		Icon icon = UIManager.getIcon("FileView.computerIcon");
		Object obj = ((DefaultMutableTreeNode)value).getUserObject();
		if(obj instanceof TreeUserObject)
		{
			// A file without a parent file is a drive root and gets the drive icon; any deeper
			// node gets the folder icon.
			if(((TreeUserObject)obj).getFile().getParentFile() == null)
				icon = UIManager.getIcon("FileView.hardDriveIcon");
			else
				icon = UIManager.getIcon("FileView.directoryIcon");
		}
		setIcon(icon);

		return this;
	}

}
