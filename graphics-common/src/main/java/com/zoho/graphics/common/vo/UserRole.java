/*
 * Describes one user's role as a single power-of-two code plus a bit mask of permitted actions.
 * When the class loads, a static block builds two read-only lookup tables, one from name to code
 * and one from code to name; getRoleAsString reads the second. removeAction clears bits from the
 * mask.
 */
package com.zoho.graphics.common.vo;

import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class UserRole implements Cloneable {

	// /////// STATIC SIDE //////////////////
	private static void interchangeKeyValue(Map<String, Integer> h1, Map<Integer, String> h2) {

		Set<String> keySet = h1.keySet();
		Iterator<String> keys = keySet.iterator();
		while (keys.hasNext()) {
			String key = keys.next();
			Integer value = h1.get(key);
			h2.put(value, key);
		}
	}

	// ///////ENUMERATED TYPES AS BIT FIELDS //////////////
	public static final int OWNER = 1;
	/**
	 * Like OWNER above, each code is a distinct power of two from 1 to 65536, so codes can be ORed
	 * into a mask and tested with AND.
	 */
	public static final int SHARED_VIEW_ONLY_USER = 2;
	public static final int SHARED_VIEW_EDIT_USER = 4;
	public static final int SAME_ORG_USER = 8;
	public static final int ZOHO_USER = 16;
	public static final int UNAUTHENTICATED_USER = 32;
	public static final int REMOTE_API_USER = 64;
	public static final int CO_OWNER = 128;
	public static final int REMOTE_API_VIEW_USER = 256;
	public static final int THIRDPARTY_USER = 512;
	public static final int THIRDPARTY_VIEW_USER = 1024;
	public static final int RO_MODE_USER = 2048;
	public static final int VISITOR = 4096;
	public static final int GUEST_EDITOR = 8192;
	public static final int GUEST_VIEWER = 16384;
	public static final int BROADCAST_CLIENT = 32768;
	public static final int SHARED_VIEW_COMMENT_USER = 65536;

	public static Map<Integer, String> rolesTableItoS = null;
	public static Map<String, Integer> rolesTable = null;
	static {
		rolesTableItoS = new Hashtable<Integer, String>();
		rolesTable = new Hashtable<String, Integer>();
		Map<String, Integer> _rolesTable = new Hashtable<String, Integer>();
		_rolesTable.put("OWNER", new Integer(OWNER));
		_rolesTable.put("SHARED_VIEW_ONLY_USER", new Integer(SHARED_VIEW_ONLY_USER));
		_rolesTable.put("SHARED_VIEW_EDIT_USER", new Integer(SHARED_VIEW_EDIT_USER));
		_rolesTable.put("SAME_ORG_USER", new Integer(SAME_ORG_USER));
		_rolesTable.put("ZOHO_USER", new Integer(ZOHO_USER));
		_rolesTable.put("UNAUTHENTICATED_USER", new Integer(UNAUTHENTICATED_USER));
		_rolesTable.put("REMOTE_API_USER", new Integer(REMOTE_API_USER));
		_rolesTable.put("CO_OWNER", new Integer(CO_OWNER));
		_rolesTable.put("REMOTE_API_VIEW_USER", new Integer(REMOTE_API_VIEW_USER));
		_rolesTable.put("THIRDPARTY_USER", new Integer(THIRDPARTY_USER));
		_rolesTable.put("THIRDPARTY_VIEW_USER", new Integer(THIRDPARTY_VIEW_USER));
		_rolesTable.put("RO_MODE_USER", new Integer(RO_MODE_USER));
		_rolesTable.put("VISITOR", new Integer(VISITOR));
		_rolesTable.put("GUEST_EDITOR", new Integer(GUEST_EDITOR));
		_rolesTable.put("GUEST_VIEWER", new Integer(GUEST_VIEWER));
		_rolesTable.put("BROADCAST_CLIENT", new Integer(BROADCAST_CLIENT));
		_rolesTable.put("SHARED_VIEW_COMMENT_USER", new Integer(SHARED_VIEW_COMMENT_USER));
		// Wrapped so callers cannot add or remove roles; a put through rolesTable throws
		// UnsupportedOperationException. The inverse map is built from this wrapped map, so both
		// tables hold the same 17 pairs.
		rolesTable = Collections.unmodifiableMap(_rolesTable);
		Map<Integer, String> _rolesTableItoS = new Hashtable<Integer, String>();
		interchangeKeyValue(rolesTable, _rolesTableItoS);
		rolesTableItoS = Collections.unmodifiableMap(_rolesTableItoS);
	}

	public UserRole() {
		super();
	}

	public UserRole(int r) {
		super();
		this.role = r;
	}

	// ///// INSTANCE /////////

	private int role = -1;

	public void setRole(int role) {
		this.role = role;
	}

	public int getRole() {
		return this.role;
	}

	/**
	 * Returns null for the default role -1, or for any value that is not exactly one code, for
	 * example OWNER|CO_OWNER = 129.
	 */
	public String getRoleAsString() {
		return rolesTableItoS.get(new Integer(this.role));
	}

	/**
	 * -1 has every bit set, so a fresh instance carries all action bits until setPermittedActions
	 * replaces them.
	 */
	private int permittedActions = -1;

	public void setPermittedActions(int pa) {
		permittedActions = pa;
	}

	public int getPermittedActions() {
		return permittedActions;
	}

	/**
	 * Clears the action's bits only when the AND is positive. For example, mask 13 (1101) with
	 * action 4 gives 4, so the mask becomes 9, while action 2 gives 0 and leaves the mask at 13.
	 * Removing 4 from the default -1 yields -5.
	 */
	public void removeAction(int action) {
		int permittedBits = permittedActions & action;
		if (permittedBits > 0) {
			permittedActions &= ~action;
		}
	}

}
