package com.zoho.graphics.common.vo;

/**
 * A product resource whose library user UserUtil.getLibraryUserInfo finds; the product's UserUtil
 * reads its own details from it. The library itself reads no member.
 */
public class ShowResourceInfo {
}
