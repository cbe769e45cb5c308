/*
 * Carries one domain record between callers and the OrgDomains helpers: name, org ID, state,
 * description, requester, approver and rejector IDs, and a service org type. The query builders
 * treat a null field as no filter, and toJson leaves null fields out.
 */
package com.zoho.graphics.common.domain.vo;

import com.zoho.graphics.common.domain.DomainState;

import org.json.JSONObject;

public class DomainVO {
	private String domainname=null;
	private Long zsoid=null;
	private DomainState domainState=null;
	private String description = null;
	private Long requestedBy=null;
	private Long approvedBy=null;
	private Long rejectedBy=null;
	private int serviceOrgType = -1 ;
	/**
	 * Stores every argument as given, nulls included. The -1 default of serviceOrgType is always
	 * replaced by the argument.
	 */
	public DomainVO(final String domainname,final Long zsoid,final DomainState domainState,final String description,final Long requestedBy,final Long approvedBy,final Long rejectedBy,final int serviceOrgType) {
		
		this.domainname=domainname;
		this.zsoid=zsoid;
		this.domainState=domainState;
		this.description = description;
		this.requestedBy=requestedBy;
		this.approvedBy=approvedBy;
		this.rejectedBy=rejectedBy;
		this.serviceOrgType = serviceOrgType ;
	}

	public String getDomainname() {
		return domainname;
	}
	public void setDomainname(String domainname) {
		this.domainname = domainname;
	}
	public Long getZsoid() {
		return zsoid;
	}
	public void setZsoid(Long zsoid) {
		this.zsoid = zsoid;
	}
	public DomainState getDomainState() {
		return domainState;
	}
	public void setDomainState(DomainState domainState) {
		this.domainState = domainState;
	}

	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public Long getRequestedBy() {
		return requestedBy;
	}
	public void setRequestedBy(Long requestedBy) {
		this.requestedBy = requestedBy;
	}
	public Long getRejectedBy() {
		return rejectedBy;
	}
	public void setRejectedBy(Long rejectedBy) {
		this.rejectedBy = rejectedBy;
	}

	public Long getApprovedBy() {
		return approvedBy;
	}
	public void setApprovedBy(Long approvedBy) {
		this.approvedBy = approvedBy;
	}

	/**
	 * Writes only the non-null fields. The name goes under the key DOMAIN rather than the table's
	 * DOMAIN_NAME, the state is written as its state type rather than the enum, and serviceOrgType
	 * is never included.
	 */
	public JSONObject toJson() {
		JSONObject domainInfo = new JSONObject();

		if(domainname != null) {
			domainInfo.put("DOMAIN" , getDomainname());
		}
		if(zsoid != null) {
			domainInfo.put("ZSOID" , getZsoid());
		}
		if(requestedBy != null) {
			domainInfo.put("REQUESTED_BY" , getRequestedBy());
		}
		if(rejectedBy != null) {
			domainInfo.put("REJECTED_BY" , getRejectedBy());
		}
		if(approvedBy != null) {
			domainInfo.put("APPROVED_BY" , getApprovedBy()); 
		}
		if(domainState != null) {
			domainInfo.put("STATE" , getDomainState().getStateType());
		}
		if(description != null) {
			domainInfo.put("DESCRIPTION" , getDescription());
		}
		return domainInfo;
	}

	/**
	 * Delegates to toJson, so a field that is null does not appear in the text.
	 */
	@Override
	public String toString() {
		return toJson().toString();
	}

	public int getServiceOrgType() {
		return serviceOrgType;
	}

	public void setServiceOrgType(int serviceOrgType) {
		this.serviceOrgType = serviceOrgType;
	}

}
