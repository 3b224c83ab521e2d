/*
 * File helpers: read a stream as UTF-8 text, delete a directory tree while keeping the First Aid
 * data file, and build File paths in the app's cache and private storage.
 */
package com.belvarel.medical.utils;

import android.content.Context;
import android.util.Log;

import com.belvarel.medical.Constants;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class FileHandler {
    public static String convertStreamAsString(InputStream is) {
        // An IOException gives an empty string, so callers cannot tell a read failure from an
        // empty stream.
        String str = "";
        try {
            str = IOUtils.toString(is, "utf-8");
        } catch (IOException e) {
            Log.d("FileHandler", "Read Error");
        }
        return str;
    }
    
    public static boolean deleteDirectory(File path) {
        if(path.exists()) {
            File[] files = path.listFiles();
            for(int i=0; i<files.length; i++) {
                if(files[i].isDirectory()) {
                    deleteDirectory(files[i]);
                }
                else {
                    //Leave the First Aid data file
                    if (!files[i].getName().equalsIgnoreCase(Constants.FIRST_AID_XML_FILE)) {
                        Log.d("File Handler", "Entered in First Aid File");
                        files[i].delete();
                    }
                }
            }
        }
        // A kept First Aid file leaves its directory non-empty, so deleting that directory fails
        // and the method returns false.
        return(path.delete());
    }

    public static File getCacheDirectoryWithFile(Context context, String fileName) {
    	return new File(context.getCacheDir(), fileName);
    }

    public static File getTempDirectoryWithFile(Context context, String fileName) {
    	// getFileStreamPath resolves "cookies" inside the app's private files directory; mkdir
    	// makes only that one level.
    	File dir = context.getFileStreamPath("cookies");
    	if(!dir.exists())
    		dir.mkdir();
    	return new File(dir, fileName);
    }
}
