/*
 * Value holder that pairs one resource id with the content to store for it: a file path, a file
 * type and extension, and a payload that is either a protobuf message or an input stream. Lists of
 * these are what the store's atomic content writes take.
 */
package com.zoho.graphics.common.store;

import com.show.protobuf.Message;

import java.io.InputStream;
import java.util.logging.Logger;

public class DFSContentMap 
{
	 private static Logger logger = Logger.getLogger(DFSContentMap.class.getName());
	
	 private String filePath = null;
	 
	 private Message dataMessage = null;

	 private InputStream inputStream = null;
	 
	 private Long resourceId = null;
	 
	 private String fileExtn = null;
	 
	 private String fileType = null;
	 
	 /**
	  * Empty instance; every field starts null and is filled through the setters.
	  */
	 public DFSContentMap(){
	 }
	 
	 /**
	  * Stream form; the message stays null, so hasMessageContent reports false until
	  * setDataMessage is called.
	  */
	 public DFSContentMap(Long resourceId,String filePath, InputStream inputStream, String fileExtn, String fileType)
	 {
		 this.resourceId = resourceId;
		 this.filePath = filePath;
		 this.inputStream = inputStream;
		 this.fileExtn = fileExtn;
		 this.fileType = fileType;
	 }
	 
	 public void setFilePath(String path)
	 {
		 this.filePath = path;
	 }
 
	 public String getFilePath()
	 {
		 return this.filePath;
	 }
	 
	 public void setDataMessage(Message dataMessage)
	 {
		 this.dataMessage = dataMessage;
	 }
	 
	 public Message getDataMessage()
	 {
		 return this.dataMessage;
	 }
	 
	 public void setResourceId(Long resourceId)
	 {
		 this.resourceId = resourceId;
	 }
 
	 public Long getResourceId()
	 {
		 return this.resourceId;
	 }
	 
	 public void setFileExtn(String fileExtn)
	 {
		 this.fileExtn = fileExtn;
	 }
 
	 public String getFileExtn()
	 {
		 return this.fileExtn;
	 }
	 
	public void setFileType(String fileType)
	 {
		 this.fileType = fileType;
	 }
 
	 public String getFileType()
	 {
		 return this.fileType;
	 }
	 
	 public boolean hasMessageContent()
	 {
		 return (dataMessage != null);
	 }
	 public InputStream getInputStream()
	 {
		 return inputStream;
	 }
	 
	 public void setInputStream(InputStream inputStream)
	 {
		 this.inputStream = inputStream;
	 }
}
