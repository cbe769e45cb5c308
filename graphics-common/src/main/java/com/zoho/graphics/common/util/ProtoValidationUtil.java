/*
 * Checks protobuf messages for fields marked required by a custom field option. It walks set
 * sub-messages and the message elements of repeated fields, and gathers each missing field as a
 * dotted path such as shapes[2].name. Results come back as a map with a Boolean under IS_VALID
 * and, on failure, the missing paths under FIELD. The check runs only when the
 * IS_PROTO_VALIDATION_ENABLED flag is true, and by default only for proto3 messages. A
 * DocumentDelta that passes is also checked by resolving each insert component's field path
 * through the composer store and merging the component's value into a builder of that type.
 */
package com.zoho.graphics.common.util;

import com.show.protobuf.Descriptors.Descriptor;
import com.show.protobuf.Descriptors.FieldDescriptor;
import com.show.protobuf.Descriptors.FieldDescriptor.Type;
import com.show.protobuf.Descriptors.FileDescriptor;
import com.show.protobuf.Descriptors.FileDescriptor.Syntax;
import com.show.protobuf.InvalidProtocolBufferException;
import com.show.protobuf.Message;
import com.show.protobuf.Message.Builder;
import com.zoho.collaboration.CollaborationProtos.DocumentContentOperation;
import com.zoho.collaboration.CollaborationProtos.DocumentDelta;
import com.zoho.collaboration.CollaborationProtos.DocumentOperation;
import com.zoho.common.ProtoExtensionsProtos;
import com.zoho.components.server.util.IOUtil;
import com.zoho.conf.Configuration;
import com.zoho.graphics.composer.ComposerStore;
import com.zoho.graphics.composer.util.Composer;
import com.zoho.graphics.composer.util.ComposerSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

public class ProtoValidationUtil {

  private static Logger logger = Logger.getLogger(ProtoValidationUtil.class.getName());
  /**
   * Matches all-digit tokens only, and the delta walk ignores any other token.
   */
  private static Pattern numberPattern = Pattern.compile("[0-9]+");

  /**
   * IS_VALID maps to a Boolean. FIELD maps to a list of missing paths, or to the text
   * DELTA_VALIDATION_FAILURE when the delta check fails.
   */
  public static final String IS_VALID = "isValid";
  public static final String FIELD = "field";

  /**
   * method provides proto validation based on required field option. This will loop thru all
   * required field informations and adds it in the field value of the response map
   *
   * @param msg proto message to validate
   * @return true if all required fields of the message are set
   */
  public static boolean validateRequiredFields(Message msg) {
    // Uses the proto3-only default, so any non-proto3 message reports valid here.
    Map<String, Object> validationDetails = getValidationDetails(msg);
    if (!(Boolean) validationDetails.get(IS_VALID)) {
      logger.log(Level.SEVERE, "Missing fields list - {0}", validationDetails.get(FIELD));
    }
    return (Boolean) validationDetails.get(IS_VALID);
  }

  public static Map<String, Object> getValidationDetails(Message msg) {
    return getValidationDetails(msg, false);
  }

  /**
   * isProto2Needed extends the check to non-proto3 messages and is passed down to every nested
   * call. The map starts valid and is only ever switched to false, so an early return means valid.
   */
  public static Map<String, Object> getValidationDetails(Message msg, boolean isProto2Needed) {

    Map<String, Object> responseMap = new HashMap<>();
    responseMap.put(IS_VALID, true);

    boolean isValidationEnabled = Configuration.getBoolean("IS_PROTO_VALIDATION_ENABLED", "false");
    if(isValidationEnabled == false) {
      logger.log(Level.INFO, "Proto validation is disabled...");
      return responseMap;
    }
    // Skip validation for non-proto3 syntax message
    if(isProto2Needed == false && isProto3(msg) == false) {
      return responseMap;
    }
    Descriptor descriptor = msg.getDescriptorForType();
    List<FieldDescriptor> fields = descriptor.getFields();
    for (FieldDescriptor field : fields) {
      // Repeated fields are never tested for the required option themselves. Only their message
      // elements are checked, each under its index.
      if (field.isRepeated()) {
        if (msg.getRepeatedFieldCount(field) > 0) {
          int count = msg.getRepeatedFieldCount(field);
          Type fType = field.getType();
          if (fType == FieldDescriptor.Type.MESSAGE) {
            for (int j = 0; j < count; j++) {
              Message repMsg = (Message) msg.getRepeatedField(field, j);
              addMissingField(repMsg, responseMap, field.getName(), true, j, isProto2Needed);
            }
          }
        }
        continue;
      }
      Type fType = field.getType();
      if ((field.getOptions().getExtension(ProtoExtensionsProtos.customOptions)).getRequiredField()) {
        // Missing names at this level are appended to the FIELD list; for example, an unset
        // required title in the root gives ["title"].
        if (!msg.hasField(field) || msg.getField(field) == null) {
          responseMap.put(IS_VALID, false);
          List<String> subFieldList = responseMap.containsKey(FIELD) ? (List<String>) responseMap.get(FIELD) : new ArrayList<>();
          subFieldList.add(field.getName());
          responseMap.put(FIELD, subFieldList);
        }
      }
      // Only set singular messages are descended, so required fields inside an absent sub-message
      // are not reported.
      if (msg.hasField(field)) {
        if (fType == FieldDescriptor.Type.MESSAGE) {
          addMissingField((Message) msg.getField(field), responseMap, field.getName(), false, -1, isProto2Needed);
        }
      }
    }

    // Additional Validation for Delta
    if ((Boolean) responseMap.get(IS_VALID)) {
      // The full descriptor names are compared so that the cast below only happens for
      // DocumentDelta messages.
      if (msg.getDescriptorForType().getFullName()
          .equals(DocumentDelta.getDescriptor().getFullName())) {
        try {
          validateDelta((DocumentDelta) msg);
        } catch (InvalidProtocolBufferException e) {
          logger.log(Level.SEVERE, "Delta Validation Failed : {0}, Message - {1}",
              new Object[] {IOUtil.getExceptionAsString(e), String.valueOf(msg)});
          responseMap.put(IS_VALID, false);
          responseMap.put(FIELD, "DELTA_VALIDATION_FAILURE");
        }
      }
    }
    return responseMap;
  }

  /**
   * Validates the child on its own and, if it failed, prefixes each of its missing paths with the
   * field name, adding [index] for repeated elements. For example, a child failure ["fill"] in
   * element 2 of shapes becomes shapes[2].fill.
   */
  private static void addMissingField(Message msg, Map<String, Object> responseMap, String fieldName, boolean isRepeated, int index, boolean isProto2Needed) {
    Map<String, Object> map = getValidationDetails(msg, isProto2Needed);
    if (!(Boolean) map.get(IS_VALID)) {
      responseMap.put(IS_VALID, false);
      List<String> subFieldList = map.containsKey(FIELD) ? (List<String>) map.get(FIELD) : new ArrayList<>();
      List<String> newFieldList = responseMap.containsKey(FIELD) ? (List<String>) responseMap.get(FIELD) : new ArrayList<>();
      for (String fld : subFieldList) {
        if (isRepeated) {
          newFieldList.add(fieldName + "[" + index + "]." + fld);
        } else {
          newFieldList.add(fieldName + "." + fld);
        }
      }
      responseMap.put(FIELD, newFieldList);
    }
  }

  private static boolean isProto3(Message msg) {
    Descriptor descriptor = msg.getDescriptorForType();
    FileDescriptor fileDesc = descriptor.getFile();
    Syntax syntax = fileDesc.getSyntax();
    boolean isProto3 = syntax == Syntax.PROTO3;
    if(isProto3 == false) {
      logger.log(Level.INFO, "Skipping validation since syntax is {0}, ProtoName : {1}", new Object[]{syntax, fileDesc.getName()});
    }
    return isProto3;
  }

  /**
   * Stops at the first failing component: any exception, including a non-numeric root or a missing
   * token, is logged and rethrown as InvalidProtocolBufferException. Only INSERT and
   * REORDER_INSERT components are checked.
   */
  public static void validateDelta(DocumentDelta delta) throws InvalidProtocolBufferException {
    List<DocumentOperation> docOpList = delta.getDocOpList();

    for(DocumentOperation docOpe: docOpList) {
      List<DocumentContentOperation.Component> componentList = docOpe.getMutateDocument().getContentOp().getComponentList();

      for (DocumentContentOperation.Component component : componentList) {

        String filedStr = component.getFields();

        if (component.getOpType() != DocumentContentOperation.Component.OperationType.INSERT && component.getOpType() != DocumentContentOperation.Component.OperationType.REORDER_INSERT) {
          logger.log(Level.FINE, "Skipping validation for TextOperation :{0}", component.getOpType());
          continue;
        }
        // The first token selects the root builder, and parseAndValidateMessage walks the
        // remaining tokens.
        StringTokenizer stringTokenizer = new StringTokenizer(filedStr, ",");
        try {
          int rootField = Integer.parseInt(stringTokenizer.nextToken());
          ComposerStore composerStore = ComposerSettings.getComposerStore();
          Builder builder = composerStore.getRootBuilder(rootField);

          DocumentContentOperation.Component.Value valueMessage = component.getValue();

          logger.log(Level.FINE, " Going to Validate the Message for this Field : {0}", filedStr);
          parseAndValidateMessage(stringTokenizer, builder, valueMessage);
        } catch (Exception exception) {
          logger.log(Level.SEVERE, " Exception occurred while validate delta : {0}", IOUtil.getExceptionAsString(exception));
          throw new InvalidProtocolBufferException("Invalid Proto !!!"); // Throw an exception if there is an invalid field
        }
      }
    }
  }

  /**
   * Consumes one field-number token per level. With no tokens left, the value is merged into the
   * current builder. A message field moves to a new builder of its type, skips one extra token if
   * repeated, and receives the merge once the path ends. For example, with "3,5,0" and field 5 a
   * repeated message, the value is merged into a fresh element builder. A non-numeric token or a
   * non-message field ends the walk without any merge.
   */
  private static void parseAndValidateMessage(StringTokenizer stringTokenizer, Message.Builder builder, DocumentContentOperation.Component.Value valueMessage) throws InvalidProtocolBufferException {

    if (!stringTokenizer.hasMoreTokens()) {
      logger.log(Level.FINE, "There is no more tokens !!!");
      Composer.hybridMerge(valueMessage, builder);
      return;
    }
    String field = stringTokenizer.nextToken();
    if (numberPattern.matcher(field).matches()) {
      Descriptor descriptor = builder.getDescriptorForType();
      int fieldNum = Integer.parseInt(field);
      FieldDescriptor fieldDesc = descriptor.findFieldByNumber(fieldNum);
      if (fieldDesc.getJavaType() == FieldDescriptor.JavaType.MESSAGE) {
        Builder subMessage = builder.newBuilderForField(fieldDesc);
        logger.log(Level.FINE, "Sub-Message Name : {0}", subMessage.getDescriptorForType().getFullName());
        if (fieldDesc.isRepeated()) {
          // The skipped token is not checked. If it is absent, nextToken throws, and validateDelta
          // reports the delta as invalid.
          stringTokenizer.nextToken();
        }
        if (stringTokenizer.hasMoreTokens()) {
          logger.log(Level.FINE, " Going to call the GetMessage again... : {0}", subMessage.getDescriptorForType().getFullName());
          parseAndValidateMessage(stringTokenizer, subMessage, valueMessage);
        } else {
          logger.log(Level.FINE, " Going to call hybridMerge for msg : {0}", subMessage.getDescriptorForType().getFullName());
          Composer.hybridMerge(valueMessage, subMessage);
          logger.log(Level.FINE, " hybridMerge completed for this msg  {0}", subMessage.getDescriptorForType().getFullName());
        }
      }
    }
  }
}
