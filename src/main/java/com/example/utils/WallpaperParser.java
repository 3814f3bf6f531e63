/*
 * Turns JSON arrays from the wallpaper server into lists. Category rows become ordered string
 * maps, and the wallpapers of one category become BizhiInfo objects built from id and wPath. Each
 * method returns the whole array or nothing: a missing key or a malformed element discards every
 * row already collected.
 */
package com.example.utils;

import com.example.bizhi.BizhiInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析壁纸服务器返回的 JSON；内容有误或为空时返回空列表
 */
public class WallpaperParser {

	/**
	 * 分类列表。每个分类的键依次为 cId、cPath、cName、cCode：CategoryListActivity 从 map 的文本中
	 * 取第三项作名称、第四项（最后一项）作代码。
	 */
	public static List<Map<String, String>> getBizhilist(String json) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		try {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				// Insertion order matters here: changing the order of the puts changes which
				// values the category screen takes as name and code.
				Map<String, String> map = new LinkedHashMap<String, String>();
				map.put("cId", o.getString("cId"));
				map.put("cPath", o.getString("cPath"));
				map.put("cName", o.getString("cName"));
				map.put("cCode", o.getString("cCode"));
				list.add(map);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Clearing makes a partly parsed array come back empty. For example, a bad third
			// element also discards the first two rows.
			list.clear();
		}
		return list;
	}

	/** 某分类下的壁纸列表 */
	public static ArrayList<BizhiInfo> getBizhijutilist(String json) {
		ArrayList<BizhiInfo> list = new ArrayList<BizhiInfo>();
		try {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				// Both keys must be present in every element, or the whole list is dropped by the
				// catch below.
				list.add(new BizhiInfo(o.getString("id"), o.getString("wPath")));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			list.clear();
		}
		return list;
	}
}
