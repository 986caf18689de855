/*
 * Keeps key/value settings in a properties file named "config" inside the app's private "config"
 * directory. Every write reads the whole file with get, changes the loaded Properties in memory
 * and rewrites the file through setProps, so the file is the only state shared between calls.
 */
package com.lanvavio.android.baselib.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

public class PropertiesUtils {

    private static PropertiesUtils mInstance = null;

    private static String SYS_APP_PROP_CONFIG = "config";

    private Context mContext = null;

    /**
     * Only the context passed on the first call is kept; later arguments are ignored.
     */
    public static PropertiesUtils getInstance(Context mContext) {
        if (mInstance == null) {
            mInstance = new PropertiesUtils();
            mInstance.mContext = mContext;
        }
        return mInstance;
    }

    public String get(String key) {
        Properties props = get();
        return (props != null) ? props.getProperty(key) : null;
    }

    public Properties get() {
        FileInputStream fis = null;
        Properties props = new Properties();
        try {
            File dirConf = mContext.getDir(SYS_APP_PROP_CONFIG,
                    Context.MODE_PRIVATE);
            fis = new FileInputStream(dirConf.getPath() + File.separator
                    + SYS_APP_PROP_CONFIG);

            // A missing or unreadable file leaves props empty, so get returns an empty Properties
            // rather than null.
            props.load(fis);
        } catch (Exception e) {
        } finally {
            try {
                fis.close();
            } catch (Exception e) {
            }
        }
        return props;
    }

    private void setProps(Properties p) {
        FileOutputStream fos = null;
        try {
            File dirConf = mContext.getDir(SYS_APP_PROP_CONFIG,
                    Context.MODE_PRIVATE);
            File conf = new File(dirConf, SYS_APP_PROP_CONFIG);
            fos = new FileOutputStream(conf);

            p.store(fos, null);
            fos.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                fos.close();
            } catch (Exception e) {
            }
        }
    }

    public void set(Properties ps) {
        Properties props = get();
        // Keys already in the file keep their values unless ps overrides them.
        props.putAll(ps);
        setProps(props);
    }

    public void set(String key, String value) {
        Properties props = get();
        props.setProperty(key, value);
        setProps(props);
    }

    /**
     * Keys not present are ignored, and the file is rewritten even if nothing changed.
     */
    public void remove(String... key) {
        Properties props = get();
        for (String k : key) {
            props.remove(k);
        }
        setProps(props);
    }

}
