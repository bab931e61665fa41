/*
 * Mutable holder pairing a question type ID with its value string, read and written through plain
 * getters and setters; both fields start null.
 */
package com.welmeto.nineonenine;

public class GetDataAdapter {

	String m_strQuestionTypeID; 
	String m_strQuestionTypeValue;
	
	public String getM_strQuestionTypeID() {
		return m_strQuestionTypeID;
	}
	public void setM_strQuestionTypeID(String m_strQuestionTypeID) {
		this.m_strQuestionTypeID = m_strQuestionTypeID;
	}
	public String getM_strQuestionTypeValue() {
		return m_strQuestionTypeValue;
	}
	public void setM_strQuestionTypeValue(String m_strQuestionTypeValue) {
		this.m_strQuestionTypeValue = m_strQuestionTypeValue;
	}

}
