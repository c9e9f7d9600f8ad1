package com.np.ImageUploader.core.persistence;

import java.util.HashMap;

/**
 * The form fields (name and value) of one backend request.
 */
public class ApiConnectArgs extends HashMap<String, String>
{

	private static final long serialVersionUID = 1L;

}
