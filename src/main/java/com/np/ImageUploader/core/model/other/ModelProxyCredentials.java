package com.np.ImageUploader.core.model.other;

/**
 * Host, port and optional user/password of the proxy server.
 */
public class ModelProxyCredentials
{

	private String	proxyHost;
	private int			proxyPort;
	private String	proxyUser;
	private String	proxyPwd;

	public ModelProxyCredentials(String proxyHost, int proxyPort, String proxyUser, String proxyPwd)
	{
		this.proxyHost = proxyHost;
		this.proxyPort = proxyPort;
		this.proxyUser = proxyUser;
		this.proxyPwd = proxyPwd;
	}

	/**
	 * @return true if a proxy user is set.
	 */
	public boolean hasUserPwd()
	{
		return proxyUser != null && !"".equals(proxyUser);
	}

	public String getProxyHost()
	{
		return proxyHost;
	}

	public int getProxyPort()
	{
		return proxyPort;
	}

	public String getProxyUser()
	{
		return proxyUser;
	}

	public String getProxyPwd()
	{
		return proxyPwd;
	}

}
