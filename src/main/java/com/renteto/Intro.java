/*
 * Splash screen that waits 3 seconds, makes sure the player folders exist, installs the bundled
 * sample tracks on first run and then opens Main. The install copies the raw resource mp3sample to
 * a zip under /sdcard/RenteTo, extracts it into the Mp3Sample folder with doUnzip and deletes the
 * zip.
 */
package com.renteto;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class Intro extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.intro);
		
		Runnable run = new Runnable(){
		    
			@Override
			public void run() {
				
				File path = new File(Common.Root); 
				// The Mp3Sample folder serves as the installed marker: the sample is unpacked only
				// while that folder is absent.
				if(!path.isDirectory()){ path.mkdirs();}
				path = new File("/sdcard/M2dPlayer/Mp3Sample");
				if(!path.isDirectory()){
					path.mkdirs();
					new File("/sdcard/RenteTo").mkdirs();
					try {
						readSampleFromRawResource(getResources());
						doUnzip("/sdcard/RenteTo/mp3sample.zip", "/sdcard/M2dPlayer/Mp3Sample");
						File file = new File("/sdcard/RenteTo/mp3sample.zip");
						file.delete();
					}
					catch(Exception e) {
							e.printStackTrace();
							path.delete(); // Removes the empty folder, so the next start installs again
					}
					
			    }
			    Intent i = new Intent(Intro.this, Main.class);
			    startActivity(i);
			    finish();				
			}
		};
		Handler h = new Handler();
		// The Handler created here posts to the main thread, so the copy and unzip run on the UI
		// thread before Main opens.
		h.postDelayed(run, 3000);							
	}
	
	public void doUnzip(String inputZip, String destinationDirectory) throws IOException {
		int BUFFER = 2048;
		List zipFiles = new ArrayList();
		File sourceZipFile = new File(inputZip);
		File unzipDestinationDirectory = new File(destinationDirectory);
		// mkdir creates only the last level, so the parent must already exist, as run ensures.
		unzipDestinationDirectory.mkdir();

		// Open Zip file for reading
		ZipFile zipFile = new ZipFile(sourceZipFile, ZipFile.OPEN_READ);
		
		// Create an enumeration of the entries in the zip file
		Enumeration zipFileEntries = zipFile.entries();
		// Process each entry
		while (zipFileEntries.hasMoreElements()) {
			// grab a zip file entry
			ZipEntry entry = (ZipEntry) zipFileEntries.nextElement();
			String currentEntry = entry.getName();
			File destFile = new File(unzipDestinationDirectory, currentEntry);
			// Entries are flattened: only the last name part is kept. So a/b/c.mp3 is written as
			// <destination>/c.mp3, and same-named entries from different folders overwrite each
			// other.
			File destFile1 = new File(unzipDestinationDirectory, destFile.getName());
			
			if (currentEntry.endsWith(".zip")) {
				zipFiles.add(destFile1.getAbsolutePath());
			}							
			// create the parent directory structure if needed
			destFile1.getParentFile().mkdirs();
		
			
			// Directory entries write nothing, because after flattening no folder is needed for
			// them.
			if (!entry.isDirectory()) {
				
				BufferedInputStream is = new BufferedInputStream(zipFile.getInputStream(entry));
				int currentByte;
				// establish buffer for writing file
				byte data[] = new byte[BUFFER];
	
				// write the current file to disk
				FileOutputStream fos = new FileOutputStream(destFile1);
				BufferedOutputStream dest = new BufferedOutputStream(fos, BUFFER);
	
				// read and write until last byte is encountered
				while ((currentByte = is.read(data, 0, BUFFER)) != -1) {
					dest.write(data, 0, currentByte);
				}
				dest.flush();
				dest.close();
				is.close();
			}
		}
		zipFile.close();
		// Each nested zip is extracted recursively into a folder named after it without .zip, e.g.
		// <destination>/more.zip into <destination>/more. The nested zip file itself is left in
		// place.
		for (Iterator iter = zipFiles.iterator(); iter.hasNext();) {
			String zipName = (String) iter.next();
			doUnzip(zipName, zipName.substring(0, zipName.lastIndexOf(".zip")));
		}							
	}
	
	public void readSampleFromRawResource(Resources resources) throws Resources.NotFoundException, IOException, FileNotFoundException {
	   
		// The resource is looked up by name at run time. If mp3sample is absent, getIdentifier
		// returns 0 and openRawResource throws, which run catches.
		Copy2Phone(resources, getResources().getIdentifier("mp3sample", "raw", getPackageName()),"/sdcard/RenteTo/mp3sample.zip");
	}
	
	public void Copy2Phone(Resources resources, int ResourceId, String targetPath) throws IOException {

		byte[] bytes = new byte[8192];
	
		InputStream is = resources.openRawResource(ResourceId);

		BufferedInputStream bis = new BufferedInputStream(is);
		
		// This always writes to the fixed zip path that run unzips and then deletes.
		FileOutputStream fos = new FileOutputStream("/sdcard/RenteTo/mp3sample.zip");
		
		while(true) {
			int length = bis.read(bytes);
			if (length < 0) break;
			fos.write(bytes, 0, length);
		}

		fos.flush();
		fos.close();
		bis.close();
	}
}
