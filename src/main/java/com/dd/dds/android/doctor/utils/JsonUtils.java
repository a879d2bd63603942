/*
 * Wraps fastjson parsing so that any exception it throws, runtime ones included, reaches callers
 * as the checked AppException made by AppException.xml. Callers therefore catch a single type for
 * any bad JSON.
 */
package com.dd.dds.android.doctor.utils;

import java.util.List;

import com.alibaba.fastjson.JSON;
import com.dd.dds.android.doctor.AppException;

/**
 * JSON 文本与对象的转换（fastjson）
 */
public class JsonUtils {

	/** JSON 对象文本转为 clazz 的对象；解析失败时抛出 AppException.xml */
	public static <T> T fromJsonObj(String json, Class<T> clazz) throws AppException {
		try {
			return JSON.parseObject(json, clazz);
		} catch (Exception e) {
			throw AppException.xml(e);
		}
	}

	/** JSON 数组文本转为 clazz 的列表；解析失败时抛出 AppException.xml */
	public static <T> List<T> fromJsonList(String json, Class<T> clazz) throws AppException {
		try {
			// Expects the text to be a JSON array; object text fails here and is wrapped like any
			// other error.
			return JSON.parseArray(json, clazz);
		} catch (Exception e) {
			throw AppException.xml(e);
		}
	}
}
