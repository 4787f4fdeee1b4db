/*
 * Pairs a nickname with comment text; the no-argument constructor sets both to empty strings
 * instead of null.
 */
package com.brinora.data;

public class DataComment {
	public String		strNickname;
	public String		strComment;
	
	public DataComment() {
		strNickname = "";
		strComment = "";
	}

	public DataComment(String nickname, String comment) {
		strNickname = nickname;
		strComment = comment;
	}
}
