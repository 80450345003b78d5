package unnamed;

import android.content.Context;
import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;

/**
 * Process-wide singleton. Every call to getInstance with a non-null context replaces the stored
 * context.
 */
public class FileManager {
    
    private Context context;
    private static String logTag = FileManager.class.getSimpleName();
    private static FileManager instance = null;


    private FileManager(Context context)
    {
        this.setContext(context);
    }

    /**
     * If the first call passes null, the instance has no context, and moveDatabases and moveFile
     * return 0 without doing anything until a context is set.
     */
    public static FileManager getInstance(Context ctx)
    {
        if (instance == null)
            instance = new FileManager(ctx);

        if (ctx != null && instance != null)
            instance.setContext(ctx);

        return instance;
    }

    
    /**
     * @brief Copy a file from a given path to an another path
     * 
     * 
     * @param from Path of the file to copy
     * @param destination Destination dir of the copy
     * 
     * @return True when the file was copied, false otherwise
     */
    public static boolean copyFile(String from, String destination)
    {
        byte[] buffer = new byte[1024];
        File fromFile = new File(from);
        File toDir = new File(destination);
        // The destination directory is created first so the FileOutputStream below can open the
        // target. The copy keeps the source file name.
        toDir.mkdirs();

        String fileName = fromFile.getName();

        InputStream in = null;
        OutputStream out = null;
        try
        {
            in = new FileInputStream(from);
            // An existing file at the target is overwritten. Errors are logged and the copy
            // returns false.
            out = new FileOutputStream(destination + "/" + fileName);

            int length;
            while ((length = in.read(buffer)) != -1)
                out.write(buffer, 0, length);

            in.close();
            out.flush();
            out.close();
            return true;
        }
        catch (Exception e)
        {
            Log.e("PI (intern)", FileManager.logTag + ":error copy file " + from + " to " + destination);
            return false;
        }
        finally
        {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    
    /**
     * @brief Delete a file/directory (and all sub-directories if necessary)
     * 
     * Delete a given file from the file system.
     * 
     * @param f A handle on the file/directory that should be deleted
     * @return True on success, false otherwise
     */
    private boolean deleteRecursively(File f) 
    {
        // Children are removed first because File.delete() fails on a non-empty directory.
        if (f.isDirectory())
        	for (File child : f.listFiles()) 
                if (FileManager.this.deleteRecursively(child))
                	Log.i("PI (intern)", FileManager.logTag + ":delete" + child.getPath());
        
        return f.delete();
    }

    
    /**
     * @brief Move map's databases located in the specified directory to the databases dir.
     * 
     * The method looks for databases files, i.e. files containing .sqlite, in the
     * given directory, and move them to the databases directory created
     * by Android.
     * 
     * @param filesDir directory containing the maps databases (files).
     * 
     * @return -1 if at least one database was moved and no copy failed, 0 otherwise
     */
    public int moveDatabases(File filesDir)
    {
    	int result = 0;
    	
    	// Both the database copies and the final deletion need a context and an existing source
    	// directory. Otherwise nothing happens and 0 is returned.
    	if (this.context != null && filesDir != null && filesDir.isDirectory())
    	{
    		try
    		{
    			File[] files = filesDir.listFiles();

    			for (File f : files)
    			{
    				// A substring match, so names like "x.sqlite-journal" are moved too.
    				if (f.getName().contains(".sqlite"))
    				{
    					// The target is the "databases" folder next to the directory returned by
    					// getDir("databases"), i.e. a sibling inside the app data dir.
    					File dest = new File(this.context.getDir("databases", Context.MODE_PRIVATE).getParent() + "/databases/" + f.getName());
    					if (dest.exists())
    						dest.delete();
    					
    					// A failed copy returns 0 and keeps the source directory.
    					if (!FileManager.copyFile(f.getAbsolutePath(), this.context.getDir("databases", Context.MODE_PRIVATE).getParent() + "/databases/"))
    						return 0;
    					result = -1;
    				}
    			}
    		}
    		catch (Exception e)
    		{
    			Log.i("PI (intern)", FileManager.logTag + ":error to move file from " + filesDir + ":" + e.getMessage());
    		}
    		
    		// Delete original files/dirs from the source directory
    		this.deleteRecursively(filesDir);
    	}
    	
    	return result;
    }

    
    /**
     * @brief Unzip file to the directory <code>outDir</code>
     * 
     * @param zipFile Zip file handle
     * @param outDir Directory to create all files
     * 
     * @return -1 on success, 0 when the extraction fails
     */
    public int extractZip(File zipFile, File outDir) 
    {
    	// DEBUG
    	long startTime;
    	long totalTime = 0;
    	startTime = System.currentTimeMillis();
    	ZipInputStream zipIn = null;


        // Entry names are resolved against the parent of outDir. With outDir /a/maps, the entry
        // "maps/x.sqlite" is written to /a/maps/x.sqlite.
        String destination = outDir.getParent() + "/";
 
        try 
        {
        	// Any previous extraction is removed first, so files absent from the new archive do
        	// not survive.
        	if (outDir.exists())
        		this.deleteRecursively(outDir);
        	
        	zipIn = new ZipInputStream(new FileInputStream(zipFile));
            ZipEntry entry = null;
            byte[] buffer = new byte[4096];
            int read = 0;
            
	        while ((entry = zipIn.getNextEntry()) != null) 
	        {
	        	// Skip entries that would be written outside the destination directory
	        	File target = new File(destination, entry.getName());
	        	// The trailing separator matters: without it, a sibling directory such as
	        	// "/a/mapsX" would pass a prefix check against "/a/maps".
	        	if (!target.getCanonicalPath().startsWith(new File(destination).getCanonicalPath() + File.separator))
	        		continue;
	        	
	        	if (entry.isDirectory())
	        	{
	   
	        		File dir = new File(destination, entry.getName());
	                // mkdir only creates one level. A directory or file entry whose parent was not
	                // created by an earlier entry fails, and the outer catch stops the whole
	                // extraction.
	                if(!dir.exists())
	                    dir.mkdir();
	                
	                Log.i("PI (intern)", FileManager.logTag + ": create [DIR] " + entry.getName());
	        	}
	        	else
	        	{
	     
		            FileOutputStream fos = new FileOutputStream(destination + entry.getName());
		            try
		            {
		            // ZipInputStream.read returns -1 at the end of the current entry, so this loop
		            // copies exactly one entry.
		            while((read = zipIn.read(buffer)) != -1) 
		                fos.write(buffer, 0, read);
		            }
		            finally
		            {
		                fos.close();
		            }
		            
		    		Log.i("PI (intern)", FileManager.logTag + ": extract [FILE] " + entry.getName());
	        	}
	        }

	        // close the ZipInputStream
	        zipIn.close();
	        
	    	totalTime = System.currentTimeMillis() - startTime;
	    	
	    	// The archive is deleted only when every entry was processed without an exception.
	    	zipFile.delete();
	    	
	    	return -1;
        }
        catch (ZipException zipExc) 
        {
			Log.e("PI (intern)", FileManager.logTag + ":Fail to extract (1):" + zipExc.getMessage());
			return 0;
        }
        catch (Exception ioExc) 
        {
			Log.e("PI (intern)", FileManager.logTag + ":Fail to extract (2):" + ioExc.getMessage());

			return 0;
        }
        finally
        {
    		// totalTime is set only on the success path, so a failed extraction logs 0 seconds.
    		Log.i("PI (intern)", FileManager.logTag + ":COMPLETED in " + (totalTime / 1000) + " seconds.");
    		closeQuietly(zipIn);
        }
    }
    
    
    /**
     * @brief Ensure that the dir at "path" exists
     * 
     * @param path Path of the dir to test/create
     * 
     * @return True if the dir exists/was successfully created
     */
    public boolean ensureDirectory(String path)
    {
    	File appDir = new File(path);
    	
    	// mkdirs also creates missing parents. false means creation failed.
    	if (!appDir.exists())
    		return appDir.mkdirs();
    	else
    		return (true);
    }
    
    /**
     * @brief Move file to the directory <code>outDir</code>
     * 
     * @param file File to move
     * @param outDir Directory to create all files
     * 
     * @return -1 if the file was copied, 0 otherwise
     */
    public int moveFile(File file, File outDir) 
    {
    	int result = 0;
    	
    	// The source must be an existing regular file, and a context must be set.
    	if (this.context != null && file != null && file.isFile() && file.exists())
    	{
    		try
    		{
    			// Any existing copy at the target is removed before copying. A failed copy returns 0
    			// and keeps the original; otherwise it is deleted afterwards.
    			File dest = new File(outDir.getPath() + "/" + file.getName());
    			if (dest.exists())
    				dest.delete();
    			
    			if (!FileManager.copyFile(file.getAbsolutePath(), outDir.getPath() + "/"))
    				return 0;
    			result = -1;
    		}
    		catch (Exception e)
    		{
    			Log.i("PI (intern)", FileManager.logTag + ":error to move file from " + file.getAbsolutePath() + ":" + e.getMessage());
    		}
    		
    		// Delete the original file
    		this.deleteRecursively(file);
    	}
    	
    	return result;
    }

    
    /**
     * @brief Update the FileManager android context
     * 
     * @param ctx Android context to define
     */
    public void setContext(Context ctx)
    {
        this.context = ctx;
    }

    private static void closeQuietly(Closeable c)
    {
        if (c == null)
            return;
        try
        {
            c.close();
        }
        catch (IOException e)
        {
            Log.e("PI (intern)", FileManager.logTag + ":error closing stream");
        }
    }


	public boolean deleteFile(String filename)
	{
    	File file = new File(filename);
    	// A missing file counts as success.
    	if (file.exists())
    		return file.delete();
    	else
    		return true;
	}
}
