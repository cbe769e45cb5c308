/*
 * Holds metadata for one media file plus its InputStream in package-private fields, read through
 * getters and changed through setters. The constructor fills everything except parentMediaFileId
 * and parentMediaFileOwner, which stay null until their setters run.
 */
package com.zoho.graphics.common.vo;

import java.io.InputStream;

public class MediaFileVO
{
	int mediaFileType;
	String mediaFileName;
	String mediaFileExtn;
	/**
	 * Boxed Long, so it may hold null and getMediaFileSize can return null.
	 */
	Long mediaFileSize;
	String parentId;
	String parentMediaFileId;
	int parentType;
	String parentMediaFileOwner;
	/**
	 * Stored by reference only; no method here reads or closes the stream, so closing it stays
	 * with whoever opened it.
	 */
	InputStream mediaFile;
	
	public MediaFileVO(int mFileType, String fileName, String fileExtn, Long fileSize, String p_id, int p_type, InputStream is)
	{
		this.mediaFileType = mFileType;
		this.mediaFileName       = fileName;
		this.mediaFileExtn       = fileExtn;		
		this.mediaFileSize       = fileSize;
		this.parentId       = p_id;
		this.parentType     = p_type;
		this.mediaFile           = is;
		
	}
	
	public int getMediaFileType()
	{
		return this.mediaFileType;
	}
	
	public int getParentType()
	{		
		return this.parentType;
	}
	
	public String getMediaFileExtn()
	{		
		return this.mediaFileExtn;		
	}
	public Long getMediaFileSize()
	{		
		return this.mediaFileSize;		
	}
	
	public String getMediaFileName()
	{	
		return this.mediaFileName;
	}
		
	public String getParentId()
	{
		return this.parentId;
	}
	
	public String getParentMediaFileId()
	{
		return this.parentMediaFileId;
	}
	
	public String getParentMediaFileOwner()
	{
		return this.parentMediaFileOwner;
	}
	public InputStream getMediaFile()
	{
		return this.mediaFile;
	}
	
	public void setMediaFileExtn(String f_extn)
	{
		this.mediaFileExtn=f_extn;
	}
	
	/**
	 * This overload of setMediaFileExtn takes a Long and writes mediaFileSize, not the extension;
	 * it is the only way to change the size after construction.
	 */
	public void setMediaFileExtn(Long f_size)
	{
		this.mediaFileSize=f_size;
	}
	
	public void setMediaFileName(String f_name)
	{
		this.mediaFileName=f_name;
	}
	
	public void setMediaFileType(int f_type)
	{
		this.mediaFileType=f_type;
	}
	
	public void setParentId(String p_id)
	{
		this.parentId=p_id;
	}
	
	public void setParentMediaFileId(String pfile_id)
	{
		this.parentMediaFileId=pfile_id;
	}
		
	public void setParentMediaFileOwner(String pfile_owner)
	{
		this.parentMediaFileOwner=pfile_owner;
	}
	
	public void setParentType(int p_type)
	{
		this.parentType=p_type;
	}
	
	public void setMediaFile(InputStream is)
	{
		this.mediaFile=is;
	}
}
