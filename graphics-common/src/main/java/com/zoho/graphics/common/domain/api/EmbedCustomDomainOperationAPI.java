package com.zoho.graphics.common.domain.api;

import com.zoho.graphics.common.domain.vo.DomainVO;
import com.zoho.graphics.common.vo.UserInfo;

import java.util.List;
import java.util.Map;

/**
 * Custom domain operations, obtained through EmbedCustomDomainAPIFactory by bean lookup. Every
 * method takes a dbSpace selecting the service-specific DBSpace. Bulk changes take ids as strings,
 * but a single lookup takes a Long.
 */
public interface EmbedCustomDomainOperationAPI {

	/**
	 * 
	 * @param userInfo contains required information of user.
	 * @param dbSpace contains the service specific DBSpace details.
	 * @param domainVO contains the whitelisted domain value object.
	 * @return domain information ID.
	 * @throws Exception
	 */
	Long addDomain(UserInfo userInfo, String dbSpace, DomainVO domainVO) throws Exception;

	/**
	 * 
	 * @param userInfo contains required information of user.
	 * @param domainIds domain info ids.
	 * @param domainVO contains the domain value object.
	 * @param dbSpace  contains the service specific DBSpace details.
	 * @throws Exception
	 */
	void deleteDomains(UserInfo userInfo, String[] domainIds, DomainVO domainVO, String dbSpace) throws Exception;

	/**
	 * 
	 * @param userInfo  contains required information of user.
	 * @param domainVO contains the domain value object.
	 * @param domainIds  domain info ids.
	 * @param dbSpace  contains the service specific DBSpace details.
	 * @throws Exception
	 */
	void rejectDomains(UserInfo userInfo, DomainVO domainVO, String[] domainIds, String dbSpace) throws Exception;

	/**
	 * 
	 * @param domainId The domain info ID.
	 * @param dbSpace The dbSpace of the requested service.
	 * @return Map which contains the Domain information(If requested domain not present it returns empty map only).
	 */
	Map<String, Object> getDomainInfo(Long domainId, String dbSpace);

	/**
	 * 
	 * @param userInfo  contains required information of user.
	 * @param domainVO contains the domain value object.
	 * @param dbSpace DBSpace 
	 * @return List of maps with domain information.
	 * @throws Exception
	 */
	List<Map<String, Object>> getApprovedDomainInfos(UserInfo userInfo, DomainVO domainVO, String dbSpace) throws Exception;
	
	/**
	 * 
	 * @param userInfo  contains required information of user.
	 * @param domainVO contains the domain value object.
	 * @param dbSpace DBSpace 
	 * @return List of maps which contains pending domain information.
	 * @throws Exception
	 */
	List<Map<String, Object>> getPendingDomainInfos(UserInfo userInfo, DomainVO domainVO, String dbSpace) throws Exception;

	/**
	 * 
	 * @param userInfo contains required information of user.
	 * @param domainVO contains the domain value object.
	 * @param dbSpace dbSpace of the requested service.
	 * @return Rejected domain infos.
	 */
	List<Map<String, Object>> getRejectedDomainInfos(UserInfo userInfo, DomainVO domainVO, String dbSpace) throws Exception;

	/**
	 * 
	 * @param userInfo  contains required information of user.
	 * @param domainVO contains the domain value object.
	 * @param domainIds  domain info ids.
	 * @param dbSpace  contains the service specific DBSpace details.
	 * @throws Exception
	 */
	void approveDomains(UserInfo userInfo, DomainVO domainVO, String[] domainIds, String dbSpace) throws Exception;

	
	/**
	 * Returns a count of domains for the user and domainVO in the given dbSpace. Which states are
	 * counted is left to the implementation.
	 */
	int getDomainsCount(UserInfo userInfo, DomainVO domainVO, String dbSpace) throws Exception;

}
