/*
 * Resolves themed resources by name, looking each one up first under packName and then under the
 * app's own package name, and copies bundled asset trees into a directory on disk. The constructor
 * fixes the state every lookup uses: packName is set before getThemeResources runs, because that
 * method loads the Resources for packName, and the result is kept in mThemeResources. Typed
 * getters such as getThemeString, getThemeBool and getThemeInt catch NotFoundException and fall
 * back to the context's own resources or to a default. copyAssetsFileOrDir walks the asset tree
 * recursively and hands each leaf to copyFile.
 */
package tmanager;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.util.Logger;
import android.view.View;

import com.android.launcher3.LauncherAppState;
import com.android.launcher3.LauncherApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ThemeManager {
	private Context mContext;

	private final SharedPreferences mSharedPrefs;
	public final String THEME_PREFS_PACKAGE_NAME = "theme_prefs_package_name";
	private Resources mThemeResources;

	/**
	 * Static, so it is shared by all instances and overwritten by each constructor with the
	 * context's package name.
	 */
	private static String packName = "";

	private final String LOG_TAG = "ThemeManager";

	/**
	 * Only a path is built here; nothing in this class creates or checks the file.
	 */
	private File cocosLibFile;

	public ThemeManager(Context c) {
		mContext = c;

		mSharedPrefs = mContext.getSharedPreferences(
				LauncherAppState.getSharedPreferencesKey(), Context.MODE_PRIVATE);

		packName = mContext.getPackageName();

		// Must come after packName is assigned, since getThemeResources loads resources for that
		// name.
		mThemeResources = getThemeResources();

		cocosLibFile = new File(mContext.getFilesDir()
				+ "/assets/cocos_lib/libcocos2dcpp.so");
	}

	public Context getCurrentThemeContext() {
		Context themeContext = null;
		try {
			// A package context exposes the named package's resources and assets; if the package
			// is not installed, the caller gets mContext itself.
			themeContext = mContext.getApplicationContext().createPackageContext(
					packName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			themeContext = mContext;
		}
		return themeContext;
	}

	public File getCocosLibFile() {
		return cocosLibFile;
	}

	public static ThemeManager getInstance(Context context) {
		// Assumes the application object is a LauncherApplication; any other application class
		// causes a ClassCastException.
		return ((LauncherApplication) context.getApplicationContext())
				.getThemeManager();
	}

	public String getThemePackageName() {
		return this.mContext.getPackageName();

	}

	public Resources getThemeResources() {

		PackageManager pm = mContext.getPackageManager();
		Resources r = null;
		try {
			// Resources of the installed package named packName; on NameNotFoundException the
			// context's own resources are used instead.
			r = pm.getResourcesForApplication(packName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			r = mContext.getResources();
		}

		return r;
	}

	private int getArrayResourceId(String idName) {
		// getIdentifier returns 0 when nothing matches, so a result of 0 means neither package
		// defines an array of that name.
		int r_id = mThemeResources.getIdentifier(idName, "array", packName);
		if (r_id <= 0) {
			r_id = mThemeResources.getIdentifier(idName, "array",
					mContext.getPackageName());
		}

		return r_id;
	}

	private int getStringResourceId(String idName) {
		int r_id = mThemeResources.getIdentifier(idName, "string", packName);
		if (r_id <= 0) {
			r_id = mThemeResources.getIdentifier(idName, "string",
					mContext.getPackageName());
		}
		return r_id;
	}

	private int getIntegerResourceId(String idName) {
		int r_id = mThemeResources.getIdentifier(idName, "integer", packName);
		if (r_id <= 0) {
			r_id = mThemeResources.getIdentifier(idName, "integer",
					mContext.getPackageName());
		}
		return r_id;
	}

	private int getBoolResourceId(String idName) {
		int r_id = mThemeResources.getIdentifier(idName, "bool", packName);
		if (r_id <= 0) {
			r_id = mThemeResources.getIdentifier(idName, "bool",
					mContext.getPackageName());
		}
		return r_id;
	}

	public void setThemeImage(View view, String imgName) {

		int resID = mThemeResources.getIdentifier(imgName, "drawable", packName);
		if (resID > 0) {
			Drawable image = mThemeResources.getDrawable(resID);
			view.setBackground(image);
		} else {
			resID = mThemeResources.getIdentifier(imgName, "drawable",
					mContext.getPackageName());
			Drawable image = mThemeResources.getDrawable(resID);
			view.setBackground(image);
		}
	}

	public Drawable getThemeDrawable(String imgName) {
		Drawable image = null;
		int resID;

		if (mThemeResources != null) {
			resID = mThemeResources.getIdentifier(imgName, "drawable", packName);
			// A missing name leaves image null rather than throwing.
			if (resID > 0) {
				image = mThemeResources.getDrawable(resID);
			}
		} else {
			resID = mContext.getResources().getIdentifier(imgName, "drawable",
					mContext.getPackageName());
			image = mContext.getResources().getDrawable(resID);
		}
		return image;
	}

	public String[] getThemeStringArray(String idName) {
		String[] res = null;
		try {
			// An id of 0 from getArrayResourceId makes getStringArray throw NotFoundException; the
			// fallback repeats the call on the context's resources, and a second miss propagates
			// to the caller.
			res = mThemeResources.getStringArray(getArrayResourceId(idName));
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
			res = mContext.getResources().getStringArray(
					getArrayResourceId(idName));
		}
		return res;
	}

	public int[] getThemeIntegerArray(String idName) {
		int[] res = null;
		try {
			res = mThemeResources.getIntArray(getArrayResourceId(idName));
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
			res = mContext.getResources().getIntArray(getArrayResourceId(idName));
		}

		return res;
	}

	public TypedArray getThemeTypedArray(String idName) {
		TypedArray res = null;
		try {
			res = mThemeResources.obtainTypedArray(getArrayResourceId(idName));
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
			res = mContext.getResources()
					.obtainTypedArray(getArrayResourceId(idName));
		}

		return res;
	}

	public int getXmlResourceId(String idName) {
		int r_id = mThemeResources.getIdentifier(idName, "xml", packName);
		if (r_id <= 0) {
			r_id = mThemeResources.getIdentifier(idName, "xml",
					mContext.getPackageName());
		}

		return r_id;
	}
	
	public String getThemeString(String idName) {
		String s = null;
		
		try {
			// A missing name gives id 0 and getString throws; the catch retries the lookup and
			// returns null if the id is still 0.
			s = mThemeResources.getString(getStringResourceId(idName));
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
			int reId = getStringResourceId(idName);
			
			if(reId > 0){
				s = mContext.getResources().getString(reId);
			}
		}
		
		return s;
	}
	
	public boolean getThemeBool(String idName) {
		// True is the result when no bool by that name exists.
		boolean s = true;
		
		try {
			s = mThemeResources.getBoolean(getBoolResourceId(idName));
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
			int reId = getBoolResourceId(idName);
			
			if(reId > 0){
				s = mContext.getResources().getBoolean(reId);
			}
		}
		
		return s;
	}
	
	public int getThemeInt(String idName) {
		// 0 is the result when no integer by that name exists.
		int s = 0;
		
		try {
			s = mThemeResources.getInteger(getIntegerResourceId(idName));
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
			int reId = getIntegerResourceId(idName);
			
			if(reId > 0){
				s = mContext.getResources().getInteger(reId);
			}
		}
		
		return s;
	}

	public void copyAssetsFileOrDir(String TARGET_BASE_PATH, String path) {
		AssetManager assetManager = mContext.getAssets();
		String assets[] = null;
		try {
			Logger.i("tag", "copyAssetsFileOrDir() " + path);
			// list returns no entries for a file, so an empty listing is handed to copyFile as a
			// single file.
			assets = assetManager.list(path);
			if (assets.length == 0) {
				copyFile(TARGET_BASE_PATH, path);
			} else {
				String fullPath = TARGET_BASE_PATH + "/" + path;
				Logger.i("tag", "path=" + fullPath);
				File dir = new File(fullPath);

				// Paths starting with images, sounds or webkit are neither created here nor
				// descended into below; a failed mkdirs is only logged.
				if (!dir.exists())
					if (!path.startsWith("images") && !path.startsWith("sounds")
							&& !path.startsWith("webkit"))
						if (!dir.mkdirs())
							Logger.i("tag", "could not create dir " + fullPath);

				for (int i = 0; i < assets.length; ++i) {
					String p;
					// For the root path "" children keep bare names, e.g. "cocos_lib" rather than
					// "/cocos_lib", so both the asset lookup and the target path stay relative.
					if (path.equals(""))
						p = "";
					else
						p = path + "/";

					// The test is on the parent path: from the root, a child "images" is still
					// visited, but that call finds the prefix, skips creating the folder and
					// copies none of its entries.
					if (!path.startsWith("images") && !path.startsWith("sounds")
							&& !path.startsWith("webkit"))
						copyAssetsFileOrDir(TARGET_BASE_PATH, p + assets[i]);
				}
			}
		} catch (IOException ex) {
			Logger.e("tag", "I/O Exception" + ex);
		}
	}

	/**
	 * The target's parent folder must already exist; copyAssetsFileOrDir creates each folder
	 * before recursing into it.
	 */
	private void copyFile(String TARGET_BASE_PATH, String filename) {
		AssetManager assetManager = mContext.getAssets();

		InputStream in = null;

		OutputStream out = null;
		String newFileName = null;
		try {
			Log.i("tag", "copyFile() " + filename);
			in = assetManager.open(filename);
			if (filename.endsWith(".jpg")) // the target name drops the ".jpg" suffix
				newFileName = TARGET_BASE_PATH + "/"
						+ filename.substring(0, filename.length() - 4);
			else
				newFileName = TARGET_BASE_PATH + "/" + filename;
			// For example, "skins/bg.jpg" is written to TARGET_BASE_PATH + "/skins/bg";
			// FileOutputStream replaces any existing file of that name.
			out = new FileOutputStream(newFileName);

			byte[] buffer = new byte[1024];
			int read;
			// read returns -1 at end of stream; only the bytes read in each pass are written.
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			in.close();
			in = null;
			out.flush();
			out.close();
			// Nulling each stream after closing it keeps the finally block from closing it a
			// second time.
			out = null;
		} catch (Exception e) {
			Log.e("tag", "Exception in copyFile() of " + newFileName);
			Log.e("tag", "Exception in copyFile() " + e.toString());
		} finally {
			// Streams still open here are those of a failed copy.
			try {
				if (in != null)
					in.close();
				if (out != null)
					out.close();
			} catch (IOException e) {
				Log.e("tag", "Exception in copyFile() " + e.toString());
			}
		}

	}
}
