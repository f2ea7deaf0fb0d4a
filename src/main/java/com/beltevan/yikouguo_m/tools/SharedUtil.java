/*
 * commonDialog2-style callers aside, commitAESInfo and getAESInfo are exact inverses: UTF-8 bytes,
 * then the cipher from cipher(), then Base64 with NO_WRAP. Both log failures and return false or
 * "" instead of throwing. Every write uses commit, so it is done before the method returns.
 */
package com.beltevan.yikouguo_m.tools;

import android.content.SharedPreferences;
import android.util.Base64;

import com.beltevan.yikouguo_m.common.FinalVarible;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * SharedPreferences存取，敏感信息用AES（密钥为FinalVarible.SEED）加密后以Base64保存
 */
public class SharedUtil {

	private static final String TAG = "SharedUtil";
	private static final String AES = "AES/ECB/PKCS5Padding";

	/** 保存布尔值 */
	public static boolean commitInfo(SharedPreferences share, String key, boolean value) {
		return share.edit().putBoolean(key, value).commit();
	}

	/** 加密保存字符串 */
	public static boolean commitAESInfo(SharedPreferences share, String key, String value) {
		try {
			// A null value is stored as the encryption of "", so it reads back as "".
			String encrypted = Base64.encodeToString(
					cipher(Cipher.ENCRYPT_MODE).doFinal((value == null ? "" : value).getBytes("UTF-8")),
					Base64.NO_WRAP);
			return share.edit().putString(key, encrypted).commit();
		} catch (Exception e) {
			Logger.i(TAG, "commitAESInfo " + key + ": " + e);
			return false;
		}
	}

	/** 读取并解密，没有或无法解密时返回"" */
	public static String getAESInfo(SharedPreferences share, String key) {
		String saved = share.getString(key, null);
		// Missing, empty, undecodable and undecryptable entries all read as "", so callers cannot
		// tell them apart.
		if (saved == null || saved.equals("")) {
			return "";
		}
		try {
			byte[] plain = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(saved, Base64.NO_WRAP));
			return new String(plain, "UTF-8");
		} catch (Exception e) {
			Logger.i(TAG, "getAESInfo " + key + ": " + e);
			return "";
		}
	}

	/** 删除 */
	public static boolean clearInfo(SharedPreferences share, String key) {
		return share.edit().remove(key).commit();
	}

	private static Cipher cipher(int mode) throws Exception {
		Cipher cipher = Cipher.getInstance(AES);
		// A new Cipher is made on each call; the key is the UTF-8 bytes of SEED, which must be 16,
		// 24 or 32 bytes or init throws, and both callers catch that.
		cipher.init(mode, new SecretKeySpec(FinalVarible.SEED.getBytes("UTF-8"), "AES"));
		return cipher;
	}
}
