package com.obrevio.tools;

import java.io.Serializable;

/**
 * One page of a document: its file path, whether its edit handles show, and whether it is the
 * page chosen.
 */
public class Photo_item implements Serializable {
	private static final long serialVersionUID = 1L;
	private String path;
	private boolean show = false;
	private boolean selected = false;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public boolean isShow() {
		return show;
	}

	public void setShow(boolean show) {
		this.show = show;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
