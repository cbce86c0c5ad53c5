package com.obrevio.tools;

/**
 * One entry of a CopyAdapter list: the name its row shows.
 */
public class Photo_info {
	private String showname;

	public String getShowname() {
		return showname;
	}

	public void setShowname(String showname) {
		this.showname = showname;
	}
}
