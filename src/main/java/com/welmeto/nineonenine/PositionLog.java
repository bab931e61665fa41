/*
 * Holds one position-log row: an id, a latitude and a longitude kept as strings, a timestamp
 * string and an integer sync flag, with a getter and a setter for each field except the flag,
 * which has only a setter.
 */
package com.welmeto.nineonenine;

/**
 * One row of the position log table (unogeopositionlog_ugpl) that DatabaseHandler reads and writes.
 */
public class PositionLog {

	int _intID;
	String _strTimeStamp;
	String _strLat;
	String _strLon;
	int _intServerSyncFlag;

	public PositionLog() {
	}

	/**
	 * Arguments come in the order id, lat, lon, timestamp, flag, so the timestamp follows the
	 * coordinates.
	 */
	public PositionLog(int id, String lat, String lon, String timestamp, int flag) {
		this._intID = id;
		this._strLat = lat;
		this._strLon = lon;
		this._strTimeStamp = timestamp;
		this._intServerSyncFlag = flag;
	}

	public int getID() {
		return this._intID;
	}

	public void setID(int id) {
		this._intID = id;
	}

	public String get_strTimeStamp() {
		return this._strTimeStamp;
	}

	public void set_strTimeStamp(String timestamp) {
		this._strTimeStamp = timestamp;
	}

	public String get_strLat() {
		return this._strLat;
	}

	public void set_strLat(String lat) {
		this._strLat = lat;
	}

	public String get_strLon() {
		return this._strLon;
	}

	public void set_strLon(String lon) {
		this._strLon = lon;
	}

	public void set_intServerSyncFlag(int flag) {
		this._intServerSyncFlag = flag;
	}
}
