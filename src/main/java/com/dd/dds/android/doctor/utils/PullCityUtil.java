/*
 * Reads provinces and their cities from a pull parser in one pass. The current province is held
 * while its tag is open: its start tag creates it and adds it to the list, city tags add cities to
 * it, and its end tag clears it.
 */
package com.dd.dds.android.doctor.utils;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

import com.dd.dds.android.doctor.dto.Province;

/**
 * 读省市列表（res/xml/city.xml）：
 * &lt;root&gt;&lt;province name="" id=""&gt;&lt;city name="" id=""/&gt;&lt;/province&gt;&lt;/root&gt;
 */
public class PullCityUtil {

	/**
	 * 解析为省份列表，每个省份带它的城市。parser 为 null 时为空列表；
	 * 解析出错时返回已读出的部分
	 */
	public static List<Province> ParseXml(XmlPullParser parser) {
		List<Province> provinces = new ArrayList<Province>();
		if (parser == null) {
			return provinces;
		}
		Province province = null;
		try {
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					String tag = parser.getName();
					if ("province".equals(tag)) {
						province = new Province();
						province.setId(parseId(parser.getAttributeValue(null, "id")));
						province.setName(parser.getAttributeValue(null, "name"));
						province.setCities(new ArrayList<Province.City>());
						provinces.add(province);
					} else if ("city".equals(tag) && province != null) {
						Province.City city = new Province.City();
						city.setId(parseId(parser.getAttributeValue(null, "id")));
						city.setName(parser.getAttributeValue(null, "name"));
						province.getCities().add(city);
					}
				} else if (eventType == XmlPullParser.END_TAG && "province".equals(parser.getName())) {
					province = null;
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			// Any read or parse error stops the loop; the provinces read so far, with the cities
			// seen so far, are returned.
			e.printStackTrace();
		}
		return provinces;
	}

	private static Long parseId(String id) {
		try {
			// Missing or non-numeric ids become null instead of failing the parse; spaces around
			// the number are allowed.
			return id == null ? null : Long.valueOf(id.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
