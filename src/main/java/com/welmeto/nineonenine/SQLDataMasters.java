/*
 * Holds an id, a value and an optional extra string for one master-table entry.
 */
package com.welmeto.nineonenine;

public class SQLDataMasters {

	/*Data Master Tables*/
	String m_strTypeID;
	/**
	 * Fields are package-private, so classes in this package can read and write them without the
	 * accessors.
	 */
	String m_strTypeValue;
	String m_strTypeExtra;
	
	public SQLDataMasters(String m_strTypeID, String m_strTypeValue, String m_strTypeExtra)
	{
		this.m_strTypeID = m_strTypeID;
		this.m_strTypeValue = m_strTypeValue;	
		this.m_strTypeExtra = m_strTypeExtra;	
	}	
	
	/**
	 * Leaves m_strTypeExtra null, so getM_strTypeExtra returns null for objects built this way.
	 */
	public SQLDataMasters(String m_strTypeID, String m_strTypeValue)
	{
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

	

}
