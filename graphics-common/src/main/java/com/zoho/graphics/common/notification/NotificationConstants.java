/*
 * Holds the string keys and tag values used to describe notifications, and turns string names into
 * protobuf enum values through a set of lookup maps. Each map field starts as an empty HashMap and
 * is replaced during class initialization by its own static block. That block fills a local
 * HashMap and publishes it wrapped by Collections.unmodifiableMap. Lookups match exact,
 * case-sensitive strings, and any string with no entry yields null from get. Several strings are
 * keys in more than one map and resolve to different enums depending on which map is asked.
 */
package com.zoho.graphics.common.notification;

import com.zoho.common.NotificationsProtos;
import com.zoho.common.OperationFieldsProtos;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Only static members are declared, so the class is used through its constants and maps without
 * creating an instance.
 */
public class NotificationConstants {
  // top level
  public static final String NO_OPERATION = "NO_OPERATION";
  public static final String SHARE = "SHARE";
  /**
   * CONFSHARE_REQ is not a key of opTypeMap, so opTypeMap.get(CONFSHARE_REQ) returns null.
   */
  public static final String CONFSHARE_REQ = "CONFSHARE_REQ";
  public static final String REMOVE_SHARE = "REMOVE_SHARE";
  public static final String CREATE = "CREATE";
  public static final String UPLOAD = "UPLOAD";
  public static final String COPY = "COPY";
  public static final String TRASH = "TRASH";
  public static final String RESTORE = "RESTORE";
  /**
   * The stored value is "OWN_DOCUMENT_EDIT", not the field name, so matching raw strings must use
   * that value.
   */
  public static final String OWN_DOC_EDIT = "OWN_DOCUMENT_EDIT";
  public static final String SHARED_DOC_EDIT = "SHARED_DOCUMENT_EDIT";
  /**
   * The value "CREATOR_ID" differs from the field name.
   */
  public static final String DOC_CREATOR = "CREATOR_ID";
  public static final String PROJECT_CREATOR = "PROJECT_CREATOR_ID";
  public static final String DOCUMENTS_DETAILS = "DOCUMENTS_DETAILS";
  public static final String SHARED_TO = "SHARED_TO";

  /**
   * Holds the same string as EDIT below, so sharePermissionMap.get(DOC_EDIT) also returns
   * EDIT_SHARE.
   */
  public static final String DOC_EDIT = "EDIT";
  public static final String RENAME = "RENAME";
  public static final String RENAME_SHARED = "RENAME_SHARED";
  public static final String SHARED_BY = "SHARED_BY";
  public static final String OPERATON_BY = "OPERATION_BY";
  
  // tags
  public static final String TYPE = "NOTIFICATION_TYPE";
  public static final String PUBLISH_TYPE = "PUBLISH_TYPE";

  // document status
  public static final String DOCUMENT_STATUS_TYPE = "DOCUMENT_STATUS_TYPE";
  public static final String DOCUMENT_PERVIOUS_STATUS_TYPE = "DOCUMENT_PREVIOUS_STATUS_TYPE";

  // Operation
  public static final String EDIT_OPERATION = "EDIT_OPERATION";
  public static final String MODIFY = "MODIFY";
  /**
   * "COMMENT" is a key of both editOpMap (giving COMMENT) and sharePermissionMap (giving
   * COMMENT_SHARE); the result depends on which map is queried.
   */
  public static final String COMMENT = "COMMENT";
  public static final String UNKNOWN_OPERATION = "UNKNOWN_OPERATION";
  /**
   * "MENTION" is a key of both editOpMap (giving MENTION) and commentOperationMap (giving
   * MENTION_COMMENT).
   */
  public static final String MENTION = "MENTION";

  // Comment operation
  public static final String COMMENT_OPERATION = "COMMENT_OPERATION";
  public static final String REPLY = "REPLY";
  /**
   * Maps to UNKNOWN_COMMENT in commentOperationMap.
   */
  public static final String NO_COMMENTS = "NO_COMMENTS";
  public static final String COMMENT_ID = "COMMENT_ID"; 
  public static final String REPLIED_TO_ID = "REPLIED_TO_ID";
  public static final String META_TYPE = "META_TYPE"; 

  // ShareOperation
  public static final String UNKNOWN_SHARE_PERMISSION = "UNKNOWN_SHARE_PERMISSION";
  public static final String VIEW = "VIEW";
  public static final String EDIT = "EDIT";
  public static final String CO_OWNER = "CO_OWNER";
  public static final String MODIFY_OPERATION = "MODIFY_OPERATION";
  public static final String SHARED_PERMISSON = "SHARED_PERMISSON";

  // Modify operation
  public static final String NO_MODIFY = "NO_MODIFY";
  public static final String META = "META";
  public static final String CONTENT = "CONTENT";

  public static final String PICTURE_IDS = "PICTURE_IDS";

  // Organization
  public static final String ORG_TYPE = "ORG_TYPE";
  public static final String TEAM_ID = "TEAM_ID";
  public static final String ORG_ID = "ORG_ID";
  public static final String FUNCTIONAL_TYPE = "FUNCTIONAL_TYPE";
  public static final String MEMBER_IDS = "MEMBER_IDS";

  // basic constants
  public static final int DOC_NAME_LENGTH = 50;
  public static final int MAX_NOTIF_SIZE = 100;
  /**
   * These values are short keys that differ from their field names; compare against the values,
   * not the names.
   */
  public static final String ZUID = "ZID";
  public static final String DOC_NAME = "NM";
  public static final String DOC_OPERATION = "OP";
  public static final String OPERATION_TYPE = "OPERATION_TYPE";
  public static final String DISPLAY_NAME = "UNM";
  public static final String RESOURCE_ID = "RID";
  public static final String TIME = "TM";
  public static final String NOTIFICATION_ID = "NID";
  public static final String PROJECT_ID = "PID";
  /**
   * Its value is the lowercase "notification"; the string "NOTIFICATION_TYPE" belongs to TYPE
   * above.
   */
  public static final String NOTIFICATION_TYPE = "notification";
  public static final String NOTIFICATION_EXTN = "ntfy";

  public static final String DEVICE_TYPE = "DEVICE_TYPE";
  public static final String BROWSER = "BROWSER";
  /**
   * Has the same value "IOS" as IOS below; the string resolves to DeviceType.IOS in deviceType and
   * to OSName.IOS in osName.
   */
  public static final String IOS_DEVICE = "IOS";
  public static final String ANDROID_DEVICE = "ANDROID";

  // BrowserDetails
  public static final String BROWSER_NAME = "BROWSER_NAME";
  public static final String CHROME = "CHROME";
  public static final String FIREFOX = "FIREFOX";
  public static final String IE = "IE";
  public static final String EDGE = "EDGE";
  public static final String SAFARI = "SAFARI";
  /**
   * OS_NAME is declared among the browser values but is not a key of browserName.
   */
  public static final String OS_NAME = "OS_NAME";

  // OSDetails
  public static final String MACOS = "MACOS";
  public static final String IOS = "IOS";
  public static final String TVOS = "TVOS";
  public static final String WATCHOS = "WATCHOS";
  public static final String ANDROID_OS = "ANDROID_OS";
  public static final String WINDOWS = "WINDOWS";
  public static final String CHROME_OS = "CHROME_OS";
  public static final String LINUX = "LINUX";

  /**
   * These four keys and SHARE_TYPE below are not entries in any of the maps.
   */
  public static final String BROWSER_VERSION = "BROWSER_VERSION";
  public static final String OS_VERSION = "OS_VERSION"; 
  public static final String NOTIFICATION_UUID = "NOTIFICATION_UUID"; 
  public static final String NOTIFICATION_UUID_SET = "NOTIFICATION_UUID_SET";
  public static final String SHARE_TYPE = "SHARE_TYPE";

  /**
   * The initializer runs first and the static block below then replaces the map. Static
   * initializers run in textual order, so moving the block above this declaration would let the
   * initializer reset the field to an empty map.
   */
  public static Map<String, NotificationsProtos.ProjectLevelNotification.Operation.OperationType> opTypeMap =
      new HashMap<>();
  /**
   * Runs once, when the class is initialized, before any caller can read opTypeMap.
   */
  static
  {
    initOperationMap();
  }

  /**
   * Builds ten entries with nine distinct values, because two edit keys share one enum.
   */
  private static void initOperationMap()
  {
    Map<String, NotificationsProtos.ProjectLevelNotification.Operation.OperationType> _opTypeMap =
        new HashMap<>();
    _opTypeMap.put(NO_OPERATION, NotificationsProtos.ProjectLevelNotification.Operation.OperationType.NO_OPERATION);
    _opTypeMap.put(SHARE, NotificationsProtos.ProjectLevelNotification.Operation.OperationType.SHARE);
    _opTypeMap.put(REMOVE_SHARE, NotificationsProtos.ProjectLevelNotification.Operation.OperationType.REMOVE_SHARE);
    _opTypeMap.put(CREATE, NotificationsProtos.ProjectLevelNotification.Operation.OperationType.CREATE);
    _opTypeMap.put(UPLOAD, NotificationsProtos.ProjectLevelNotification.Operation.OperationType.UPLOAD);
    _opTypeMap.put(COPY, NotificationsProtos.ProjectLevelNotification.Operation.OperationType.COPY);
    _opTypeMap.put(TRASH, NotificationsProtos.ProjectLevelNotification.Operation.OperationType.TRASH);
    _opTypeMap.put(RESTORE, NotificationsProtos.ProjectLevelNotification.Operation.OperationType.RESTORE);
    // OWN_DOC_EDIT and SHARED_DOC_EDIT both map to EDIT, so the enum alone cannot tell which key
    // produced it.
    _opTypeMap.put(OWN_DOC_EDIT, NotificationsProtos.ProjectLevelNotification.Operation.OperationType.EDIT);
    _opTypeMap.put(SHARED_DOC_EDIT, NotificationsProtos.ProjectLevelNotification.Operation.OperationType.EDIT);
    // The wrapper rejects put and remove with UnsupportedOperationException. Only this method
    // holds the backing map, so the view's contents never change after this line.
    opTypeMap = Collections.unmodifiableMap(_opTypeMap);
  }

  /**
   * Replaced by initEditOperationMap in the following static block, in the same way as opTypeMap.
   */
  public static Map<String, OperationFieldsProtos.OperationFields.EditOperationType> editOpMap =
      new HashMap<>();
  static
  {
    initEditOperationMap();
  }

  private static void initEditOperationMap()
  {
    Map<String, OperationFieldsProtos.OperationFields.EditOperationType> _editOpMap =
        new HashMap<>();
    // The string "UNKNOWN_OPERATION" maps to UNKNOWN_EDIT.
    _editOpMap.put(UNKNOWN_OPERATION, OperationFieldsProtos.OperationFields.EditOperationType.UNKNOWN_EDIT);
    _editOpMap.put(MODIFY, OperationFieldsProtos.OperationFields.EditOperationType.MODIFY);
    _editOpMap.put(COMMENT, OperationFieldsProtos.OperationFields.EditOperationType.COMMENT);
    _editOpMap.put(MENTION, OperationFieldsProtos.OperationFields.EditOperationType.MENTION);
    editOpMap = Collections.unmodifiableMap(_editOpMap);
  }
  
  /**
   * Resolves share permission strings; replaced by initSharePermissionMap in the following static
   * block.
   */
  public static Map<String, OperationFieldsProtos.OperationFields.ShareOperationType> sharePermissionMap =
      new HashMap<>();
  static
  {
    initSharePermissionMap();
  }
  
  private static void initSharePermissionMap()
  {
    Map<String, OperationFieldsProtos.OperationFields.ShareOperationType> _sharePermissionMap =
        new HashMap<>();
    _sharePermissionMap.put(UNKNOWN_SHARE_PERMISSION, OperationFieldsProtos.OperationFields.ShareOperationType.UNKNOWN_SHARE_PERMISSION);
    _sharePermissionMap.put(VIEW, OperationFieldsProtos.OperationFields.ShareOperationType.VIEW);
    _sharePermissionMap.put(COMMENT, OperationFieldsProtos.OperationFields.ShareOperationType.COMMENT_SHARE);
    // Keyed by "EDIT", the same value DOC_EDIT holds.
    _sharePermissionMap.put(EDIT, OperationFieldsProtos.OperationFields.ShareOperationType.EDIT_SHARE);
    _sharePermissionMap.put(CO_OWNER, OperationFieldsProtos.OperationFields.ShareOperationType.CO_OWNER);
    sharePermissionMap = Collections.unmodifiableMap(_sharePermissionMap);
  }

  /**
   * Has three keys and none of them is "COMMENT", so commentOperationMap.get(COMMENT) returns
   * null.
   */
  public static Map<String, OperationFieldsProtos.OperationFields.CommentOperationType> commentOperationMap =
      new HashMap<>();
  static
  {
    initCommentOperationMap();
  }

  private static void initCommentOperationMap()
  {
    Map<String, OperationFieldsProtos.OperationFields.CommentOperationType> _commentOperationMap =
        new HashMap<>();
    _commentOperationMap.put(NO_COMMENTS, OperationFieldsProtos.OperationFields.CommentOperationType.UNKNOWN_COMMENT);
    _commentOperationMap.put(MENTION, OperationFieldsProtos.OperationFields.CommentOperationType.MENTION_COMMENT);
    // REPLY maps to the enum of the same name.
    _commentOperationMap.put(REPLY, OperationFieldsProtos.OperationFields.CommentOperationType.REPLY);
    commentOperationMap = Collections.unmodifiableMap(_commentOperationMap);
  }
  
  /**
   * Resolves modify kinds; it has three keys, and any other string returns null.
   */
  public static Map<String, OperationFieldsProtos.OperationFields.ModifyOperationType> modifyOpMap =
      new HashMap<>();
  static
  {
    initModifyOperationMap();
  }

  private static void initModifyOperationMap()
  {
    Map<String, OperationFieldsProtos.OperationFields.ModifyOperationType> _modifyOpMap =
        new HashMap<>();
    // "NO_MODIFY" maps to UNKNOWN_MODIFY.
    _modifyOpMap.put(NO_MODIFY, OperationFieldsProtos.OperationFields.ModifyOperationType.UNKNOWN_MODIFY);
    _modifyOpMap.put(META, OperationFieldsProtos.OperationFields.ModifyOperationType.META);
    _modifyOpMap.put(CONTENT, OperationFieldsProtos.OperationFields.ModifyOperationType.CONTENT);
    modifyOpMap = Collections.unmodifiableMap(_modifyOpMap);
  }
  
  /**
   * Keyed by "BROWSER", "IOS" and "ANDROID". The value "ANDROID_OS" is not a key here, so
   * get(ANDROID_OS) returns null.
   */
  public static Map<String, NotificationsProtos.NotificationStatus.Consumer.DeviceDetails.DeviceType> deviceType =
      new HashMap<>();
  static
  {
    initDeviceType();
  }
  
  private static void initDeviceType()
  {
    Map<String, NotificationsProtos.NotificationStatus.Consumer.DeviceDetails.DeviceType> _deviceType =
        new HashMap<>();
    _deviceType.put(BROWSER, NotificationsProtos.NotificationStatus.Consumer.DeviceDetails.DeviceType.BROWSER);
    _deviceType.put(IOS_DEVICE, NotificationsProtos.NotificationStatus.Consumer.DeviceDetails.DeviceType.IOS);
    // The key "ANDROID" resolves to ANDROID_DEVICE.
    _deviceType.put(ANDROID_DEVICE, NotificationsProtos.NotificationStatus.Consumer.DeviceDetails.DeviceType.ANDROID_DEVICE);
    deviceType = Collections.unmodifiableMap(_deviceType);
  }
  
  /**
   * Has five entries. The strings "OS_NAME" and "BROWSER_VERSION" are not keys and return null.
   */
  public static Map<String, NotificationsProtos.NotificationStatus.Consumer.DeviceDetails.BrowserDetails.BrowserName> browserName =
      new HashMap<>();
  static
  {
    initBrowserName();
  }

  private static void initBrowserName()
  {
    Map<String, NotificationsProtos.NotificationStatus.Consumer.DeviceDetails.BrowserDetails.BrowserName> _browserName =
        new HashMap<>();
    _browserName.put(CHROME, NotificationsProtos.NotificationStatus.Consumer.DeviceDetails.BrowserDetails.BrowserName.CHROME);
    _browserName.put(FIREFOX, NotificationsProtos.NotificationStatus.Consumer.DeviceDetails.BrowserDetails.BrowserName.FIREFOX);
    // The key "IE" maps to IE, matched exactly and case-sensitively.
    _browserName.put(IE, NotificationsProtos.NotificationStatus.Consumer.DeviceDetails.BrowserDetails.BrowserName.IE);
    _browserName.put(EDGE, NotificationsProtos.NotificationStatus.Consumer.DeviceDetails.BrowserDetails.BrowserName.EDGE);
    _browserName.put(SAFARI, NotificationsProtos.NotificationStatus.Consumer.DeviceDetails.BrowserDetails.BrowserName.SAFARI);
    browserName = Collections.unmodifiableMap(_browserName);
  }
  
  /**
   * Eight OS strings, each mapped to the OSName constant of the same name.
   */
  public static Map<String, NotificationsProtos.NotificationStatus.Consumer.DeviceDetails.OSDetails.OSName> osName =
      new HashMap<>();
  static
  {
    initOSName();
  }
  
  private static void initOSName()
  {
    Map<String, NotificationsProtos.NotificationStatus.Consumer.DeviceDetails.OSDetails.OSName> _osName =
        new HashMap<>();
    _osName.put(MACOS, NotificationsProtos.NotificationStatus.Consumer.DeviceDetails.OSDetails.OSName.MACOS);
    // The key "IOS" is shared with IOS_DEVICE, so the same raw string resolves here as well as in
    // deviceType.
    _osName.put(IOS, NotificationsProtos.NotificationStatus.Consumer.DeviceDetails.OSDetails.OSName.IOS);
    _osName.put(TVOS, NotificationsProtos.NotificationStatus.Consumer.DeviceDetails.OSDetails.OSName.TVOS);
    _osName.put(WATCHOS, NotificationsProtos.NotificationStatus.Consumer.DeviceDetails.OSDetails.OSName.WATCHOS);
    _osName.put(ANDROID_OS, NotificationsProtos.NotificationStatus.Consumer.DeviceDetails.OSDetails.OSName.ANDROID_OS);
    _osName.put(WINDOWS, NotificationsProtos.NotificationStatus.Consumer.DeviceDetails.OSDetails.OSName.WINDOWS);
    _osName.put(CHROME_OS, NotificationsProtos.NotificationStatus.Consumer.DeviceDetails.OSDetails.OSName.CHROME_OS);
    _osName.put(LINUX, NotificationsProtos.NotificationStatus.Consumer.DeviceDetails.OSDetails.OSName.LINUX);
    // The last of these initializers to run, since the static blocks run in the order they appear.
    osName = Collections.unmodifiableMap(_osName);
  }
}
