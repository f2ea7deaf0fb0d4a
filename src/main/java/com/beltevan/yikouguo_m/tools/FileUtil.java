package com.beltevan.yikouguo_m.tools;

import java.io.File;

/**
 * 本地文件操作
 */
public class FileUtil {

	/**
	 * 删除本地文件
	 * @return 删除成功返回true，文件不存在或删除失败返回false
	 */
	public static boolean deleteLocalFile(String path) {
		if (path == null || path.equals("")) {
			return false;
		}
		File file = new File(path);
		return file.isFile() && file.delete();
	}
}
