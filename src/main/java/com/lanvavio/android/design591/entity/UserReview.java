/*
 * Bundles a House reference with a question, an unread count and a post time as a serializable
 * record. All getters return fields as stored, including null.
 */
package com.lanvavio.android.design591.entity;

import java.io.Serializable;

public class UserReview implements Serializable {

	/**
	 * Serialization version ID. Serializing this object also requires the House value to be
	 * serializable.
	 */
	private static final long serialVersionUID = -6495034191357754766L;

	private House             house;
	private String            question;
	private String            numUnRead;
	private String            posttime;

	public void setHouse( House house ) {
		this.house = house;
	}

	public House getHouse() {
		return house;
	}

	public void setQuestion( String question ) {
		this.question = question;
	}

	public String getQuestion() {
		return question;
	}

	public void setNumUnRead( String numUnRead ) {
		this.numUnRead = numUnRead;
	}

	public String getNumUnRead() {
		return numUnRead;
	}

	public void setPosttime( String posttime ) {
		this.posttime = posttime;
	}

	public String getPosttime() {
		return posttime;
	}

}
