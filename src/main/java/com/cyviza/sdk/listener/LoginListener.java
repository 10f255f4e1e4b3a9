package com.cyviza.sdk.listener;

/**
 * Login callbacks; each receives its result as a string.
 */
public interface LoginListener {

	/**
	 * 登录成功回调接口
	 * 
	 * @param resultStr
	 */
	public void loginSuccessed(String resultStr);

	/**
	 * 注销回调接口
	 * 
	 * @param resultStr
	 */
	public void logcancelSuccessed(String resultStr);

	/**
	 * 注销回调接口
	 * 
	 * @param resultStr
	 */
	public void logoutSuccessed(String resultStr);
}
