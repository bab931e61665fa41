/*
 * Holds one offline record as nine strings plus a long timestamp, with getters and setters for
 * every field. A no-argument constructor leaves everything unset; the other two fill either seven
 * strings or those seven plus the question and answer IDs. No constructor sets the timestamp, so
 * it stays 0 until its setter is called. The fields are package-private, so code in the same
 * package can read or change them without the accessors.
 */
package com.welmeto.nineonenine;

public class OfflineDataView {

    /**
     * Defaults to 0; set only through setM_logCurrentTimeStamp.
     */
    long m_logCurrentTimeStamp;
    String m_strModuleName;
    String m_strReferenceID;
    String m_strLinkName;
    String m_strParameterString;
    String m_strFilePathName;
    String m_strSiteType;
    String m_strCycleName;
    /**
     * Remains null when the seven-argument constructor is used, as does the answer ID.
     */
    String m_strQuestionID;
    String m_strAnswerID;

    /**
     * All strings start null and the timestamp 0; callers fill them through the setters.
     */
    public OfflineDataView()
    {}

    /**
     * Stores the arguments as given, with no checks, so null or empty values are kept.
     */
    public OfflineDataView(String strModuleName, String strReferenceID, String strLinkName,
                           String strParameterString, String strFilePathName, String strSiteType,
                           String strCycleName)
    {
        this.m_strModuleName=strModuleName;
        this.m_strReferenceID=strReferenceID;
        this.m_strLinkName=strLinkName;
        this.m_strParameterString=strParameterString;
        this.m_strFilePathName=strFilePathName;
        this.m_strSiteType=strSiteType;
        this.m_strCycleName=strCycleName;
    }

    /**
     * Same as the seven-argument form, plus the question and answer IDs.
     */
    public OfflineDataView(String strModuleName, String strReferenceID, String strLinkName,
                           String strParameterString, String strFilePathName, String strSiteType,
                           String strCycleName, String strQuestionID, String strAnswerID)
    {
        this.m_strModuleName=strModuleName;
        this.m_strReferenceID=strReferenceID;
        this.m_strLinkName=strLinkName;
        this.m_strParameterString=strParameterString;
        this.m_strFilePathName=strFilePathName;
        this.m_strSiteType=strSiteType;
        this.m_strCycleName=strCycleName;
        this.m_strQuestionID=strQuestionID;
        this.m_strAnswerID=strAnswerID;
    }

    public long getM_logCurrentTimeStamp() {
        return m_logCurrentTimeStamp;
    }

    /**
     * Stores the value unchanged; nothing here checks its range or order against other records.
     */
    public void setM_logCurrentTimeStamp(long m_logCurrentTimeStamp) {
        this.m_logCurrentTimeStamp = m_logCurrentTimeStamp;
    }

    public String getM_strModuleName() {
        return m_strModuleName;
    }

    public void setM_strModuleName(String m_strModuleName) {
        this.m_strModuleName = m_strModuleName;
    }

    public String getM_strReferenceID() {
        return m_strReferenceID;
    }

    public void setM_strReferenceID(String m_strReferenceID) {
        this.m_strReferenceID = m_strReferenceID;
    }

    public String getM_strLinkName() {
        return m_strLinkName;
    }

    public void setM_strLinkName(String m_strLinkName) {
        this.m_strLinkName = m_strLinkName;
    }

    public String getM_strParameterString() {
        return m_strParameterString;
    }

    public void setM_strParameterString(String m_strParameterString) {
        this.m_strParameterString = m_strParameterString;
    }

    public String getM_strFilePathName() {
        return m_strFilePathName;
    }

    public void setM_strFilePathName(String m_strFilePathName) {
        this.m_strFilePathName = m_strFilePathName;
    }

    public String getM_strSiteType() {
        return m_strSiteType;
    }

    public void setM_strSiteType(String m_strSiteType) {
        this.m_strSiteType = m_strSiteType;
    }

    public String getM_strCycleName() {
        return m_strCycleName;
    }

    public void setM_strCycleName(String m_strCycleName) {
        this.m_strCycleName = m_strCycleName;
    }

    public String getM_strQuestionID() {
        return m_strQuestionID;
    }

    public void setM_strQuestionID(String m_strQuestionID) {
        this.m_strQuestionID = m_strQuestionID;
    }

    public String getM_strAnswerID() {
        return m_strAnswerID;
    }

    public void setM_strAnswerID(String m_strAnswerID) {
        this.m_strAnswerID = m_strAnswerID;
    }
}
