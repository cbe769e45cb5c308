package com.zoho.graphics.common.util;

import com.zoho.components.server.util.IOUtil;
import com.zoho.security.api.wrapper.ZipInputStreamWrapper;
import com.zoho.security.validator.zip.ZSecZipEntry;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * This class is used for reading from / writing into the streams like FileInputStream, ByteArrayOutoutStream ,
 * BufferedInputStream , BufferedOutputStream .
 */
public class IOStreamUtils
{
	public static Logger logger = Logger.getLogger(IOStreamUtils.class.getName());
	
	/**
	 * Gets the bytes from the ByteArrayOutputStream that is written with the bytes from the InputStream passed as argument
	 * @param is input stream to be read from
	 * @return bytes taken from the input stream
	 */
	public static byte[] getBytes(InputStream is) throws Exception
	{ 
		ByteArrayOutputStream bos = null;
		byte[] bytes = null;
		try
		{
			bos = new ByteArrayOutputStream();
			// write closes both streams. Closing a ByteArrayOutputStream has no effect, so
			// toByteArray still returns the copied bytes.
			write(is, bos);
			bytes = bos.toByteArray();
			return bytes;
		}
		catch(Exception e)
		{
			logger.log(Level.INFO, "Exception: {0} ", IOUtil.getExceptionAsString(e));
			throw e;
		}
	}
	
	/**
	 * Gets the bytes from the PushbackInputStream that is written with the bytes from the InputStream passed as argument,
	 * Then unreads the bytes into the same PushbackInputStream 
	 * @param pbStream push back input stream to be read from
	 * @param count number of bytes to be taken from the push back input stream
	 * @return bytes taken from the push back input stream
	 */
	public static byte[] getBytes(PushbackInputStream pbStream, int count) throws Exception
	{
		// Peeks at up to count bytes. They are read, then pushed back, so the next read of
		// pbStream sees them again. The pushback buffer must hold at least count bytes or unread
		// throws. At end of stream fewer bytes are read, and the rest of the returned array stays
		// zero.
		byte[] barr = new byte[count];
		int read = pbStream.readNBytes(barr, 0, count);
		pbStream.unread(barr, 0, read);
		return barr;
	}
	
	/**
	 * Reads bytes from the InputStream passed as argument and writes it into the OutputStream passed as argument
	 * @param is InputStream to be read from
	 * @param os OutputStream to be written to
	 * @return total bytes written / copied to the OutputStream
	 */
	public static long write(InputStream is, OutputStream os) throws Exception
	{
		// Closes the input as well as the output.
		return write(is, os, true);
	}

    /**
     * Reads bytes from the InputStream passed as argument and writes it into the OutputStream passed as argument
     * @param is InputStream to be read from
     * @param os OutputStream to be written to
     * @param closeStream The parameter shows whether we are supposed to close the stream or not
     * @return total bytes written / copied to the OutputStream
     */
	public static long write(InputStream is, OutputStream os, boolean closeStream) throws Exception
	{
		// Copies in 4096-byte chunks. closeStream governs only the input side. os is closed in
		// every case, so a caller cannot write more to it afterwards.
		long totalSize = 0;
		BufferedInputStream bis = null;
		int bufSize = 0;
		try
		{
			int BUF_LEN = 4096;
			byte[] bufr = new byte[BUF_LEN];
			bis = new BufferedInputStream(is);
			while((bufSize = bis.read(bufr, 0, BUF_LEN)) != -1) 
			{                   	
				totalSize += bufSize;
				logger.log(Level.FINE, " Total size value is : {0}, Buffer size value is : {1}", new String[]{String.valueOf(totalSize), String.valueOf(bufSize)});
				os.write(bufr, 0, bufSize);  
			}
			os.flush();
			bufr = null;
			return totalSize;
		}
		catch(Exception e)
		{
			logger.log(Level.INFO, "Exception in copying input stream to output stream : {0} ", IOUtil.getExceptionAsString(e));
			throw e;
		}
		finally
		{
			try
			{
				if(is != null && closeStream)
				{
					is.close();
				}
			}
			catch(Exception e)
			{
				logger.log(Level.INFO, "Exception: {0} ", IOUtil.getExceptionAsString(e));
				throw e;

			}		
			try
			{
				if(bis != null && closeStream)
				{
					bis.close();
				}
			}
			catch(Exception e)
			{
				logger.log(Level.INFO, "Exception: {0} ", IOUtil.getExceptionAsString(e));
				throw e;
			}		
			try
			{
				// Closed even when closeStream is false.
				if(os != null)
				{
				    os.close();			
				}
			}
			catch(Exception e)
			{
				logger.log(Level.INFO, "Exception: {0} ", IOUtil.getExceptionAsString(e));
				throw e;
			}			
		}	
	}
	
	/**
	 * Writes bytes from the byte[] passed as argument into the OutputStream passed as argument
	 * @param barr byte[] to be read from
	 * @param os OutputStream to be written to
	 */
	public static void write(byte[] barr, OutputStream os) throws Exception
	{
		try
		{
			// os is closed after writing, also when the write fails.
			os.write(barr);
			os.flush();
		}
		catch(Exception e)
		{
			logger.log(Level.INFO, "Exception in writing bytes to output stream: {0} ", IOUtil.getExceptionAsString(e));
			throw e;
		}
		finally
		{
			try
			{
				if(os != null)
				{
					os.close();
				}
			}
			catch(Exception e)
			{
				logger.log(Level.INFO, "Exception: {0} ", IOUtil.getExceptionAsString(e));
				throw e;
			}
		}
	}
	
	/**
	 * Reads and returns the data from the file passed as argument
	 * @param filePath complete file path of the file to be read from
	 * @return data in the file in String .
	 */
	public static String readFile(String filePath) throws Exception
	{
		byte[] byteArr = readFile(new File(filePath));
		if(byteArr == null)
		{
			return null;
		}
		// new String(byte[]) decodes with the platform default charset, so non-ASCII text depends
		// on the JVM settings.
		String content = new String(byteArr);
		byteArr = null;
		return content;
	}
	
	/**
	 * Reads and returns the data from the File passed as argument
	 * @param file File to be read from 
	 * @return data in the file in byte[] .
	 */
	public static byte[] readFile(File file) throws Exception
	{
		BufferedInputStream bis = null;
		FileInputStream fis = null;
		ByteArrayOutputStream bos = null;
		byte[] byteArr = null;
		try
		{
			bos = new ByteArrayOutputStream();
			// Closing bis below also closes this FileInputStream.
			bis = new BufferedInputStream(new FileInputStream(file));
			int BUF_LEN = 4096;
			byte[] buffer = new byte[BUF_LEN];
			int count = 0;
			while ((count = bis.read(buffer, 0, BUF_LEN)) != -1)
			{
				bos.write(buffer, 0, count);
			}
			byteArr=bos.toByteArray();
		}
		catch(Exception e)
		{
			logger.log(Level.INFO, "Exception: {0} ", IOUtil.getExceptionAsString(e));
			throw e;
		}
		finally
		{
			if(fis != null)
			{
				try
				{
					fis.close();
				}
				catch(Exception e)
				{
					logger.log(Level.INFO, "Exception: {0} ", IOUtil.getExceptionAsString(e));
				}
			}
			if(bis != null)
			{
				try
				{
					bis.close();
				}
				catch(Exception e)
				{
					logger.log(Level.INFO, "Exception: {0} ", IOUtil.getExceptionAsString(e));
				}
			}
			if(bos != null)
			{
				try
				{
					bos.close();
				}
				catch(Exception e)
				{
					logger.log(Level.INFO, "Exception: {0} ", IOUtil.getExceptionAsString(e));
				}
			}
		}
		return byteArr;
	}
	
	/**
	 * Reads and returns the data from the InputStream passed as argument
	 * @param is InputStream to be read from
	 * @return data in the stream in String .
	 */
	public static String readFile(InputStream is) throws Exception
	{
		BufferedInputStream bis = null;
		ByteArrayOutputStream bos = null;
		byte[] byteArr = null;
		try
		{
			// The caller's stream is closed in the finally block through bis.
			bis = new BufferedInputStream(is);
			bos = new ByteArrayOutputStream();
			int BUF_LEN = 4096;
			byte[] buffer = new byte[BUF_LEN];
			int count = 0;
			while ((count = bis.read(buffer, 0, BUF_LEN)) != -1)
			{
				bos.write(buffer, 0, count);
			}
			byteArr=bos.toByteArray();
		}
		catch(Exception e)
		{
			logger.log(Level.INFO, "Exception: {0} ", IOUtil.getExceptionAsString(e));
			throw e;
		}
		finally
		{
			if(bis != null)
			{
				try
				{
					bis.close();
				}
				catch(Exception e)
				{
					logger.log(Level.INFO, "Exception: {0} ", IOUtil.getExceptionAsString(e));
				}
			}
			if(bos != null)
			{
				try
				{
					bos.close();
				}
				catch(Exception e)
				{
					logger.log(Level.INFO, "Exception: {0} ", IOUtil.getExceptionAsString(e));
				}
			}
		}
		if(byteArr == null)
		{
			return null;
		}
		// Decoded with the platform default charset, as in readFile(String).
		String toReturn = new String(byteArr);
		byteArr = null;
		return toReturn;
	}
	
	/**
	 * Reads and returns the content in the passed as InputStream argument
	 * @param is InputStream to be read from
	 * @return data in the InputStream in String.
	 */
	public static String getContentAsString(InputStream is, boolean closeStream)throws Exception
	{ 
		// A null stream gives null, and an empty stream gives "".
		if(is == null)
		{
			return null;
		}
		BufferedReader in = null;
		StringBuilder stBuf = new StringBuilder();
		try
		{
			in = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8));
			String token = "";	
			// readLine drops line endings and each line gets "\n" back. So "a\r\nb" becomes
			// "a\nb\n": the CR is lost and a final newline is added.
			while( ( token = in.readLine() ) != null )
			{
				stBuf.append(token);
				stBuf.append("\n");
			}        	
		}
		catch(Exception e)
		{			
			logger.log(Level.INFO, "Exception: {0} ", IOUtil.getExceptionAsString(e));
			throw e;
		}
		finally
		{
			// Closing the reader closes is as well; the close on is below follows it.
			if(in != null && closeStream)
			{
				try
				{
					in.close();
				}
				catch(Exception e)
				{
					logger.log(Level.INFO, "Exception: {0} ", IOUtil.getExceptionAsString(e));
				}
			}
			if(is != null && closeStream)
			{
				try
				{
					is.close();
				}
				catch(Exception e)
				{
					logger.log(Level.INFO, "Exception: {0} ", IOUtil.getExceptionAsString(e));
				}
			}
		}
		return stBuf.toString() ;
	}
	
	/**
	 * Creates a hard copy of the passed binary input stream at the passed file path
	 * @param path path of the file to be creates as hard copy
	 * @param fileName name of the file to be created as hard copy
	 * @param is binary input stream to be copied as a hard copy
	 */
	public static void saveBinaryFile(String path, String fileName, ByteArrayInputStream is)throws Exception
	{ 
		FileOutputStream fos = null;
		BufferedOutputStream bos = null;
		try
		{
			File f = new File(path);
			if (!f.exists()) 
			{
				f.mkdirs();
			}
			// path and fileName are joined with no separator, so path must end with one. For
			// example, "/tmp/out/" and "a.png" give "/tmp/out/a.png".
			fos = new FileOutputStream(new File(path+fileName));
			// For a ByteArrayInputStream, available() is the exact number of bytes left and one
			// read returns all of them, so the whole remainder is written.
			int available = is.available();
			byte[] b = new byte[available];
			is.read(b, 0, available);
			fos.write(b,0,available);
		}
		catch(Exception e)
		{
		    throw e;
		}
		finally
		{
			if(fos != null)
					{
				try
				{
					fos.close();
				}
				catch(Exception e)
				{
					logger.log(Level.INFO, "Exception: {0} ", IOUtil.getExceptionAsString(e));
				}
					}
			if(bos != null) 
					{
				try
				{
					bos.close();
				}
				catch(Exception e)
				{
					logger.log(Level.INFO, "Exception: {0} ", IOUtil.getExceptionAsString(e));
				}
					}
		}
	}
	
	/**
	 * Reads and gets the properties from the file specified by the path string as the argument
	 * @param path path of the properties file to be loaded
	 */
	public static Properties getPropertiesFromFile(String path)throws Exception
	{
		// Returns null when the file does not exist or cannot be parsed. Only a failure to close
		// the file is thrown.
		Properties props = null;
		InputStream is = null;
		try
		{
			is = new FileInputStream(path);
		}
		catch(FileNotFoundException fnf)
		{
			is = null;
		}
		if (null != is) 
		{
			try
			{
				props = new Properties();
				props.load(is);
			}
			catch(IOException e)
			{
				props = null;
			}
			finally
			{
				if(is != null)
				{
					try
					{
						is.close();
					}
					catch(Exception e)
					{
						throw e;
					}
				}
			}
		}
		return props;
	}

	/**
	 * Returns the Content-Type of the image with the file name passed as the argument	
	 * @param imageName name of the image for which the content type is required
	 * @return content type of the image
	 */
	public static String getImageContentType(String imageName)
	{
		// "photo.JPG" gives "image/jpeg" and "icon.svg" gives "image/svg+xml". Other extensions
		// keep their case, so "a.PNG" gives "image/PNG". A name without a dot gives null.
		String imgExtn = getFileExtn(imageName);
		if(imgExtn == null)
		{
			return null;
		}
		if(imgExtn.equalsIgnoreCase("jpg"))
		{
			imgExtn = "jpeg";
		}
		else if(imgExtn.equalsIgnoreCase("svg"))
		{
			imgExtn = "svg+xml";
		}
		return "image/"+imgExtn;
	}
	
	/**  
	 * Returns the extension of the file name as string passed as the argument
	 * @param fileName 
	 * @return extension of the file name 
	 */
	public static String getFileExtn(String fileName)
	{
		String fileExtn=null;
		try
		{
			// Takes the text after the last dot and cuts it at the first character that is not a
			// letter or digit. "img.png?v=2" gives "png", "a.tar.gz" gives "gz", and "file." gives
			// "". A null name is logged and gives null.
			int index = fileName.lastIndexOf(".");
			if(index > -1)
			{
				fileExtn = fileName.substring(index+1,fileName.length());
			}
			if(fileExtn != null)
			{
				Pattern p = Pattern.compile("[^a-z0-9]", Pattern.CASE_INSENSITIVE);
				Matcher m = p.matcher(fileExtn);
				if(m.find())
				{
					fileExtn = fileExtn.substring(0, m.start());
				}
			}
		}
		catch(Exception e)
		{
			logger.log(Level.SEVERE, "Exception while parsing the file name {0} , Exception {1}", new String[]{fileName, IOUtil.getExceptionAsString(e)});
		}	
		return fileExtn;
	}
	
	/**
	 * Creates entries for the passed zip stream
	 * @param zos zip stream in which the entries are to be added
	 * @param dataMap data to be put in the zip stream
	 */
	public static void addEntry(ZipOutputStream zos, Map<Object, InputStream> dataMap)
	{
		try
		{
			// Entry names are the keys' toString(), in the map's iteration order. Every value
			// stream is closed, and zos is closed at the end whether or not all entries were
			// written.
			Set<Object> keys = dataMap.keySet(); 
			for(Object key:keys)
			{
				InputStream imageIs = dataMap.get(key); 
				putNextEntry(key.toString(), zos, imageIs);
			}
		}
		catch(Exception ex)
		{
			logger.log(Level.SEVERE, "Exception populateZip {0}", IOUtil.getExceptionAsString(ex));
			// putNextEntry throws only unchecked exceptions, so this rethrow needs no throws
			// clause.
			throw ex;
		}
		finally
		{
			if(zos != null)			
			{
				try 
				{
					zos.close();
				} 
				catch (Exception e) 
				{
					logger.log(Level.INFO, "Exception: {0} ", IOUtil.getExceptionAsString(e));
				}
			}
		} 
	}

	/**
	 * Writes the passed path as a zip entry in the passed zip stream
	 * @param path path of the zip entry to be created
	 * @param zipStream zip stream in which the entry is to be created
	 * @param entryStream InputStream to be put as zip entry
	 */
	private static void putNextEntry(String path, ZipOutputStream zipStream, InputStream entryStream)
	{
		try
		{
			byte[] bytes = new byte[1024];
			// ZipOutputStream rejects two entries with the same name. That happens when two keys
			// have the same toString(), and it surfaces as a RuntimeException.
			ZipEntry zipEntry = new ZipEntry(path);
			zipStream.putNextEntry(zipEntry);
			int length;
			while ((length = entryStream.read(bytes)) >= 0)
			{
				zipStream.write(bytes, 0, length);
			}
			zipStream.closeEntry();
		}
		catch(Exception ex)
		{
			logger.log(Level.SEVERE, "Exception populateZip {0}", IOUtil.getExceptionAsString(ex));
			throw new RuntimeException(ex);
		}
		finally
		{
			if(entryStream != null)
			{
				try
				{
					entryStream.close();
				}
				catch(Exception e)
				{
					logger.log(Level.INFO, "Exception: {0} ", IOUtil.getExceptionAsString(e));
				}
			}
		}
	}

    /**
     * Gets the bytes from the ByteArrayOutputStream that is written with the bytes from the InputStream passed as argument
     * Stream won't be closed nor flushed
     * @param is input stream to be read from
     * @return bytes taken from the input stream
     */
	public static byte[] getBytesWithoutClosing(InputStream is) throws Exception
    {
        // Reads until is reports end of data and leaves is open; only the buffer over baos is
        // closed. On a ZipInputStream that end is the end of the current entry, so the result is
        // that entry's bytes.
        ByteArrayOutputStream baos = null;
        BufferedOutputStream bos = null;
        byte[] bytes = null;
        try
        {
            baos = new ByteArrayOutputStream();
            bos = new BufferedOutputStream(baos);
            int bufSize = 0;
            int BUF_LEN = 4096;
            byte[] bufr = new byte[BUF_LEN];
            while ((bufSize = is.read(bufr, 0, BUF_LEN)) != -1)
            {
                bos.write(bufr, 0, bufSize);
            }
            bos.flush();
            bufr = null;
            bytes = baos.toByteArray();
        }
        catch(Exception e)
        {
            logger.log(Level.SEVERE, "Exception {0} is {1}", new String[]{IOUtil.getExceptionAsString(e)});
            throw e;
        }
        finally
        {
            if (bos != null)
            {
                try
                {
                    bos.close();
                }
                catch (Exception e)
                {
                    logger.log(Level.INFO, "Exception: {0} ", IOUtil.getExceptionAsString(e));
                }
            }
        }
        return bytes;
    }

	/**
	 * Gets the size of the passed input stream
	 * @param is input stream for which size is needed
	 * @return size of the stream
	 */
	public static long getSize(InputStream is) throws Exception
	{
		// Reads the stream to its end and leaves it open there.
		long size = 0;
		try
		{
			int bufSize = 4*1024;
			byte[] b = new byte[bufSize];
			int read = -1;
			while((read=is.read(b))>=0)
			{
				size =size+read;
			}
		}catch(Exception ex)
		{
			logger.log(Level.SEVERE, "Exception while getting size of the stream : {0} ", IOUtil.getExceptionAsString(ex));
			throw ex;
		}
		return size;
	}

	/**
	 * This method creates a clone of the given InputStream object. The cloned stream can be used to extract data 
	 * separately. Its upto the user to close resources, this method will use.
	 * 
	 * @param is
	 *            - {@link InputStream}
	 * @return Map having InputStream objects
	 */
	public static HashMap<String, InputStream> cloneInputStream(InputStream is) throws Exception
	{
		// Holds the whole stream in memory. The two returned streams, under "original" and
		// "clone", each get their own copy of the bytes, so reading one does not move the other.
		// The passed stream is read to its end but not closed.
		final ByteArrayOutputStream baos = new ByteArrayOutputStream();
		HashMap<String, InputStream> streams = new HashMap<String, InputStream>();
		try
		{
			final byte[] buffer = new byte[1024];
			for (int len; (len = is.read(buffer)) > -1;)
			{
				baos.write(buffer, 0, len);
			}
			baos.flush();
			InputStream clone = new ByteArrayInputStream(baos.toByteArray());
			is = new ByteArrayInputStream(baos.toByteArray());
			streams.put("original", is);
			streams.put("clone", clone);
		}
		catch(Exception e)
		{
			logger.log(Level.SEVERE, "Exception caught while cloning input stream", e);
			throw e;
		}
		finally
		{
			try
			{
				baos.close();
			}
			catch(IOException ex)
			{
				logger.log(Level.SEVERE, "Exception caught while closing ByteArrayOutputStream", ex);
			}
		}
		return streams;
	}

	/**
	 * Returns elements of the zip file
	 * 
	 * @param is
	 *            - InputStream
	 * @return A HashMap having name of the element as key and a ByteArrayInputStream containing it's bytes as it's
	 *         value.
	 * @throws Exception
	 */
	public static Map<String, InputStream> secureParseZipFile(InputStream is) throws Exception
	{
		// Maps each entry name to its bytes, and a repeated name keeps the last entry. Both is and
		// the wrapper are closed at the end, also on failure.
		Map<String, InputStream> zipElement = new HashMap<String, InputStream>();
		ZipInputStreamWrapper zis = null;
		try
		{
			zis = new ZipInputStreamWrapper(is);
			ZSecZipEntry entry = zis.getNextEntry();
			while(entry != null)
			{
				String name = entry.getName();
				byte[] barr = getBytesWithoutClosing(zis);
				zipElement.put(name, new ByteArrayInputStream(barr));
				try
				{
					entry = zis.getNextEntry();
				}
				catch (ZipException ze)
				{
					// A ZipException when moving to the next entry is logged and the move is tried
					// once more. A second failure leaves the method.
					logger.log(Level.SEVERE, "Error while parsing zip entry after {0} is {1}", new String[]{name, IOUtil.getExceptionAsString(ze)});
					entry = zis.getNextEntry();
				}
			}
		}
		catch (Exception e)
		{
			logger.log(Level.WARNING, "Error occurred while parsing zip stream : {0}", new String[]{IOUtil.getExceptionAsString(e)});
			throw e;
		}
		finally
		{
			try
			{
				if(is != null)
				{
					is.close();
				}
			}
			catch(Exception e)
			{
				logger.log(Level.INFO, "Exception: {0} ", IOUtil.getExceptionAsString(e));
				throw e;
			}
			try
			{
				if(zis != null)
					{
					zis.close();
					}
			}
			catch(Exception e)
			{
				logger.log(Level.INFO, "Exception: {0} ", IOUtil.getExceptionAsString(e));
				throw e;
			}
		}
		return zipElement;
	}

    /**
     * Gets the bytes from the ByteArrayOutputStream that is written with the bytes from the InputStream wrapper passed as argument
     * The stream is not closed nor flushed
     * @param is input stream wrapper to be read from
     * @return bytes taken from the input stream
     */
    public static byte[] getBytesWithoutClosing(ZipInputStreamWrapper is) throws Exception
    {
        BufferedOutputStream bos = null;
        byte[] bytes = null;
        try
        {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bos = new BufferedOutputStream(baos);
            int bufSize = 0;
            int BUF_LEN = 4096;
            byte[] bufr = new byte[BUF_LEN];
            while ((bufSize = is.read(bufr, 0, BUF_LEN)) != -1)
            {
                bos.write(bufr, 0, bufSize);
            }
            bos.flush();
            bufr = null;
            bytes = baos.toByteArray();
        }
        catch(Exception e)
        {
            logger.log(Level.SEVERE, "Exception {0} is {1}", new String[]{IOUtil.getExceptionAsString(e)});
            throw e;
        }
        finally
        {
            if (bos != null)
            {
                try
                {
                    bos.close();
                }
                catch (Exception e)
                {
                    logger.log(Level.INFO, "Exception: {0} ", IOUtil.getExceptionAsString(e));
                }
            }
        }
        return bytes;
    }

    @Deprecated
	public static Map<String, InputStream> parseZipFile(InputStream is) throws Exception
	{
		// Same flow as secureParseZipFile, over java.util.zip.ZipInputStream.
		Map<String, InputStream> zipElement = new HashMap<String, InputStream>();
		ZipInputStream zis = null;
		try
		{
			zis = new ZipInputStream(is);
			ZipEntry entry = zis.getNextEntry();
			while(entry != null)
			{
				String name = entry.getName();
				// ZipInputStream.read returns -1 at the end of the current entry, so barr holds
				// that entry alone.
				byte[] barr = getBytesWithoutClosing(zis);
				zipElement.put(name, new ByteArrayInputStream(barr));
				try
				{
					entry = zis.getNextEntry();
				}
				catch (ZipException ze)
				{
					logger.log(Level.SEVERE, "Error while parsing zip entry after {0} is {1}", new String[]{name, IOUtil.getExceptionAsString(ze)});
					entry = zis.getNextEntry();
				}
			}
		}
		catch (Exception e)
		{
			logger.log(Level.WARNING, "Error while parsing zip stream is {0}", new String[]{IOUtil.getExceptionAsString(e)});
			throw e;
		}
		finally
		{
			try
			{
				if(is != null)
				{
					is.close();
				}
			}
			catch(Exception e)
			{
				logger.log(Level.INFO, "Exception: {0} ", IOUtil.getExceptionAsString(e));
				throw e;
			}
			try
			{
				if(zis != null)
					{
					zis.close();
					}
			}
			catch(Exception e)
			{
				logger.log(Level.INFO, "Exception: {0} ", IOUtil.getExceptionAsString(e));
				throw e;
			}
		}
		return zipElement;
	}
	
}
