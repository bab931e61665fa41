/*
 * Holds string fields for one entry, filled by one of five constructors that each set a leading
 * subset of id, value, extra, extra1 and site id. Fields a constructor skips stay null. The
 * question and answer id fields are set only through their setters.
 */
package com.welmeto.nineonenine;

public class SQLHkMasters {

	/**
	 * Fields are package-private, so other classes in this package can read and write them
	 * directly as well as through the accessors.
	 */
	String m_strTypeID;
	String m_strTypeValue;
	String m_strTypeExtra;
	String m_strTypeExtra1;
	String m_strSiteID;
	String m_strTypeExtraForQuestionID;
	public String getM_strTypeExtraForQuestionID()
	{
		return m_strTypeExtraForQuestionID;
	}

	public void setM_strTypeExtraForQuestionID(String m_strTypeExtraForQuestionID)
	{
		this.m_strTypeExtraForQuestionID = m_strTypeExtraForQuestionID;
	}

	public String getM_strTypeExtraForAnswerID()
	{
		return m_strTypeExtraForAnswerID;
	}

	public void setM_strTypeExtraForAnswerID(String m_strTypeExtraForAnswerID)
	{
		this.m_strTypeExtraForAnswerID = m_strTypeExtraForAnswerID;
	}
	/**
	 * Declared after its accessors, which Java allows inside a class body. Like the question id,
	 * no constructor sets it.
	 */
	String m_strTypeExtraForAnswerID;

	public SQLHkMasters(String m_strTypeID,String m_strTypeValue, String m_strTypeExtra)
	{
		this.m_strTypeID=m_strTypeID;
		this.m_strTypeValue=m_strTypeValue;
		this.m_strTypeExtra=m_strTypeExtra;
	}
	
	/**
	 * Leaves every field null; callers fill it through the setters.
	 */
	public SQLHkMasters()
	{
		
	}
	
	public SQLHkMasters(String m_strTypeID, String m_strTypeValue, String m_strTypeExtra, String m_strTypeExtra1)
	{
		this.m_strTypeID = m_strTypeID;
		this.m_strTypeValue = m_strTypeValue;	
		this.m_strTypeExtra = m_strTypeExtra;
		this.m_strTypeExtra1 = m_strTypeExtra1;
	}	
	
	public SQLHkMasters(String m_strTypeID, String m_strTypeValue, String m_strTypeExtra, String m_strTypeExtra1, String m_strSiteID)
	{
		this.m_strTypeID = m_strTypeID;
		this.m_strTypeValue = m_strTypeValue;	
		this.m_strTypeExtra = m_strTypeExtra;
		this.m_strTypeExtra1 = m_strTypeExtra1;		
		this.m_strSiteID = m_strSiteID;		
	}
	
	/**
	 * Leaves extra, extra1 and site id null.
	 */
	public SQLHkMasters(String m_strTypeID, String m_strTypeValue){
		this.m_strTypeID = m_strTypeID;
		this.m_strTypeValue = m_strTypeValue;	
		
	}
		
	
	
	public String getM_strTypeID() {
		return m_strTypeID;
	}
	public void setM_strTypeID(String m_strTypeID) {
		this.m_strTypeID = m_strTypeID;
	}
	public String getM_strTypeValue() {
		return m_strTypeValue;
	}
	public void setM_strTypeValue(String m_strTypeValue) {
		this.m_strTypeValue = m_strTypeValue;
	}
	public String getM_strTypeExtra() {
		return m_strTypeExtra;
	}
	public void setM_strTypeExtra(String m_strTypeExtra) {
		this.m_strTypeExtra = m_strTypeExtra;
	}

	public String getM_strTypeExtra1() {
		return m_strTypeExtra1;
	}

	public void setM_strTypeExtra1(String m_strTypeExtra1) {
		this.m_strTypeExtra1 = m_strTypeExtra1;
	}

	public String getM_strSiteID() {
		return m_strSiteID;
	}

	public void setM_strSiteID(String m_strSiteID) {
		this.m_strSiteID = m_strSiteID;
	}
	
	
	
		}
