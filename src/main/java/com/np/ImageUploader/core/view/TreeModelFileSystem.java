package com.np.ImageUploader.core.view;

import com.renrolor.libraries.OSUtilities;

import java.io.File;
import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Tree model of the file system: the root node (user object is the root
 * name) holds the drives, every further node is a folder with a
 * TreeUserObject. The sub folders of a node are read when they are requested
 * the first time.
 *
 */
public class TreeModelFileSystem extends DefaultTreeModel
{

	private static final long serialVersionUID = -6427290836118925306L;

	private static Logger log = LogManager.getLogger();

	/**
	 * true = also show files, false = folders only.
	 */
	private boolean showFiles;

	/**
	 * Nodes whose children are already read.
	 */
	private Set<Object> loaded = ConcurrentHashMap.newKeySet();

	/**
	 * @param rootName
	 *            Name of the root node, e.g. "Computer".
	 * @param showFiles
	 *            true = also show files, false = folders only.
	 */
	public TreeModelFileSystem(String rootName, boolean showFiles)
	{
		super(new DefaultMutableTreeNode(rootName));
		this.showFiles = showFiles;

		DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode)getRoot();
		for(File drive : OSUtilities.getRootPartitions())
			rootNode.add(new DefaultMutableTreeNode(new TreeUserObject(drive)));
		loaded.add(rootNode);
	}

	@Override
	public int getChildCount(Object parent)
	{
		loadChildren(parent);
		return super.getChildCount(parent);
	}

	@Override
	public Object getChild(Object parent, int index)
	{
		loadChildren(parent);
		return super.getChild(parent, index);
	}

	/**
	 * A folder which was not read yet is no leaf (avoids reading every
	 * displayed folder).
	 */
	@Override
	public boolean isLeaf(Object node)
	{
		if(!loaded.contains(node))
			return false;
		return super.isLeaf(node);
	}

	/**
	 * Read the sub folders of a node once: not hidden, sorted by name.
	 *
	 * @param parent
	 */
	private synchronized void loadChildren(Object parent)
	{
		if(loaded.contains(parent))
			return;

		DefaultMutableTreeNode node = (DefaultMutableTreeNode)parent;
		File folder = ((TreeUserObject)node.getUserObject()).getFile();
		log.trace("TreeModelFileSystem::loadChildren " + folder.getPath());
		File[] files = folder.listFiles();
		if(files != null)
		{
			Arrays.sort(files, (a, b) -> a.getName().compareToIgnoreCase(b.getName()));
			for(File file : files)
			{
				if((showFiles || file.isDirectory()) && !file.isHidden())
					node.add(new DefaultMutableTreeNode(new TreeUserObject(file)));
			}
		}
		loaded.add(parent);
	}

}
