/*
 * Shared constants: folders under external storage for images, downloads and temp files, paging
 * and sort parameters, and an upload size limit.
 */
package com.android.longzhiye.lib.util;

import android.os.Environment;

import java.io.File;

/**
 * Every folder path ends with the file separator, so a file name can be appended directly; the
 * paths are computed once when the class loads. The upload limit of 1048576 bytes is 1024 × 1024,
 * one megabyte, and PAGESIZE asks for 10 rows per page.
 */
public class Constant

{
	/** 项目-路径 */
	public static final String	PROJECTPATH				= Environment.getExternalStorageDirectory()
																.toString()
																+ File.separator + "Bebeauty" + File.separator;

	/** 项目-图片路径 */
	public static final String	PROJECTIMAGEPATH		= PROJECTPATH + "Image" + File.separator;
	/** 项目-下载文件路径 */
	public static final String	PROJECTDOWNLOADPATH		= PROJECTPATH + "Download" + File.separator;

	/**
	 * 项目--临时文件
	 */
	public static final String PROJECTTEMPPATH = PROJECTPATH + "Temp" + File.separator;
	
	
	/**
	 * App下载URL
	 */
	public static final String APPDOWNURL = "http://fir.im/sampleapp";
	
	
	/**
	 * 分页请求参数--页序号
	 */
	public static final String	PAGENAME				= "page";

	/**
	 * 分页请求参数--每页条数
	 */
	public static final String	PAGESIZENAME			= "page_size";

	/**
	 * 分页请求参数--每页条数
	 */
	public static final Integer	PAGESIZE				= 10;

	/**
	 * ImageLoader加载本地图片网址头
	 */
	public static final String	IMAGELOADERFILE			= "file:/";

	/**
	 * 上传图片大小限制：1M
	 */
	public static final Long		UPLOADIMAGESIZELIMIT	= 1048576L;

	/**
	 * 排序方式--升序
	 */
	public static final String	ASC						= "ASC";

	/**
	 * 排序方式--降序
	 */
	public static final String	DESC					= "DESC";

}
