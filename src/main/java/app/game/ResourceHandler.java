/*
 * Loads a raw resource, found by name at runtime, fully into memory and returns its bytes, or null
 * if the resource is missing or unreadable.
 */
package app.game;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ResourceHandler {

    private Context context;
    
    public ResourceHandler(Context context)
    {
        this.context = context;
    }
    
    public byte[] loadRawResource(String filename) {

        try {
            ByteArrayOutputStream bytestream = new ByteArrayOutputStream();

            int id = context.getResources().getIdentifier(filename, "raw", context.getPackageName());
            // getIdentifier returns 0 when no raw resource has this name; throwing here routes
            // that case through the same catch, so callers get null and a logged error.
            if (id == 0) throw new IOException("Can't find resource " + filename);

            BufferedInputStream bufferedInputStream = new BufferedInputStream(context.getResources().openRawResource(id), 1024);

            int current = 0;
            try {
                do {
                    // Reads one byte per call through a 1024-byte buffer; read returns -1 at end
                    // of stream, which ends the loop without writing it.
                    current = bufferedInputStream.read();
                    if (current >= 0) bytestream.write(current);
                } while (current >= 0);
            } finally {
                bufferedInputStream.close();
                bytestream.close();
            }

            return bytestream.toByteArray();
        } catch (IOException ex) {
            LogUtil.logError("ResourceHandler", "Error loading file: " + filename);
            return null;
        }
    }
}
