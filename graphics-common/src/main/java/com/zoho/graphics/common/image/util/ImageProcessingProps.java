/*
 * Supplies the domain that resize requests are posted to, over https.
 */
package com.zoho.graphics.common.image.util;

public interface ImageProcessingProps {

	public String getImageProcessingDomain() throws Exception;
}
