/*
 * Lazily created singleton that turns two-letter codes into flag bitmaps. The bitmaps are loaded
 * from classpath GIF resources, and the decoded ones are kept in a Hashtable. The constructor also
 * loads a countries properties resource and leaves the table empty if the resource is missing or
 * cannot be read.
 */
package flags;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Properties;

public class FlagCache {

    private static FlagCache instance = null;
    private Hashtable<String, Bitmap> bitmapCache;
    private Properties countryProperties;

    private FlagCache() {
        this.bitmapCache = new Hashtable<String, Bitmap>();
        this.countryProperties = new Properties();
        try {
            InputStream in = getClass().getResourceAsStream("/com/melmerel/flags/countries.properties");
            if (in != null) {
                try {
                    this.countryProperties.load(in);
                } finally {
                    in.close();
                }
            }
        } catch (IOException e) {
        }
    }

    public static FlagCache getInstance() {
        // The first call builds the instance, and later calls return that same object.
        if (instance == null) {
            instance = new FlagCache();
        }
        return instance;
    }

    public Bitmap loadFlag(String countryCode) {
        // Null or any length other than two returns null before touching the cache or resources,
        // e.g. "USA" gives null.
        if (countryCode == null || countryCode.length() != 2) {
            return null;
        }
        Bitmap bitmap = this.bitmapCache.get(countryCode);
        if (bitmap == null) {
            InputStream in = getClass().getResourceAsStream(
                    "/com/melmerel/flags/images/" + countryCode.toUpperCase() + ".gif");
            if (in != null) {
                try {
                    bitmap = BitmapFactory.decodeStream(in);
                } finally {
                    try {
                        in.close();
                    } catch (IOException ex) {
                    }
                }
            }
            // A missing resource or an undecodable image is not cached, so the next call tries to
            // load it again.
            if (bitmap != null) {
                this.bitmapCache.put(countryCode.toUpperCase(), bitmap);
            }
        }
        return bitmap;
    }
}
