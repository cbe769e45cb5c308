/*
 * Groups a written file's full path and sub path with the output stream it is written through,
 * each set and read independently.
 */
package com.zoho.graphics.common.store.dfs;

import java.io.OutputStream;

public class DFSWriteResult {

	private String filePath, subPath;
	
	private OutputStream os;
	
	public String getFilePath() {
		return filePath;
	}
	
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
	
	public String getSubPath() {
		return subPath;
	}
	
	public void setSubPath(String subPath) {
		this.subPath = subPath;
	}
	
	public OutputStream getOutputStream() {
		return os;
	}
	
	public void setOutputStream(OutputStream os) {
		this.os = os;
	}
}
