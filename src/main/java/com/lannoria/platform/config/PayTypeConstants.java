/*
 * A static map from pay type code to a handler package name, filled once when the class loads.
 */
package com.lannoria.platform.config;

import android.util.SparseArray;

/**
 * 计费类型对应的sdk包名（com.lannoria.下），未列出的类型由sdk包处理
 */
public class PayTypeConstants {
	public static final SparseArray<String> array = new SparseArray<String>();

	static {
		array.put(1, "sdk");
		array.put(33, "mmsms");
		array.put(999, "sdk");
	}
}
