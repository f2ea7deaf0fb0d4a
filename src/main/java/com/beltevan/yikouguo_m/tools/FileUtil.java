/*
 * Two file helpers: delete a regular file by path, and pump an InputStream into an OutputStream.
 */
package com.beltevan.yikouguo_m.tools;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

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
		// isFile is false for missing paths and directories, so only an existing regular file is
		// deleted.
		return file.isFile() && file.delete();
	}

	/**
	 * 把输入流全部写入输出流，然后关闭输入流
	 */
	public static void copy(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			// Only the input is closed, even when a read or write throws; the caller still owns
			// out.
			in.close();
		}
	}
}
