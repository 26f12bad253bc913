/*
 * Holds one tag id, as DBManager.getTagallownType returns it.
 */
package com.fennevex.pepupsales.dao;

public class TagDAO {

	private String tagId;

	public String getTagId() {
		return tagId;
	}

	public void setTagId(String tagId) {
		this.tagId = tagId;
	}
}
