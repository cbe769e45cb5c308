/*
 * Implements the custom embed domain lifecycle for an organisation: adding, approving, rejecting,
 * deleting, listing and counting domain records. Every mutating or listing method first calls
 * getPermission, which asks GraphicsIAMUtil for the caller's role in the DomainVO's org. It then
 * branches on the ADMIN, MODERATOR, MEMBER and NON_ORG_USER flags before handing storage to
 * EmbedCustomDomainDBOperationUtil. Several methods write the target state or requester onto the
 * caller's DomainVO, which then serves as the query filter, so the call changes the VO.
 * getDomainInfo and getDomainsCount skip the role check.
 */
package com.zoho.graphics.common.domain.api.internal;

import com.zoho.components.server.util.IOUtil;
import com.zoho.conf.Configuration;
import com.zoho.graphics.common.domain.DomainState;
import com.zoho.graphics.common.domain.api.EmbedCustomDomainOperationAPI;
import com.zoho.graphics.common.domain.util.EmbedCustomDomainDBOperationUtil;
import com.zoho.graphics.common.domain.vo.DomainVO;
import com.zoho.graphics.common.exception.ErrorCode;
import com.zoho.graphics.common.exception.GraphicsSecurityException;
import com.zoho.graphics.common.util.GraphicsIAMUtil;
import com.zoho.graphics.common.vo.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class EmbedCustomDomainOperationAPIImpl implements EmbedCustomDomainOperationAPI {

	private final Logger logger = Logger.getLogger(EmbedCustomDomainOperationAPI.class.getName());
	@Override
	public Long addDomain(UserInfo userInfo, String dbSpace, DomainVO domainVO) throws Exception {
		// A non-numeric creator id fails inside getPermission and leaves every flag false, so the
		// method returns null without writing anything.
		Map<String, Boolean> permissions = getPermission(domainVO, userInfo.getCreatorId());
		DomainState domainState = null;
		if(permissions.get("NON_ORG_USER")) {
			throw new GraphicsSecurityException(ErrorCode.NON_ORG_USER);
		}
		
		// Admins and moderators skip review: the domain is stored APPROVED, with the caller
		// recorded as both approver and requester.
		if(permissions.get("ADMIN") || permissions.get("MODERATOR")) { // APPROVED
			domainState = DomainState.APPROVED;
			Long userId = Long.parseLong(userInfo.getCreatorId());
			domainVO.setApprovedBy(userId);
			domainVO.setRequestedBy(userId);
		} else if(permissions.get("MEMBER")) { // PENDING
			domainState = DomainState.PENDING;
			domainVO.setRequestedBy(Long.parseLong(userInfo.getCreatorId()));
		} 
		
		// A null state means the role was none of the three known ones or the lookup failed; in
		// that case nothing is written and null is returned.
		if(domainState != null) {
			// The limit counts only APPROVED and UNTRUSTED rows and applies to members too. With
			// MAX_ALLOWED_ORG_DOMAIN_LIMIT 5 and 4 approved plus 1 untrusted, the count is 5, 5 >=
			// 5 holds, and even a pending request is refused. Pending and rejected rows never
			// count.
			int domainsCount = EmbedCustomDomainDBOperationUtil.getDomainsCount(domainVO, dbSpace, new Integer[] {DomainState.APPROVED.getStateType(), DomainState.UNTRUSTED.getStateType()});
			if(domainsCount >= Integer.parseInt(Configuration.getString("MAX_ALLOWED_ORG_DOMAIN_LIMIT"))) {
				throw new GraphicsSecurityException(ErrorCode.MAXIMUM_DOMAIN_LIMIT_REACHED);
			}
			// The state must be set before the insert, because the log line below reads it back
			// from the VO.
			domainVO.setDomainState(domainState);
			Long domainId = EmbedCustomDomainDBOperationUtil.addDomain(domainVO, dbSpace);
			logger.log(Level.INFO," Domain added : domainID : {0}, orgId : {1}, state : {2}, lastAuthor : {3}, dbSpace : {4}", 
					new String[] {String.valueOf(domainId), String.valueOf(domainVO.getZsoid()), String.valueOf(domainVO.getDomainState().getStateType()), String.valueOf(domainVO.getRequestedBy()), dbSpace});
			return domainId;
		}
		return null;
	}
	
	/**
	 * Every key is seeded false so callers can unbox the get() results directly; a missing key
	 * would return null and throw on unboxing.
	 */
	private Map<String, Boolean> getPermission(DomainVO domainVO, String userId) {
		Map<String, Boolean> permissions = new HashMap<>();
		permissions.put("ADMIN", false);
		permissions.put("MEMBER", false);
		permissions.put("NON_ORG_USER", false);
		permissions.put("MODERATOR", false);
		Long zsoid = domainVO.getZsoid();
		try {
			String memberRole = GraphicsIAMUtil.getServiceOrgMemberRole(domainVO.getServiceOrgType(), zsoid, Long.valueOf(userId));
			if(memberRole != null) {
				// The role string becomes the key exactly as returned. Callers read only ADMIN,
				// MEMBER and MODERATOR, so any other role leaves all three false.
				permissions.put(memberRole, true);
			} else {
				permissions.put("NON_ORG_USER", true);
			}
			
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception while getting permissions, zsoid : {0}, zuid : {1}", new String[] {String.valueOf(zsoid), String.valueOf(userId)});
		}
		logger.log(Level.FINE, " permissions : {0}, domainInfo : {1}", new String[] {String.valueOf(permissions), domainVO.toString()});
		return permissions;
	}

	@Override
	public void deleteDomains(UserInfo userInfo, String[] domainIds, DomainVO domainVO, String dbSpace)
			throws Exception {
		Map<String, Boolean> permissions = getPermission(domainVO, userInfo.getCreatorId());
		if(permissions.get("NON_ORG_USER")) {
			throw new GraphicsSecurityException(ErrorCode.NON_ORG_USER);
		}
		if(permissions.get("MEMBER")) {
			throw new GraphicsSecurityException(ErrorCode.INVALID_USER_ACTION);
		}
		
		// Only admins and moderators reach the delete; an unrecognised role falls through with no
		// error.
		if(permissions.get("ADMIN") || permissions.get("MODERATOR")) {
			EmbedCustomDomainDBOperationUtil.deleteDomainInfo(domainVO, domainIds, dbSpace);
		}
	}

	@Override
	public void rejectDomains(UserInfo userInfo, DomainVO domainVO, String[] domainIds, String dbSpace)
			throws Exception {
		Map<String, Boolean> permissions = getPermission(domainVO, userInfo.getCreatorId());
		if(permissions.get("NON_ORG_USER")) {
			throw new GraphicsSecurityException(ErrorCode.NON_ORG_USER);
		}
		if(permissions.get("MEMBER")) {
			throw new GraphicsSecurityException(ErrorCode.INVALID_USER_ACTION);
		}
		
		if(permissions.get("ADMIN") || permissions.get("MODERATOR")) {
			// The rejecter id comes from the VO, not from userInfo, so the caller must set
			// rejectedBy beforehand.
			DomainState domainState = DomainState.REJECTED;
			Map<String, Object> values = new HashMap<>();
			values.put("STATE", domainState.getStateType());
			values.put("REJECTED_BY", domainVO.getRejectedBy());
			values.put("ZSOID", domainVO.getZsoid());
			EmbedCustomDomainDBOperationUtil.updateDomainInfo(null, domainIds, values, dbSpace);
		}
	}

	@Override
	public Map<String, Object> getDomainInfo(Long domainId, String dbSpace) {
		try {
			// There is no role check here. An id with no row yields an empty list, get(0) throws,
			// and the catch turns that into an empty map.
			return EmbedCustomDomainDBOperationUtil.getDomainInfo(new Long[] {domainId}, dbSpace).get(0);
		} catch (Exception e) {
			logger.log(Level.SEVERE, " Exception while getting  domain Info : {0}", new String[] {IOUtil.getExceptionAsString(e)});
		}
		return new HashMap<String, Object>();
	}
	
	@Override
	public List<Map<String, Object>> getApprovedDomainInfos(UserInfo userInfo, DomainVO domainVO, String dbSpace) throws Exception {
		Map<String, Boolean> permissions = getPermission(domainVO, userInfo.getCreatorId());
		if(permissions.get("NON_ORG_USER")) {
			throw new GraphicsSecurityException(ErrorCode.NON_ORG_USER);
		}
		// All three known roles see the same org-wide approved list; writing APPROVED onto the VO
		// makes it the filter.
		if(permissions.get("ADMIN") || permissions.get("MEMBER") || permissions.get("MODERATOR")) {
			domainVO.setDomainState(DomainState.APPROVED);
			return EmbedCustomDomainDBOperationUtil.getDomainInfos(null, domainVO, dbSpace);
		}

		return new ArrayList<>();
	}

	@Override
	public List<Map<String, Object>> getPendingDomainInfos(UserInfo userInfo, DomainVO domainVO, String dbSpace) throws Exception {
		Map<String, Boolean> permissions = getPermission(domainVO, userInfo.getCreatorId());
		if(permissions.get("NON_ORG_USER")) {
			throw new GraphicsSecurityException(ErrorCode.NON_ORG_USER);
		}
		if(permissions.get("ADMIN") || permissions.get("MODERATOR")) {
			domainVO.setDomainState(DomainState.PENDING);
			return EmbedCustomDomainDBOperationUtil.getDomainInfos(null, domainVO, dbSpace);
		}
		if(permissions.get("MEMBER")) {
			// Members are limited to their own requests by putting their id in requestedBy on the
			// filter VO.
			domainVO.setDomainState(DomainState.PENDING);
			domainVO.setRequestedBy(Long.parseLong(userInfo.getCreatorId()));
			return EmbedCustomDomainDBOperationUtil.getDomainInfos(null, domainVO, dbSpace);
		}
		return new ArrayList<>();
	}

	@Override
	public List<Map<String, Object>> getRejectedDomainInfos(UserInfo userInfo, DomainVO domainVO, String dbSpace) throws Exception {
		Map<String, Boolean> permissions = getPermission(domainVO, userInfo.getCreatorId());
		if(permissions.get("NON_ORG_USER")) {
			throw new GraphicsSecurityException(ErrorCode.NON_ORG_USER);
		}
		if(permissions.get("ADMIN") || permissions.get("MODERATOR")) {
			domainVO.setDomainState(DomainState.REJECTED);
			return EmbedCustomDomainDBOperationUtil.getDomainInfos(null, domainVO, dbSpace);
		}
		// As with pending, a member sees only the rejected requests they raised.
		if(permissions.get("MEMBER")) {
			domainVO.setRequestedBy(Long.parseLong(userInfo.getCreatorId()));
			domainVO.setDomainState(DomainState.REJECTED);
			return EmbedCustomDomainDBOperationUtil.getDomainInfos(null, domainVO, dbSpace);
		}
		return new ArrayList<>();
	}

	@Override
	public void approveDomains(UserInfo userInfo, DomainVO domainVO, String[] domainIds, String dbSpace)
			throws Exception {
		Map<String, Boolean> permissions = getPermission(domainVO, userInfo.getCreatorId());
		if(permissions.get("NON_ORG_USER")) {
			throw new GraphicsSecurityException(ErrorCode.NON_ORG_USER);
		}
		if(permissions.get("MEMBER")) {
			throw new GraphicsSecurityException(ErrorCode.INVALID_USER_ACTION);
		}
		
		// The approver id comes from domainVO.getApprovedBy(), which the caller must set; unlike
		// addDomain, this method does not take it from userInfo.
		if(permissions.get("ADMIN") || permissions.get("MODERATOR")) {
			DomainState domainState = DomainState.APPROVED;
			Map<String, Object> values = new HashMap<>();
			values.put("STATE", domainState.getStateType());
			values.put("APPROVED_BY", domainVO.getApprovedBy());
			values.put("ZSOID", domainVO.getZsoid());
			EmbedCustomDomainDBOperationUtil.updateDomainInfo(null, domainIds, values, dbSpace);
		}
	}

	@Override
	public int getDomainsCount(UserInfo userInfo, DomainVO domainVO, String dbSpace) throws Exception {
		// There is no permission check; this counts the same APPROVED and UNTRUSTED states that
		// addDomain compares against the org limit.
		Integer[] states = new Integer[]{DomainState.APPROVED.getStateType(), DomainState.UNTRUSTED.getStateType()};
		return EmbedCustomDomainDBOperationUtil.getDomainsCount(domainVO, dbSpace, states);
	}
}
