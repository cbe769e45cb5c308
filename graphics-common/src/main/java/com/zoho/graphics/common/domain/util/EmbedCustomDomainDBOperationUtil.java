/*
 * Reads and writes rows of the OrgDomains table in a caller-chosen DB space, keyed by the
 * generated DOMAIN_ID and filtered by org (ZSOID), domain name, requester, approver, rejector and
 * state. Each query method starts from an optional IN list of domain IDs and passes it through
 * getDomainInfoAndCriteria, which adds one EQUAL condition for each non-null field with AND.
 * Inserts and deletes go through the Persistence bean looked up for the DB space, while reads,
 * updates and counts go through QueryUtil.
 */
package com.zoho.graphics.common.domain.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.zoho.graphics.common.db.util.QueryUtil;
import com.zoho.graphics.common.domain.DomainState;
import com.zoho.graphics.common.domain.vo.DomainVO;
import com.zoho.graphics.common.exception.ErrorCode;
import com.zoho.graphics.common.exception.GraphicsSecurityException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EmbedCustomDomainDBOperationUtil {
	private static final String ORGDOMAINS_TABLE_NAME = "OrgDomains";
	private static final String DOMAIN_ID = "DOMAIN_ID";

	/**
	 * Inserts one row built from the VO and returns its DOMAIN_ID, throwing DOMAIN_ALREADY_EXISTS
	 * when a row with the same DOMAIN_NAME and ZSOID is already present.
	 */
	public static Long addDomain(DomainVO domainVO, String dbSpace) throws Exception {
		if(doesDomainExists(domainVO, dbSpace)){
			throw new GraphicsSecurityException(ErrorCode.DOMAIN_ALREADY_EXISTS);
		}
		Row domainRow = new Row(ORGDOMAINS_TABLE_NAME);
		// The VO's domain state must not be null here, because its state type is read without a
		// check.
		domainRow.set("STATE", domainVO.getDomainState().getStateType());
		// The three reviewer columns are set only when present, so absent ones are left unset in
		// the row.
		if(domainVO.getRequestedBy()!=null) {
			domainRow.set("REQUESTED_BY", domainVO.getRequestedBy());
		}
		if(domainVO.getApprovedBy()!=null) {
			domainRow.set("APPROVED_BY", domainVO.getApprovedBy());
		}
		if(domainVO.getRejectedBy()!=null) {
			domainRow.set("REJECTED_BY", domainVO.getRejectedBy());
		}
		domainRow.set("ZSOID", domainVO.getZsoid());
		domainRow.set("DOMAIN_NAME", domainVO.getDomainname());
		domainRow.set("DESCRIPTION", domainVO.getDescription());
		Persistence persistence = (Persistence) BeanUtil.lookup("Persistence", dbSpace);
		DataObject dataObject = persistence.constructDataObject();
		dataObject.addRow(domainRow);
		persistence.add(dataObject);
		// The ID is not set by this method; it is read back from the row after persistence.add, so
		// it is whatever the add stored there.
		return (Long) domainRow.get(DOMAIN_ID);
	}

	private static boolean doesDomainExists(DomainVO domainVO, String dbSpace) throws Exception {
		// Only name and org are matched, so a row with the same name in any state, rejected
		// included, still counts as existing.
		Criteria criteria = getDomainInfoAndCriteria(domainVO.getDomainname(), domainVO.getZsoid(), null, null, null, null, null);
		Row existingRow = QueryUtil.getRow(ORGDOMAINS_TABLE_NAME, criteria, dbSpace);
		if (existingRow != null) {
			return true;
		}
		return false;
	}

	/**
	 * Returns each row whose DOMAIN_ID is in the array as a map from column name to value.
	 */
	public static List<Map<String, Object>> getDomainInfo(Long[] domainIds, String dbSpace) throws Exception {
		Criteria criteria = new Criteria(Column.getColumn(ORGDOMAINS_TABLE_NAME, DOMAIN_ID), domainIds, QueryConstants.IN);
		return (List<Map<String, Object>>) QueryUtil.getRowsAsListOfMaps(ORGDOMAINS_TABLE_NAME, criteria, dbSpace);
	}

	/**
	 * Writes the optionalsMap columns into rows whose IDs are in domainIds, narrowed further by
	 * the VO's org, reviewers and state; the domain name is not used as a filter. A null domainIds
	 * array updates nothing, and any ID string that is not a valid long makes convertToLong throw
	 * NumberFormatException.
	 */
	public static void updateDomainInfo(DomainVO domainVO, String[] domainIds, Map<String, Object> optionalsMap, String dbSpace) throws Exception {
		if (domainIds != null) {
			Criteria criteria = new Criteria(Column.getColumn(ORGDOMAINS_TABLE_NAME, DOMAIN_ID), convertToLong(domainIds), QueryConstants.IN);
			criteria = (domainVO != null) ? getDomainInfoAndCriteria(null, domainVO.getZsoid(), domainVO.getRequestedBy(), domainVO.getApprovedBy(), domainVO.getRejectedBy(), domainVO.getDomainState(), criteria) : criteria;
			if (criteria != null) {
				QueryUtil.update(ORGDOMAINS_TABLE_NAME, criteria, optionalsMap, dbSpace);
			}
		}

	}

	/**
	 * Deletes rows whose IDs are in domainIds; when a VO is given, only its org narrows the match.
	 * A null array deletes nothing.
	 */
	public static void deleteDomainInfo(DomainVO domainVO, String[] domainIds, String dbSpace) throws Exception {
		if (domainIds != null) {
			Criteria criteria = new Criteria(Column.getColumn(ORGDOMAINS_TABLE_NAME, DOMAIN_ID), convertToLong(domainIds), QueryConstants.IN);
			criteria = (domainVO != null) ? getDomainInfoAndCriteria(null, domainVO.getZsoid(), null, null, null, null, criteria) : criteria;
			if (criteria != null) {
				Persistence persistence = (Persistence) BeanUtil.lookup("Persistence", dbSpace);
				persistence.delete(criteria);
			}
		}
	}

	/**
	 * Adds an EQUAL condition with AND for each non-null argument and returns the combined
	 * Criteria, or the base unchanged when every field is null. Example: zsoid 7, domain "a.com"
	 * and a base of DOMAIN_ID IN (1, 2) give a filter that matches only ID 1 or 2 with ZSOID 7 and
	 * DOMAIN_NAME a.com.
	 */
	public static Criteria getDomainInfoAndCriteria(String domain, Long zsoid, Long requestedBy, Long approvedBy, Long rejectedBy, DomainState domainState, Criteria orgDomains_criteria) {
		if (zsoid != null) {
			Criteria orgid_criteria = new Criteria(Column.getColumn(ORGDOMAINS_TABLE_NAME, "ZSOID"), zsoid, QueryConstants.EQUAL);
			orgDomains_criteria = orgid_criteria.and(orgDomains_criteria);
		}
		if (domain != null) {
			Criteria domain_criteria = new Criteria(Column.getColumn(ORGDOMAINS_TABLE_NAME, "DOMAIN_NAME"), domain, QueryConstants.EQUAL);
			orgDomains_criteria = domain_criteria.and(orgDomains_criteria);
		}
		if (requestedBy != null) {
			Criteria requestedBy_criteria = new Criteria(Column.getColumn(ORGDOMAINS_TABLE_NAME, "REQUESTED_BY"), requestedBy, QueryConstants.EQUAL);
			orgDomains_criteria = requestedBy_criteria.and(orgDomains_criteria);
		}
		if (approvedBy != null) {
			Criteria approvedBy_criteria = new Criteria(Column.getColumn(ORGDOMAINS_TABLE_NAME, "APPROVED_BY"), approvedBy, QueryConstants.EQUAL);
			orgDomains_criteria = approvedBy_criteria.and(orgDomains_criteria);
		}

		if (rejectedBy != null) {
			Criteria rejectedBy_criteria = new Criteria(Column.getColumn(ORGDOMAINS_TABLE_NAME, "REJECTED_BY"), rejectedBy, QueryConstants.EQUAL);
			orgDomains_criteria = rejectedBy_criteria.and(orgDomains_criteria);
		}
		if (domainState != null) {
			Criteria state_criteria = new Criteria(Column.getColumn(ORGDOMAINS_TABLE_NAME, "STATE"), domainState.getStateType(), QueryConstants.EQUAL);
			orgDomains_criteria = state_criteria.and(orgDomains_criteria);
		}
		return orgDomains_criteria;
	}

	/**
	 * Either filter may be absent. With neither IDs nor a VO there is no criteria, and an empty
	 * list is returned instead of reading the whole table.
	 */
	public static List<Map<String, Object>> getDomainInfos(Long[] domainIds, DomainVO domainVO, String dbSpace) throws Exception {
		Criteria criteria = (domainIds != null) ? new Criteria(Column.getColumn(ORGDOMAINS_TABLE_NAME, DOMAIN_ID), domainIds, QueryConstants.IN) : null;
		criteria = (domainVO != null) ? getDomainInfoAndCriteria(domainVO.getDomainname(), domainVO.getZsoid(), domainVO.getRequestedBy(), domainVO.getApprovedBy(), domainVO.getRejectedBy(), domainVO.getDomainState(), criteria) : criteria;
		List<Map<String, Object>> rowsAsListOfMaps = null;
		if (criteria != null) {
			rowsAsListOfMaps = (List<Map<String, Object>>) QueryUtil.getRowsAsListOfMaps(ORGDOMAINS_TABLE_NAME, criteria, dbSpace);
		}
		// A null result from QueryUtil also becomes an empty list, so callers never receive null.
		if (rowsAsListOfMaps != null) {
			return rowsAsListOfMaps;
		}
		return new ArrayList<>();
	}

	/**
	 * Counts the rows of the VO's org whose STATE is one of the given values. It returns -1 when
	 * domainVO is null, so callers must tell that apart from a real count of zero.
	 */
	public static int getDomainsCount(DomainVO domainVO, String dbSpace, Integer[] domainState) throws Exception {
		Criteria criteria = null;
		if (domainVO != null) {
			criteria = new Criteria(Column.getColumn(ORGDOMAINS_TABLE_NAME, "ZSOID"), domainVO.getZsoid(), QueryConstants.EQUAL);
			criteria = criteria.and(new Criteria(Column.getColumn(ORGDOMAINS_TABLE_NAME, "STATE"), domainState, QueryConstants.IN));
		}
		if (criteria != null) {
			return QueryUtil.getCount(ORGDOMAINS_TABLE_NAME, criteria, dbSpace);
		}
		return -1;
	}

	/**
	 * Parses each string with Long.parseLong and keeps the order. An empty array gives an empty
	 * array.
	 */
	private static Long[] convertToLong(String[] list) {
		Long[] longlist = new Long[list.length];
		for (int i = 0; i < list.length; i++) {
			longlist[i] = Long.parseLong(list[i]);
		}

		return longlist;
	}

}
