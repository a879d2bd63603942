/*
 * Stores app settings as a java.util.Properties file named "config" inside the app-private
 * directory that getDir("config") returns, and hands out one shared instance. Every read loads the
 * whole file again, and every write (set, remove) first reads the current file, changes it in
 * memory and then rewrites the whole file, so the last write wins. getAppConfig must be called
 * with a Context before any other instance method, because only the first call stores its context.
 * The static getSharedPreferences is unrelated to this file and returns the default
 * SharedPreferences.
 */
package com.dd.dds.android.doctor;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

/**
 * 用于保存软件配置信息
 */
public class AppConfig {

	private static final String APP_CONFIG="config";

	public static final String CONF_COOKIE="cookie";

	public static final String CONF_VOICE="perf_voice";

	public static final String CONF_LOAD_IMAGE="perf_loadimage";

	public static final String CONF_CHECKUP="perf_checkup";

	public static final String CONF_HTTPS_LOGIN="perf_httpslogin";

	public static final String CONF_SCROLL="perf_scroll";
	
	public static final String CONF_LAST_CHECKUP_TIME="perf_last_checkup_time";

	public static final String CONF_APP_UNIQUEID="APP_UNIQUEID";
	
	private Context mContext;

	private static AppConfig appConfig;

	/**
	 * Creates the single instance on the first call; later calls ignore their context argument.
	 */
	public static AppConfig getAppConfig(Context context)
	{
		if(appConfig==null)
		{
			appConfig=new AppConfig();
			appConfig.mContext=context;
		}
		return appConfig;
	}
	
	/** 获得默认的SharedPreferences
	 */
	public static SharedPreferences getSharedPreferences(Context _contxt){
		return PreferenceManager.getDefaultSharedPreferences(_contxt);
	}
	
	public String getCookie()
	{
		return get(CONF_COOKIE);
	}

	public String get(String key)
	{
		Properties props=get();
		return (props!=null)?props.getProperty(key):null;
	}

	/**
	 * Returns the loaded properties. If the file is missing or unreadable, the exception is
	 * swallowed and an empty Properties comes back, so the result is never null.
	 */
	public Properties get()
	{
		FileInputStream fis=null;
		Properties props=new Properties();
		try{
			//读取app_config目录下的config
			File dirConf=mContext.getDir(APP_CONFIG,Context.MODE_PRIVATE);
			fis=new FileInputStream(dirConf.getPath()+File.separator+APP_CONFIG);

			props.load(fis);
		}catch(Exception e)
		{
		}finally{
			try{
				// fis is still null when opening failed; the exception that close then throws is
				// caught and ignored.
				fis.close();
			}catch(Exception e){}
		}
		return props;
	}

	/**
	 * Replaces the file's contents with p. Failures are printed, not thrown, so callers cannot
	 * tell whether the write succeeded.
	 */
	private void setProps(Properties p)
	{
		FileOutputStream fos=null;
		try{
			//把config建在(自定义)app_config的目录下
			File dirConf=mContext.getDir(APP_CONFIG, Context.MODE_PRIVATE);
			File conf=new File(dirConf, APP_CONFIG);
			fos=new FileOutputStream(conf);

			p.store(fos, null);
			fos.flush();
		}catch(Exception e)
		{
			e.printStackTrace();
		}finally{
			try{
				fos.close();
			}catch(Exception e){}
		}

	}

	/**
	 * Merges ps over the current values; keys that are not in ps keep their stored values.
	 */
	public void set(Properties ps)
	{
		Properties props=get();
		props.putAll(ps);
		setProps(props);
	}

	public void set(String key,String value)
	{
		Properties props=get();
		props.setProperty(key, value);
		setProps(props);
	}

	/**
	 * Keys that are not present are ignored; called with no arguments, it rewrites the file
	 * unchanged.
	 */
	public void remove(String... key)
	{
		Properties props=get();
		for(String k:key)
			props.remove(k);
		setProps(props);
	}
}
