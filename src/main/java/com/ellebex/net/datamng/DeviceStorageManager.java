/*
 * Persists the app's data to the device as plain text, Java-serialized objects or bundled asset
 * text, and reads it back. Each save method has a matching read method that uses the same file
 * name, either in the app-private internal store (via Context) or in an AppDataFiles folder at the
 * root of external storage. Every external-storage method first ensures that folder exists and
 * does nothing when the medium is not mounted. Failures are logged or ignored rather than thrown,
 * so readers report "nothing stored" or "unreadable" by returning null, and writers by leaving no
 * file.
 */
package com.ellebex.net.datamng;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;

import com.ellebex.net.config.AppConfigDataObject;
import com.ellebex.net.config.VisitorData;
import com.ellebex.net.lang.LanguageObj;
import com.ellebex.net.utils.mLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;

public final class DeviceStorageManager {
	
	/**
	 * These names are protected and non-final, so other classes in this package can reassign them;
	 * a new value changes where every later save and read looks, and files written under the old
	 * name are not found again.
	 */
	protected static String DEFAULT_SD_FOLDER_NAME = "AppDataFiles";
	protected static String DEFAULT_PLATFORM_FILE_NAME = "TempPlatformData.txt";
	protected static String DEFAULT_CONFIGURATION_FILE_NAME = "ConfigData.data";
	protected static String DEFAULT_LANGUAGE_PREFIX = "Lang_";
	protected static String DEFAULT_VISITOR_DATA_FILE_NAME = "VisitorData.data";
	
	// The classes a configuration is made of (besides its time zone and primitive arrays): the only
	// ones read back from shared storage.
	private static final Set<Class<?>> CONFIG_CLASSES = new HashSet<Class<?>>(Arrays.<Class<?>>asList(AppConfigDataObject.class,
			CreditCardType.class, String.class, Integer.class, Number.class, Boolean.class, ArrayList.class, HashMap.class, TreeSet.class));
	
	/**
	 * Writes jsonData to AppDataFiles/TempPlatformData.txt, replacing the previous file. If
	 * storage is not mounted, file stays null and nothing happens. A null jsonData still deletes
	 * the old file but writes nothing, leaving no file behind.
	 */
	public static void storeStringToExternalStorage(final String jsonData)
	{
		File file = null;
		
		// The folder must exist before FileWriter opens the file, because FileWriter does not
		// create parent directories.
		initExternalPublicStorageDirectory();
		
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) 
		{
		    file = new File(Environment.getExternalStorageDirectory(),File.separator + DEFAULT_SD_FOLDER_NAME + File.separator + DEFAULT_PLATFORM_FILE_NAME);
		    
		    if(file.exists())
		    {
		    	file.delete();
		    }
		}
		 
		if(file != null && jsonData != null)
		{ 
			try
			{
				final FileWriter fileWriter = new FileWriter(file);
				
				fileWriter.append(jsonData);
				fileWriter.flush();
				fileWriter.close();
			}
			catch (final IOException e)
			{
				mLogger.printDebug("DEBUG MESSAGE : " + e.toString());
			}
		}
	}
	
	/**
	 * Same as the single-argument version, but the caller picks the name and ".txt" is appended:
	 * for "prices" the path is AppDataFiles/prices.txt. getStringFromExternalStorage(String) must
	 * be given the same name without the extension.
	 */
	public static void storeStringToExternalStorage(final String jsonData, final String filename)
	{
		File file = null;
		
		initExternalPublicStorageDirectory();
		
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) 
		{
		    file = new File(Environment.getExternalStorageDirectory(),File.separator + DEFAULT_SD_FOLDER_NAME + File.separator + filename + ".txt");
		    
		    if(file.exists())
		    {
		    	file.delete();
		    }
		}
		 
		if(file != null && jsonData != null)
		{ 
			try
			{
				final FileWriter fileWriter = new FileWriter(file);
				
				fileWriter.append(jsonData);
				fileWriter.flush();
				fileWriter.close();
			}
			catch (final IOException e)
			{
				mLogger.printDebug("DEBUG MESSAGE : " + e.toString());
			}
		}
	}

	/**
	 * Opening with MODE_PRIVATE and no append flag truncates the file, so each call replaces the
	 * earlier contents. dataJson must not be null, because getBytes is called on it outside the
	 * caught exceptions.
	 */
	public static void storeStringToInternalStorage(final Context context,final String dataJson)
	{
		try
		{
			final FileOutputStream os = context.openFileOutput(DEFAULT_PLATFORM_FILE_NAME, Context.MODE_PRIVATE);
			os.write(dataJson.getBytes());
			os.close();
		} 
		catch (final FileNotFoundException e)
		{
			mLogger.printInfo("ERROR: " + e.toString());
		}
		catch (final IOException e)
		{
			mLogger.printInfo("ERROR: " + e.toString());
		}
	}
	
	/**
	 * Reads back what storeStringToInternalStorage wrote, one line at a time, putting '\n' after
	 * every line: stored "a\nb" comes back as "a\nb\n". Returns null when the file was never
	 * written or a read error occurs, and "" for an empty file.
	 */
	public static String getStringFromInternalStorage(final Context context)
	{
		String ret = null;
		
		try
		{
			final FileInputStream inputStream = context.openFileInput(DEFAULT_PLATFORM_FILE_NAME);
		 
			if ( inputStream != null ) 
			{
				final StringBuilder text = new StringBuilder();
		
				try 
				{
					 final BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
					 String line;
					 
					 while ((line = br.readLine()) != null) 
					 {
						 text.append(line);
						 text.append('\n');
					 }
					 
					 br.close();
					 
					 ret = text.toString();
				}
				catch (final IOException e) 
				{
					mLogger.printDebug("ERROR : " + e.toString());
				}
			}
		}
		catch(final FileNotFoundException e)
		{
			mLogger.printDebug("ERROR : " + e.toString());
		}
		
		return ret;
	}
	
	/**
	 * Counterpart of storeStringToExternalStorage(String) with the same line handling. Returns
	 * null when storage is unmounted, the file is absent, or reading fails.
	 */
	public static String getStringFromExternalStorage()
	{
		String ret = null;
		
		initExternalPublicStorageDirectory();
		
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) 
		{
			final File file = new File(Environment.getExternalStorageDirectory(), File.separator + DEFAULT_SD_FOLDER_NAME + File.separator + DEFAULT_PLATFORM_FILE_NAME);
			
			if(file.exists())
			{
				final StringBuilder text = new StringBuilder();
			
				try 
				{
					final BufferedReader br = new BufferedReader(new FileReader(file));
					String line;
				 
					while ((line = br.readLine()) != null) 
					{
						text.append(line);
						text.append('\n');
					}
				 
					ret = text.toString();
					br.close();
				}
				catch (final IOException e) {}
			}
		}
		
		return ret;
	}

	/**
	 * Counterpart of the two-argument store method: it reads AppDataFiles/<filename>.txt and
	 * returns null under the same conditions as the no-argument version.
	 */
	public static String getStringFromExternalStorage(final String filename)
	{
		String ret = null;
		
		initExternalPublicStorageDirectory();
		
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) 
		{
			final File file = new File(Environment.getExternalStorageDirectory(), File.separator + DEFAULT_SD_FOLDER_NAME + File.separator + filename + ".txt");
			
			if(file.exists())
			{
				final StringBuilder text = new StringBuilder();
			
				try 
				{
					final BufferedReader br = new BufferedReader(new FileReader(file));
					String line;
				 
					while ((line = br.readLine()) != null) 
					{
						text.append(line);
						text.append('\n');
					}
				 
					ret = text.toString();
					br.close();
				}
				catch (final IOException e)
				{
					mLogger.printDebug("DEBUG MESSAGE : " + e.toString());
				}
			}
		}
		
		return ret;
	}
		
	/**
	 * Replaces AppDataFiles/ConfigData.data with the Java-serialized configData. A null configData
	 * deletes the old file and writes nothing. Stream errors are swallowed, so the caller cannot
	 * tell whether the save happened.
	 */
	public static void saveSerializedConfigObjectToExternalStorage(final AppConfigDataObject configData)
	{
		File file = null;
		
		initExternalPublicStorageDirectory();
		
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) 
		{
		    file = new File(Environment.getExternalStorageDirectory(),File.separator + DEFAULT_SD_FOLDER_NAME + File.separator + DEFAULT_CONFIGURATION_FILE_NAME);
		    
		    if(file.exists())
		    {
		    	file.delete();
		    }
		}
		 
		if(file != null && configData != null)
		{ 
			ObjectOutputStream ostream;
			
			try
			{
				ostream = new ObjectOutputStream(new FileOutputStream(file));
				ostream.writeObject(configData);
				ostream.close();
			}
			catch(final FileNotFoundException e){}
			catch(final IOException e){}
		}
	}
	
	/**
	 * Returns the configuration stored by saveSerializedConfigObjectToExternalStorage, or null
	 * when storage is unmounted, the file is absent, or anything goes wrong while reading.
	 */
	public static AppConfigDataObject getSerializedConfigObjectFromExternalStorage()
	{
		AppConfigDataObject ret = null;
		
		initExternalPublicStorageDirectory();
		
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) 
		{
			final File file = new File(Environment.getExternalStorageDirectory(), File.separator + DEFAULT_SD_FOLDER_NAME + File.separator + DEFAULT_CONFIGURATION_FILE_NAME);
			
			if(file.exists())
			{
				ObjectInputStream ois;

				try
				{
					// resolveClass runs for every class descriptor in the stream before any object
					// of that class is built. It accepts only CONFIG_CLASSES, any TimeZone subtype
					// (the concrete zone class varies) and arrays of primitives. Any other class
					// raises InvalidClassException, which the catch below turns into null. If
					// AppConfigDataObject gains a field of a new type, that type must be added to
					// CONFIG_CLASSES, or every load returns null.
					ois = new ObjectInputStream(new FileInputStream(file)) {
						@Override
						protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
							Class<?> type = super.resolveClass(desc);
							if (!CONFIG_CLASSES.contains(type) && !TimeZone.class.isAssignableFrom(type) && !(type.isArray() && type.getComponentType().isPrimitive()))
								throw new InvalidClassException(desc.getName(), "not part of a configuration");
							return type;
						}
					};

					ret = (AppConfigDataObject) ois.readObject();
					ois.close();
				}
				catch(final Throwable e)
				{
					ret = null;
				}
			}
		}
		
		return ret;
	}
	
	/**
	 * Writes configData to the private ConfigData.data, replacing it. The finally block closes fos
	 * even when writeObject throws. A null configData still opens, and thereby empties, the file.
	 */
	public static void saveSerializedConfigObjectToInternalStorage(final Context context, final AppConfigDataObject configData)
	{
		ObjectOutputStream ostream;
		FileOutputStream fos = null;
		
		try
		{
			fos = context.openFileOutput(DEFAULT_CONFIGURATION_FILE_NAME, Context.MODE_PRIVATE);
			
			if(fos != null)
			{
				if(configData != null)
				{
					ostream = new ObjectOutputStream(fos);
					ostream.writeObject(configData);
					ostream.close();
				}
			}
		} 
		catch (FileNotFoundException e)
		{
			mLogger.printDebug("ERROR : " + e.toString());
		}
		catch (IOException e)
		{
			mLogger.printDebug("ERROR : " + e.toString());
		}
		finally
		{
			try
			{
				if(fos != null)
					fos.close();
			}
			catch (IOException e) {}
		}
	}
	
	/**
	 * Returns the object saved by saveSerializedConfigObjectToInternalStorage. Gives null, after
	 * logging, when the file is missing, corrupt, or names a class not available.
	 */
	public static AppConfigDataObject getSerializedConfigObjectFromInternalStorage(final Context context)
	{
		AppConfigDataObject ret = null;
		
		ObjectInputStream ois;
		FileInputStream fis;
		
		try
		{
			fis = context.openFileInput(DEFAULT_CONFIGURATION_FILE_NAME);
			
			if(fis != null)
			{
				ois = new ObjectInputStream(fis);
				
				ret = (AppConfigDataObject) ois.readObject();
				ois.close();
			}
		} 
		catch (FileNotFoundException e)
		{
			mLogger.printDebug("ERROR : " + e.toString());
		}
		catch (StreamCorruptedException e)
		{
			mLogger.printDebug("ERROR : " + e.toString());
		}
		catch (IOException e)
		{
			mLogger.printDebug("ERROR : " + e.toString());
		}
		catch (ClassNotFoundException e)
		{
			mLogger.printDebug("ERROR : " + e.toString());
		}
		
		return ret;
	}
	
	/**
	 * Stores each language in its own private file named Lang_<locale>.data: locale "en" gives
	 * Lang_en.data. languageObj must not be null, because its locale builds the file name before
	 * the null check is reached.
	 */
	public static void saveLanguageToInternalStorage(final Context context, final LanguageObj languageObj)
	{
		ObjectOutputStream ostream;
		FileOutputStream fos;
		
		try
		{
			fos = context.openFileOutput(DEFAULT_LANGUAGE_PREFIX + languageObj.getLanguageLocale() + ".data", Context.MODE_PRIVATE);
			
			if(fos != null)
			{
				if(languageObj != null)
				{
					ostream = new ObjectOutputStream(fos);
					ostream.writeObject(languageObj);
					ostream.close();
				}
			}
		} 
		catch (FileNotFoundException e)
		{
			mLogger.printDebug("ERROR : " + e.toString());
		}
		catch (IOException e)
		{
			mLogger.printDebug("ERROR : " + e.toString());
		}
	}
	
	/**
	 * languageLocal must match the getLanguageLocale() value used when saving, or the file is not
	 * found and null is returned.
	 */
	public static LanguageObj getLanguageFromInternalStorage(final Context context, final String languageLocal)
	{
		LanguageObj ret = null;

		ObjectInputStream ois;
		FileInputStream fis;
		
		try
		{
			fis = context.openFileInput(DEFAULT_LANGUAGE_PREFIX + languageLocal + ".data");
			
			if(fis != null)
			{
				ois = new ObjectInputStream(fis);
				
				ret = (LanguageObj) ois.readObject();
				
				ois.close();
			}
		} 
		catch (FileNotFoundException e)
		{
			mLogger.printDebug("ERROR : " + e.toString());
		}
		catch (StreamCorruptedException e)
		{
			mLogger.printDebug("ERROR : " + e.toString());
		}
		catch (IOException e)
		{
			mLogger.printDebug("ERROR : " + e.toString());
		}
		catch (ClassNotFoundException e)
		{
			mLogger.printDebug("ERROR : " + e.toString());
		}
		
		return ret;
	}
	
	/**
	 * Writes visitorData to the private VisitorData.data, overwriting the previous visitor. fos is
	 * closed in finally whether or not serialization succeeds.
	 */
	public static void saveVisitorDataToInternalStorage(final Context context, final VisitorData visitorData)
	{
		ObjectOutputStream ostream;
		FileOutputStream fos = null;
		
		try
		{
			fos = context.openFileOutput(DEFAULT_VISITOR_DATA_FILE_NAME, Context.MODE_PRIVATE);
			
			if(fos != null)
			{
				if(visitorData != null)
				{
					ostream = new ObjectOutputStream(fos);
					ostream.writeObject(visitorData);
					ostream.close();
				}
			}
		} 
		catch (FileNotFoundException e)
		{
			mLogger.printDebug("ERROR : " + e.toString());
		}
		catch (IOException e)
		{
			mLogger.printDebug("ERROR : " + e.toString());
		}
		finally
		{
			try
			{
				if(fos != null)
					fos.close();
			}
			catch (IOException e) {}
		}
	}
	
	/**
	 * Returns null when no visitor was saved or the file cannot be deserialized.
	 */
	public static VisitorData getVisitorDataFromInternalStorage(final Context context)
	{
		VisitorData visitorDat = null;

		ObjectInputStream ois;
		FileInputStream fis;
		
		try
		{
			fis = context.openFileInput(DEFAULT_VISITOR_DATA_FILE_NAME);
			
			if(fis != null)
			{
				ois = new ObjectInputStream(fis);
				
				visitorDat = (VisitorData) ois.readObject();
				
				ois.close();
			}
		} 
		catch (FileNotFoundException e)
		{
			mLogger.printDebug("ERROR : " + e.toString());
		}
		catch (StreamCorruptedException e)
		{
			mLogger.printDebug("ERROR : " + e.toString());
		}
		catch (IOException e)
		{
			mLogger.printDebug("ERROR : " + e.toString());
		}
		catch (ClassNotFoundException e)
		{
			mLogger.printDebug("ERROR : " + e.toString());
		}
		
		return visitorDat;
	}
	
	/**
	 * Reads a text asset bundled with the app and joins its lines with no separator: an asset
	 * holding "a\nb" returns "ab". Returns whatever was read before an error, and "" when the
	 * asset does not exist.
	 */
	static public String readFromfile(final String fileName, final Context context) 
	{    
		final StringBuilder returnString = new StringBuilder();    
		InputStream fIn = null;
		InputStreamReader isr = null;    
		BufferedReader input = null;
		
		try
		{	
			final AssetManager assetManager = context.getResources().getAssets();
			// ACCESS_UNKNOWN gives the asset manager no hint about how the stream will be read.
			fIn = assetManager.open(fileName, AssetManager.ACCESS_UNKNOWN);  
			isr = new InputStreamReader(fIn); 
			input = new BufferedReader(isr);    
			String line = ""; 
			
			while ((line = input.readLine()) != null)
			{
				returnString.append(line);    
			}
		}
		catch(final Exception e)
		{
			e.getMessage();
		}
		finally 
		{
			try 
			{   
				if (isr != null) 
				{
					isr.close();            
				}        
				if (fIn != null) 
				{
					fIn.close();            
				}        
				if (input != null)
				{
					input.close();            
				}    
			} 	    
			catch (Exception e) 
			{	
				e.getMessage();    
			}
		}
		return returnString.toString(); 
	} 
	
	//################################ TOOLS ################################//
	
	private static void initExternalPublicStorageDirectory()
	{
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			return;
		}
		
		final File myNewFolder = new File(Environment.getExternalStorageDirectory(), File.separator + DEFAULT_SD_FOLDER_NAME);
		
	    if(!myNewFolder.exists()) 
	    {
	    	myNewFolder.mkdirs();
	    }
	}
}
