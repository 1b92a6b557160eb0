package com.altania.inteface;

/**
 * 拍照\从相册中选择的监听
 */

public interface PhotoOperationListener {
	/**
	 * 拍照
	 */
	public void takePhoto();

	/**
	 * 从相册选择
	 */
	public void pickphoto();

}
