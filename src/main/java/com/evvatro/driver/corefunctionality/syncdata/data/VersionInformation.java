/*
 * Plain holder for a major, minor and build version number, each 0 until its setter is called.
 */
package com.evvatro.driver.corefunctionality.syncdata.data;

public class VersionInformation 
{
	/*
	 * Version numbers.
	 */
	private int _build;
	public int getBuild(){return _build;}

	private int _major;
	public int getMajor(){return _major;}

	private int _minor;
	public int getMinor(){return _minor;}

	public void setBuild(int _build) {
		this._build = _build;
	}
	
	public void setMajor(int _major) {
		this._major = _major;
	}

	public void setMinor(int _minor) {
		this._minor = _minor;
	}
}
