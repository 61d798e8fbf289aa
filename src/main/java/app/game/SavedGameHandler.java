/*
 * Keeps at most one saved game, as a java.util.Properties file named "saved_game" in the app's
 * private internal storage. saveGame replaces that file, loadGame parses it back, hasSavedGame
 * checks that it exists and is readable, and deleteSavedGame removes it. Values come back as
 * strings, so getIntProperty converts them to ints with a caller-supplied fallback.
 */
package app.game;

import android.content.Context;

import com.melmerel.tiltsquish.App;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

public class SavedGameHandler {

    private Context context;

    public SavedGameHandler(Context context) {
        this.context = context;
    }

    public static int getIntProperty(Properties properties, String name, int defValue) {
        try {
            // A missing key makes getProperty return null, and Integer.parseInt(null) throws
            // NumberFormatException, so both missing and malformed values yield defValue: "12"
            // gives 12, while "abc" or an absent name gives the default.
            return Integer.parseInt(properties.getProperty(name));
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    public void deleteSavedGame() {
        context.deleteFile("saved_game");
    }

    public boolean hasSavedGame() {
        File file = context.getFileStreamPath("saved_game");
        return (file.exists() && file.canRead());
    }

    public Properties loadGame() {
        Properties properties = new Properties();
        InputStream in;

        try {
            in = new BufferedInputStream(context.openFileInput("saved_game"));
            try {
                properties.load(in);
            } finally {
                in.close();
            }
            // Reached only after load completes and the stream is closed in the finally block.
            return properties;

        } catch (IOException ex) {
            LogUtil.logError("SavedGameHandler", "Unable to save game " + ex.getMessage());
        }

        // Returns null on any IOException, including a missing file, since FileNotFoundException
        // is an IOException.
        return null;
    }

    public boolean saveGame(Properties savedGame) {
        try {
            // MODE_PRIVATE without append replaces any existing saved game instead of adding to
            // it.
            OutputStream file = new BufferedOutputStream(context.openFileOutput("saved_game", Context.MODE_PRIVATE));
            try {
                // store writes the given text as a comment header, then a timestamp comment, then
                // one line per property.
                savedGame.store(file, App.appName + " saved game file");
            } finally {
                file.close();
            }
            return true;
        } catch (IOException ex) {
            LogUtil.logError("SavedGameHandler", "Unable to load saved game " + ex.getMessage());
            return false;
        }
    }
}
