/*
 * Holds one site row as seventeen text fields with a public getter and setter for each. The values
 * are kept as given and are never validated or converted, so numeric data such as coordinates,
 * visit counts and durations stays text. Instances can be created empty and filled through
 * setters, or filled at once through the full constructor.
 */
package com.welmeto.nineonenine;

public class SiteView {
    /**
     * Each field starts as an empty string, so an object from the no-argument constructor returns
     * "" rather than null from its getters.
     */
    String m_strSiteId = "";
    String m_strSiteAddress = "";
    String m_strCompleteFlag = "";
    String m_strFileAttachFlag = "";

    String m_strAtmId = "";
    String m_strCustName = "";
    String m_strCustId = "";
    /**
     * Separate from m_strSiteId above; the two names differ only in the case of the final letters
     * and are set from different constructor arguments.
     */
    String m_strSiteID = "";
    String m_strCycleName = "";
    /**
     * Site coordinates are held as text, exactly as supplied, with no parsing or range check.
     */
    String m_strLat = "";
    String m_strLon = "";
    String m_strRole = "";
    /**
     * Visit counts and minimum duration or visit values are also text and are never checked or
     * converted.
     */
    String m_strVisitRemaining = "";
    String m_strVisitDone = "";
    String m_strMinDuration = "";
    String m_strMinVisit = "";
    String m_strSiteType = "";


    /**
     * Builds an empty site whose fields are then filled through the setters.
     */
    public SiteView() {

    }

    /**
     * Arguments are positional and all strings, so the caller must pass them in this order; the
     * role comes after the coordinates, not next to the ids, and a null argument is stored as
     * null.
     */
    public SiteView(String p_strSiteId, String p_strSiteAddress, String p_strCompleteFlag, String p_strFileAttachFlag,
                    String p_strAtmId, String p_strCustName, String p_strCustId, String p_strSiteID, String p_strCycleName,
                    String p_strLat,String p_strLon, String p_strRole, String p_strVisitRemaining, String p_strVisitDone,
                    String p_strMinDuration, String p_strMinVisit, String p_strSiteType) {
        m_strSiteId = p_strSiteId;
        m_strSiteAddress = p_strSiteAddress;
        m_strCompleteFlag = p_strCompleteFlag;
        m_strFileAttachFlag = p_strFileAttachFlag;
        m_strRole = p_strRole;
        m_strAtmId = p_strAtmId;
        m_strCustName = p_strCustName;
        m_strCustId = p_strCustId;
        m_strSiteID = p_strSiteID;
        m_strCycleName = p_strCycleName;
        m_strLat = p_strLat;
        m_strLon = p_strLon;
        m_strVisitRemaining=p_strVisitRemaining;
        m_strVisitDone=p_strVisitDone;
        m_strMinDuration=p_strMinDuration;
        m_strMinVisit=p_strMinVisit;
        m_strSiteType=p_strSiteType;
    }
    //-------------------------------------- getter -------------------------------------------------
    public String getM_strSiteId() {
        // Returns the stored text unchanged, which is "" for a field never set.
        return m_strSiteId;
    }
    public String getM_strSiteAddress() {
        return m_strSiteAddress;
    }
    public String getM_strCompleteFlag() {
        return m_strCompleteFlag;
    }
    public String getM_strFileAttachFlag() {
        return m_strFileAttachFlag;
    }
    public String getM_strAtmId() {
        return m_strAtmId;
    }
    public String getM_strCustName() {
        return m_strCustName;
    }
    public String getM_strCustId() {
        return m_strCustId;
    }
    public String getM_strSiteID() {
        return m_strSiteID;
    }
    public String getM_strCycleName() {
        return m_strCycleName;
    }
    public String getM_strLat() {
        return m_strLat;
    }
    public String getM_strLon() {
        return m_strLon;
    }
    public String getM_strRole() {
        return m_strRole;
    }
    public String getM_strVisitRemaining() {
        return m_strVisitRemaining;
    }
    public String getM_strVisitDone() {
        return m_strVisitDone;
    }
    public String getM_strMinDuration() {
        return m_strMinDuration;
    }
    public String getM_strMinVisit() {
        return m_strMinVisit;
    }
    public String getM_strSiteType() {
        return m_strSiteType;
    }



    //-------------------------------------- setter -------------------------------------------------
    public void setM_strSiteId(String p_strSiteId) {
        // Replaces the value with no check, so a null or empty argument is stored as given.
        m_strSiteId = p_strSiteId;
    }

    public void setM_strSiteAddress(String p_strSiteAddress) {
        m_strSiteAddress = p_strSiteAddress;
    }

    public void setM_strCompleteFlag(String p_strCompleteFlag) {
        m_strCompleteFlag = p_strCompleteFlag;
    }

    public void setM_strFileAttachFlag(String p_strFileAttachFlag) {
        m_strFileAttachFlag = p_strFileAttachFlag;
    }

    public void setM_strAtmId(String p_strAtmId) {
        m_strAtmId = p_strAtmId;
    }

    public void setM_strCustName(String p_strCustName) {
        m_strCustName = p_strCustName;
    }

    public void setM_strCustId(String p_strCustId) {
        m_strCustId = p_strCustId;
    }

    public void setM_strSiteID(String p_strSiteID) {
        m_strSiteID = p_strSiteID;
    }

    public void setM_strCycleName(String p_strCycleName) {
        m_strCycleName = p_strCycleName;
    }

    public void setM_strLat(String p_strLat) {
        m_strLat = p_strLat;
    }

    public void setM_strLon(String p_strLon) {
        m_strLon = p_strLon;
    }

    public void setM_strRole(String p_strRole) {
        m_strRole = p_strRole;
    }

    public void setM_strVisitRemaining(String p_strVisitRemaining) {
        m_strVisitRemaining = p_strVisitRemaining;
    }

    public void setM_strVisitDone(String p_strVisitDone) {
        m_strVisitDone = p_strVisitDone;
    }

    public void setM_strMinDuration(String p_strMinDuration) {
        m_strMinDuration = p_strMinDuration;
    }

    public void setM_strMinVisit(String p_strMinVisit) {
        m_strMinVisit = p_strMinVisit;
    }

    public void setM_strSiteType(String p_strSiteType) {
        m_strSiteType = p_strSiteType;
    }
}
