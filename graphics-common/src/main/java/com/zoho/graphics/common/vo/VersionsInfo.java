/*
 * Raw HashMap subclass that adds no members, so keys and values are untyped.
 */
package com.zoho.graphics.common.vo;

import java.util.HashMap;

public class VersionsInfo extends HashMap{

		}
