package com.calrodor.analyzer.report;

import java.io.Serializable;

class MemberKey implements Serializable {

	private static final long serialVersionUID = -1151174142158121035L;
	
	private String[] parts;
	
	MemberKey(String[] parts) {
		// The array is kept as given. Changing it after the key is placed in a map changes its
		// hash.
		this.parts = parts;		
	}		

	@Override
	public boolean equals(Object obj) {

		// Use the == operator to check if the two references
		// refer to the same object.
		if (obj == this) {
			return true;
		}

		if (!(obj instanceof MemberKey))
			return false;

		// Cast the object to the type from instanceof test (otherwise it would 
		// not compile.
		MemberKey mkey = (MemberKey) obj;
		
		String[] otherparts = mkey.getParts();
		
		if (otherparts.length != parts.length)
			return false;					
		
		boolean equals = true;
		for (int p = 0; p < parts.length; p++) {
			
			// allow null parts
			if (parts[p] == null && otherparts[p] == null)
				continue;
			
			if (parts[p] == null && otherparts[p] != null) {
				equals = false;
				break;
			}
			
			// A non-null part against a null one gives false through equals(null).
			if (!(parts[p].equals(otherparts[p]))) {
				equals = false;
				break;
			}
		}		
		return equals;
	}

	@Override
	public int hashCode() {
		// Start with a non-zero constant. 
		int result = 17; 
		for (String part : parts) {
			// Null parts hash as a fixed string, so keys that are equal always hash alike.
			int code = (part == null) ? "*TOTAL_MEMBER".hashCode() : part.hashCode();
			result = 37 * result + code; 
		}
		return result;
	}
	
	public String[] getParts() {
		return parts;
	}
	
	public String toString() {
		StringBuffer sb = new StringBuffer();
		for (String part : parts) {
			sb.append(part);
		}	
		return sb.toString();
	}

}
