/*
 * Lists background job types, pairing each numeric action code with a name, and builds two static
 * lookup maps between code and name when the class loads. The stored name matches the constant's
 * own name, so a code can be turned back into a constant by passing the looked-up name to valueOf.
 */
package com.zoho.graphics.common.jobhandler.enums;

import java.util.HashMap;
import java.util.Map;

public enum JobConstantsEnum {

	CALCULATE_RESOURCE_SIZE (1,"CALCULATE_RESOURCE_SIZE");
	
	int jobType;
	String jobTypeName;
	
	 private static Map<String, Integer> jobTypeIntValueForName = new HashMap();
	 private static Map<Integer, String> jobTypeNameForIntValue = new HashMap();

	    static {
	        // The maps are filled once here. setJobType and setJobTypeName change only the
	        // constant's fields, not these maps.
	        JobConstantsEnum[] jobConstantsEnums = values();
	        for (JobConstantsEnum jobConstantsEnum : jobConstantsEnums) {
	            String name = jobConstantsEnum.getJobTypeName();
	            int type = jobConstantsEnum.getJobType();
	            jobTypeNameForIntValue.put(type, name);
	            jobTypeIntValueForName.put(name, type);
	        }
	    }
	    
	JobConstantsEnum(int jobType, String jobTypeName){
		this.jobType = jobType;
		this.jobTypeName = jobTypeName;
		}

	public void setJobTypeName(String jobTypeName) {
		this.jobTypeName = jobTypeName;
	}

	public void setJobType(int jobType) {
		this.jobType = jobType;
	}

	public String getJobTypeName() {
		return jobTypeName;
	}

	public int getJobType() {
		return jobType;
	}
	
	/**
	 * Returns the name-to-code map itself, not a copy.
	 */
	public static Map<String, Integer> toMap() {
        return jobTypeIntValueForName;
    }

    /**
     * Returns null for a code with no constant, following HashMap.get.
     */
    public static String getNameForIntValue(int status) {
        return jobTypeNameForIntValue.get(status);
    }

    public static Integer getIntForNameValue(String name) {
        return jobTypeIntValueForName.get(name);
    }
}
