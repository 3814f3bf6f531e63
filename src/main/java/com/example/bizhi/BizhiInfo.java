/*
 * Serializable pair of a wallpaper id and its server-relative image path; the detail activity
 * matches the id and builds URLs from the path.
 */
package com.example.bizhi;

import java.io.Serializable;

public class BizhiInfo implements Serializable  {

	private static final long serialVersionUID = 1L;
	public String id;
	public String wPath;
	
	public BizhiInfo(String id, String wPath) {
		this.id = id;
		this.wPath = wPath;
	}

	public BizhiInfo() {
		
	}
	@Override
	public String toString() {
		return "BizhiInfo [id=" + id + ", wPath=" + wPath + "]";
	}
}
