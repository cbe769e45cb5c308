/*
 * Holds metadata for one file and its InputStream, both as public fields and through getters and
 * setters. The two constructors fill the same fields, except that only the second sets
 * contentType. parentFileId and parentFileOwner are filled only by their setters, so they stay
 * null until set.
 */
package com.zoho.graphics.common.vo;

import java.io.InputStream;

public class FileVO
{
	public int fileType;
	public String fileName;
	public String fileExtn;
	/**
	 * Boxed Long, so it may be null, and unboxing a null size throws NullPointerException.
	 */
	public Long fileSize;
	public String parentId;
	public String parentFileId;
	public int parentType;
	public String parentFileOwner;
	public String contentType;
	/**
	 * The stream is stored and handed back as is; nothing here reads, resets or closes it, so
	 * closing it stays with whoever opened it.
	 */
	public InputStream file;
	
	/**
	 * Leaves contentType null, and no setter for it exists, so use the other constructor or the
	 * public field when a content type is needed.
	 */
	public FileVO(int fila_type, String f_name, String f_ext, Long f_size, String p_id, int p_type, InputStream is)
	{
		this.fileType = fila_type;
		this.fileName       = f_name;
		this.fileExtn       = f_ext;		
		this.fileSize       = f_size;
		this.parentId       = p_id;
		this.parentType     = p_type;
		this.file           = is;
		
	}
	
	public FileVO(int fila_type, String f_name, String f_ext, Long f_size, String p_id, int p_type, String f_ctype, InputStream is)
	{
		this.fileType = fila_type;
		this.fileName       = f_name;
		this.fileExtn       = f_ext;		
		this.fileSize       = f_size;
		this.parentId       = p_id;
		this.parentType     = p_type;
		this.contentType    = f_ctype;
		this.file           = is;
		
	}
	public int getFileType()
	{
		return this.fileType;
	}
	
	public String getContentType()
	{
		return this.contentType;
	}
	
	public int getParentType()
	{		
		return this.parentType;
	}
	
	public String getFileExtn()
	{		
		return this.fileExtn;		
	}
	public Long getFileSize()
	{		
		return this.fileSize;		
	}
	
	public String getFileName()
	{	
		return this.fileName;
	}
		
	public String getParentId()
	{
		return this.parentId;
	}
	
	public String getParentFileId()
	{
		return this.parentFileId;
	}
	
	public String getParentFileOwner()
	{
		return this.parentFileOwner;
	}
	public InputStream getFile()
	{
		return this.file;
	}
	
	public void setFileExtn(String f_extn)
	{
		this.fileExtn=f_extn;
	}
	
	public void setFileSize(Long f_size)
	{
		this.fileSize=f_size;
	}
	
	public void setFileName(String f_name)
	{
		this.fileName=f_name;
	}
	
	public void setFileType(int f_type)
	{
		this.fileType=f_type;
	}
	
	public void setParentId(String p_id)
	{
		this.parentId=p_id;
	}
	
	public void setParentFileId(String pfile_id)
	{
		this.parentFileId=pfile_id;
	}
		
	public void setParentFileOwner(String pfile_owner)
	{
		this.parentFileOwner=pfile_owner;
	}
	
	public void setParentType(int p_type)
	{
		this.parentType=p_type;
	}
	
	public void setFile(InputStream is)
	{
		this.file=is;
	}
}
