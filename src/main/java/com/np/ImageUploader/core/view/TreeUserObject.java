package com.np.ImageUploader.core.view;

import java.io.File;

/**
 * User object of a folder or drive node in the file system tree.
 *
 */
public final class TreeUserObject
{

	private File file;

	public TreeUserObject(File file)
	{
		this.file = file;
	}

	public File getFile()
	{
		return file;
	}

	/**
	 * @return Folder name, or the path for a drive.
	 */
	@Override
	public String toString()
	{
		String name = file.getName();
		if("".equals(name))
			name = file.getPath();
		return name;
	}

}
