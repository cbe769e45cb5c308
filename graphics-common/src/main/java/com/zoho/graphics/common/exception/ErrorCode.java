/*
 * Integer error code constants, grouped by comments into blocks by area. ErrorMessages uses them
 * as keys into the maps it builds from XML error files, to get a code's message and HTTP status.
 * Values are not in ascending order within blocks, and some blocks place codes inside another
 * block's range. Search the whole class for a value before assigning a new code rather than taking
 * the next number in a block. GENERAL_FAILURE (3500) is the fallback ErrorMessages returns for
 * unknown strings and codes.
 */
package com.zoho.graphics.common.exception;

/**
* ErrorCode
**/

public class  ErrorCode 
{
	/**
	* GRAPHICS SERVER 3500 to 3600
	**/
	
	public static final int GENERAL_FAILURE=3500;
	public static final int IO_OPERATION_FAILED=3501;
	public static final int DB_OPERATION_FAILED=3502;

	
	
	/**
	* COMMON COMPONENT
	**/
	
	public static final int NOT_AUTHENTICATED=3400;
	/**
	 * Authentication and request-gate codes use 3400 to 3413; HTTPS_ONLY_URL (3406) is declared
	 * before REMOTE_IP_LOCKED (3405), so declaration order does not follow value order.
	 */
	public static final int UNAUTHORISED=3401;
	public static final int UNSUPPORTED_OPERATION=3402;
	public static final int POST_ONLY_URL=3403;
	public static final int INVALID_OAUTHTOKEN=3404;
	public static final int HTTPS_ONLY_URL=3406;
	public static final int REMOTE_IP_LOCKED =3405;
	public static final int INVALID_TICKET =3407;
	public static final int INVALID_TICKET_SALT =3408;
	public static final int INVALID_TIME_SALT =3409;
	public static final int INVALID_BROADCAST_USER =3410;
	public static final int INVALID_SHOWTIME_CLIENT =3411;
	public static final int ACCOUNT_NOT_CONFIRMED =3412;
	public static final int ORG_USER_ONBOARDING_FAILURE = 3413;

	/**
	 * Access checks by IP and the antivirus host use 3200 to 3202.
	 */
	public static final int INTERNAL_IP_ACCESS_ONLY =3200;
	public static final int TRUSTED_IP_ACCESS_ONLY =3201;
	public static final int ANTI_VIRUS_HOST_UNREACHABLE =3202;

	/**
	 * Input validation codes run from 3830 to 3850, and NO_SUCH_PRESENTATION takes 3851, so this
	 * block cannot grow upward without meeting the presentation codes.
	 */
	public static final int LESS_THAN_MIN_OCCURANCE=3830;
	public static final int MISSING_PARAMETER = 3831;
	public static final int PATTERN_NOT_MATCHED = 3832;
	public static final int DATATYPE_NOT_MATCHED = 3833;
	public static final int EXTRA_PARAM_FOUND = 3834;
	public static final int FILE_SIZE_MORE_THAN_ALLOWED_SIZE = 3835;
	public static final int HIP_REQUIRED = 3836;
	public static final int INVALID_CSRF_TOKEN = 3837;
	public static final int UNABLE_TO_DECRYPT = 3838;
	public static final int INVALID_FILE_NAME = 3839;
	public static final int LESS_THAN_MIN_LENGTH = 3840;
	public static final int MISSING_INPUT_VALIDATION = 3841;
	public static final int MORE_THAN_MAX_LENGTH = 3842;
	public static final int MORE_THAN_MAX_OCCURANCE = 3843;
	public static final int INVALID_FILE_EXTENSION = 3844;
	public static final int UNMATCHED_FILE_CONTENT_TYPE = 3845;
	public static final int URL_ACTION_PARAM_MISSING = 3846;
	public static final int VIRUS_DETECTED = 3847;
	public static final int XSS_DETECTED = 3848;
	public static final int PATTERN_NOT_MATCHED_RANGE = 3849;
	public static final int UNABLE_TO_PARSE_DATA_TYPE = 3850;

	/**
	* COMMON GRAPHICS COMPONENT
	**/

	public static final int UNABLE_TO_IMPORT =3802;
	/**
	 * These values fall inside other blocks: 3802 and 3805 among the import/export failures below,
	 * 3926 among the presentation codes.
	 */
	public static final int UNABLE_TO_EXPORT =3805;
	public static final int FILE_NOT_FOUND =3926;

	/** 
	* PRESENTATION SERVICE FROM 3700 to 4000 - Not sorted yet 
	**/

	public static final int EMAIL_NOT_VALID =3900;
	public static final int INVALID_IMPORT_URL =3901;

	/**
	 * Presentation state codes span 3851 to 3871 with gaps; PRESENTATION_NOT_YET_VERIFIED (3863)
	 * is declared between 3854 and 3856.
	 */
	public static final int NO_SUCH_PRESENTATION =3851;
	public static final int PRESENTATION_TRASHED =3852;
	public static final int PRESENTATION_NOT_YET_APPROVED=3853;
	public static final int PRESENTATION_ALREADY_VERIFIED=3854;
	public static final int PRESENTATION_NOT_YET_VERIFIED=3863;
	public static final int PRESENTATION_NOT_TRASHED=3856;
	public static final int PRESENTATION_ALREADY_PUBLISHED=3857;
	public static final int PRESENTATION_NOT_PUBLISHED=3858;
	public static final int NO_SUCH_SHARED_PRESENTATION=3859;
	public static final int PRESENTATION_NOT_SHARED=3860;
	public static final int PRESENTATION_NOT_REMOTE=3861;
	public static final int PRESENTATION_ALREADY_REMOTE=3862;
	public static final int PRESENTATION_ALREADY_SCHEDULED=3870;

	public static final int INVALID_IMPORTINFO =3871;

	/** SlideShow **/
	public static final int NO_SUCH_THEME=3865;

	public static final int NO_SUCH_VERSION=3866;
	public static final int NO_SUCH_SLIDE=3867;
	public static final int NO_SUCH_MASTER=3868;
	public static final int NO_SUCH_IMAGE=3869;

	/*** import/export errors. ***/
	public static final int PRESENTATION_IMPORT_FAILED =3800;
	/**
	 * Import/export failures share 3800 to 3805 with UNABLE_TO_IMPORT, UNABLE_TO_EXPORT,
	 * REMOTE_UPLOAD_FAILED and UNABLE_TO_READ_FILE.
	 */
	public static final int PRESENTATION_EXPORT_FAILED =3801;


	/*** comment errors ***/
	public static final int COMMENT_SCOPE = 3855;
	/**
	 * COMMENT_SCOPE (3855) fills the gap between PRESENTATION_ALREADY_VERIFIED (3854) and
	 * PRESENTATION_NOT_TRASHED (3856).
	 */
	public static final int NO_SUCH_COMMENT = 3864;


	public static final int REMOTE_UPLOAD_FAILED = 3803;

	
	public static final int TEXT_PRESENTATION_MODIFIED=3902;
	public static final int PASSWORD_REQUIRED=3903;

	/**
	 * The 3900 block continues here from 3902, while CommonErrorCode gives INVALID_DELTA_VERSION,
	 * NO_VERSION_MAP, MAX_DELTA_TRANSFORM_LIMIT and the delta store and compose codes values from
	 * 8000 up.
	 */
	public static final int INVALID_DELTA_VERSION=3904;
	public static final int INVALID_PASSWORD=3919;
	public static final int INVALID_RESOURCE_ID=3920;
	public static final int FETCH_IAM_USERINFO_FAILED=3921;
	public static final int INVALID_METHOD=3922;
	public static final int EMPTY_VALUE_NOT_ALLOWED=3923;
	public static final int CORS_NOT_CONFIGURED=3924;
	public static final int ACCESSED_FROM_NON_PUBLIC_DOMAIN=3925;
	public static final int FILE_TRASHED=3927;
	public static final int FILE_DELETED=3928;
	
	public static final int MIGRATION_FAILED=3905;
	public static final int NOT_MIGRATED=3909;
	public static final int HAZELCAST_NOT_RUNNING = 3906;
	public static final int UNABLE_TO_READ_FILE=3804;
	public static final int INVALID_FILE = 3907;
	public static final int INVALID_CHART_STYLES_FILE = 3908;
	public static final int NOT_YET_UPLOADED_IMAGE = 3909;
	public static final int INVALID_TEAM = 3910;
	public static final int INVALID_MEMBER = 3911;
	public static final int NO_VERSION_MAP = 3912;
	public static final int MAX_DELTA_TRANSFORM_LIMIT = 3913;
	public static final int HAZELCAST_INSTANCE_NOT_ACTIVE = 3914;
	public static final int PRESENTATION_DELETED = 3915;
	public static final int INVALID_RESOURCE = 3916;
	public static final int SLACK_NOT_MEMBER = 3917;
	/**
	 * The delta store and compose codes take 3929 and 3930, after FILE_DELETED (3928), rather than
	 * continuing from 3917.
	 */
	public static final int DELTA_STORE_ERROR = 3929;
	public static final int DELTA_COMPOSE_ERROR = 3930;


	/**
	* Python Server Error codes
	**/

	public static final int JSON_PARSE_ERROR=3908;
	/**
	 * Apart from the JSON parse code above, these take 3106 to 3109, below every other block in
	 * this class.
	 */
	public static final int CONVERSION_FAILED=3106;
	public static final int DOCUMENT_NOT_EXIST=3107;
	public static final int INVALID_DOCUMENT_ID=3108;
	public static final int INVALID_SESSION_ID=3109;


	/**
	* Zia Server
	**/


	public static final int ERROR_ON_ENCRYPTION =4000 ;


	/**
	 * Connection codes: 5001 to 5007 for token, callback and service-link handling, 5101 to 5108
	 * for managing saved connections.
	 */
	public static final int OAUTH_TOKEN_ERROR=5001;
	public static final int CONNECTION_EMPTY_RESPONSE=5002;
	public static final int CONNECTION_INVOKEURL_EXCEPTION=5003;
	public static final int OAUTH_TOKEN_AUTHORISATION_ERROR = 5004;
	public static final int OAUTH_CALLBACK_VALIDATION_FAILURE = 5005;
	public static final int OAUTH_CALLBACK_VALIDATION_ERROR = 5006;
	public static final int CONNECTIONS_NOT_CONNECTED_TO_SERVICE=5007;
	public static final int CONNECTION_ALREADY_EXISTS=5101;
	public static final int CONNECTION_DOESNT_EXIST=5102;
	public static final int CONNECTION_ADDITION_ERROR=5103;
	public static final int CONNECTION_EDIT_ERROR=5104;
	public static final int CONNECTION_MANIFEST_UNAVAILABLE = 5105;
	public static final int CONNECTION_URL_VALIDATION_FAILURE= 5106;
	public static final int CONNECTION_DETAILS_FETCH_ERROR = 5107;
	public static final int CONNECTION_UNAUTHORISED_ERROR = 5108;
	/**
	 * Declared among the 5000 codes, but its value sits in the 3900 block, next to 3917.
	 */
	public static final int EXTRA_KEY_FOUND_IN_JSON = 3918;

	/* Video Server */

	public static final int VIDEO_NOT_FOUND = 5201;
	/**
	 * Video codes take 5201 to 5203.
	 */
	public static final int PARENT_VIDEO_NOT_FOUND = 5202;
	public static final int VIDEO_UNAUTHORISED = 5203;

	/** Settings Changes **/
	
	public static final int MALFORMED_URL = 3950;
	/**
	 * Settings codes use 3950 to 3956, declared out of numeric order.
	 */
	public static final int DOMAIN_NOT_PRESENT = 3954;
	public static final int INVALID_SPACE = 3955;
	public static final int DOMAIN_ALREADY_EXISTS = 3953;
	public static final int NON_ORG_USER = 3951;
	public static final int INVALID_USER_ACTION = 3952;
	public static final int MAXIMUM_DOMAIN_LIMIT_REACHED = 3956;
	
}
