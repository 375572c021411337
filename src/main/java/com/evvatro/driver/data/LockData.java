/*
 * Serializable holder for an application name, a download URL and three string parameter/value
 * pairs, all starting as empty strings.
 */
package com.evvatro.driver.data;

import java.io.Serializable;

public class LockData implements Serializable 
{
  // info about the application
  public String LOC_AppName;
  public String LOC_AppDownloadUrl;
  public String LOC_Param1 = "";
  public String LOC_Value1 = "";
  public String LOC_Param2 = "";
  public String LOC_Value2 = "";
  public String LOC_Param3 = "";
  public String LOC_Value3 = "";
  
  public LockData() 
  {
    LOC_AppName = "";
    LOC_AppDownloadUrl = "";
  }
  
}
