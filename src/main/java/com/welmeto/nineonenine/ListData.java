/*
 * Mutable holder pairing a questions type ID with its value string through plain getters and
 * setters; both fields start null and are also package-visible.
 */
package com.welmeto.nineonenine;

public class ListData {
	
	String m_strquestionstypevalue;
	String m_strquestionstypeID;
	
	public String getM_strquestionstypevalue() {
		return m_strquestionstypevalue;
	}
	public void setM_strquestionstypevalue(String m_strquestionstypevalue) {
		this.m_strquestionstypevalue = m_strquestionstypevalue;
	}
	
	public String getM_strquestionstypeID() {
		return m_strquestionstypeID;
	}
	public void setM_strquestionstypeID(String m_strquestionstypeID) {
		this.m_strquestionstypeID = m_strquestionstypeID;
	}
	
}
