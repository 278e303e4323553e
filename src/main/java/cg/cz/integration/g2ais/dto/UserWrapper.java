/*
 * Splits one pipe-separated user record into positional fields that getters read by index, and
 * toString joins them back with pipes.
 */
package cg.cz.integration.g2ais.dto;

public class UserWrapper {
	
	private final String[] pieces;
	
	public UserWrapper(String rec) {
		
		// split takes a regex, so the pipe must be escaped. Trailing empty fields are dropped, so
		// "a|b||" yields two pieces and toString gives back "a|b".
		pieces = rec.split("\\|");
		
	}

	/**
	 * Positions past the end give null; for example, index 5 on a three-field record returns null.
	 */
	private String getPiece(int i) {
		String result;
		if (pieces.length>i)
			result = pieces[i];
		else
			result = null;
		return result;
	}
	
	public String getUserId() {
		String result = getPiece(0);
		return result;
	}
	
	
	
	public String getFullName() {
		String result = getPiece(1);
		return result;
	}
	
	
	public String getUsername() {
		String result = getPiece(2);
		return result;
	}
	
	public String getPassword() {
		String result = getPiece(3);
		return result;
	}
	
	
	public String getRole() {
		String result = getPiece(4);
		return result;
	}
	
	
	public String getICP() {
		String result = getPiece(5);
		return result;
	}
	
	
	public String getOdbornost() {
		String result = getPiece(6);
		return result;
	}

	
	@Override
	public String toString() {
		String result = String.join("|", pieces);
		return result;
	}
	
}
