/*
 * Returns an access token for a refresh token, reusing the value RedisUtil holds under that
 * refresh token. Otherwise it exchanges the refresh token at the accounts domain's token endpoint
 * and stores the new token for 3600.
 */
package com.zoho.graphics.common.util;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class OAuthUtil {
	
	public static Logger logger = Logger.getLogger(OAuthUtil.class.getName());
	
	public static String generateAccessToken(String clientId, String clientSecret, String refreshToken, String accountsDomain) throws Exception
	{
		String accessToken = RedisUtil.readString(refreshToken);
		if(accessToken == null)
		{
			String url = "https://"+accountsDomain+"/oauth/v2/token";
			String params = "client_secret="+clientSecret+"&client_id="+clientId+"&grant_type=refresh_token&refresh_token="+refreshToken;
			String response = NetworkUtils.executePost(url, params, null, null);
			JSONObject object = new JSONObject(response);
			// getString throws when the reply lacks access_token, so a failed exchange caches
			// nothing.
			accessToken = object.getString("access_token");
			logger.log(Level.INFO, " AccessToken generated success fully ... ");
			RedisUtil.writeString(refreshToken, accessToken, 3600);
		}
		return accessToken;
	}
}
