package com.zoho.graphics.common.util;

import com.show.protobuf.InvalidProtocolBufferException;
import com.show.protobuf.Message;
import com.show.protobuf.util.JsonFormat;

import java.io.IOException;
import java.io.Reader;

public class JSONFormatUtil
{
   /**
    * JSONize the message
    * @param message
    * @return
    * @throws InvalidProtocolBufferException
    */
   public static String printToString(Message message) throws InvalidProtocolBufferException
   {
      return JsonFormat.printer().print(message);
   }

   /**
    * Create the JSON string with no insignificant whitespace
    * @param message
    * @param omitWhiteSpace
    * @return
    * @throws InvalidProtocolBufferException
    */
   public static String printToString(Message message, boolean omitWhiteSpace) throws InvalidProtocolBufferException
   {
      if(omitWhiteSpace)
      {
         return JsonFormat.printer().omittingInsignificantWhitespace().print(message);
      }
      // When whitespace is not omitted, this falls back to the default printer's output.
      return printToString(message);
   }

   /**
    * JSONize the message and append it to the output 
    * @param message
    * @param output
    */
   public static void print(Message message, StringBuilder output)
   {
      try
      {
         JsonFormat.printer().appendTo(message, output);
      }
      catch (IOException e)
      {
         // The catch also wraps any print failure, so callers get an unchecked exception and need
         // no throws clause.
         throw new RuntimeException(e);
      }
   }

   /**
    * Merge the JSON string into the specified protocol message
    * @param value
    * @param builder
    * @throws InvalidProtocolBufferException
    */
   public static void merge(String value, Message.Builder builder) throws InvalidProtocolBufferException
   {
      // The builder is not cleared first, so fields already set and absent from the JSON keep
      // their values.
      JsonFormat.parser().merge(value, builder);
   }

   /**
    * Merge the JSON read from the reader into the specified protocol message 
    * @param reader
    * @param builder
    * @throws IOException
    */
   public static void merge(Reader reader, Message.Builder builder) throws IOException
   {
      // As with the string overload, existing builder content is merged into, not replaced.
      JsonFormat.parser().merge(reader, builder);
   }
}
