/*
 * Holds one displayed rule record as public fields: its IDs, name and description, category,
 * visibility, date string, source, output format, Binary integer list and target machine version.
 */
package com.selrozo.movescount.model;

import java.util.ArrayList;

public class UserDeviceDisplayedRule {

  @SuppressWarnings("unused")
  private static final String TAG = "DisplayedRule";
  public Integer ActivityID;
  public ArrayList<Integer>Binary;
  public String Category;
  public String Description;
  public Boolean IsPublic;
  public String LastModifiedDate;
  public String Name;
  public String OutputFormat;
  public Integer RuleID;
  public String SelfURI;
  public String Source;
  public String TargetVirtualMachineVersion;
  public String Type;
  
  
  public UserDeviceDisplayedRule() {
    
  }
  

}
