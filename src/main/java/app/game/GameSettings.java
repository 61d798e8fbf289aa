package app.game;

import android.os.Build;

/**
 * Holds settings in memory only. Every new instance starts from these defaults.
 */
public class GameSettings {
   
    private int lives = 3;
    private boolean paused = false;
    private boolean soundEnabled = true;
    private boolean vibrationEnabled = true;
    private boolean tiltControl = true;
    private boolean musicEnabled = true;
    private boolean debugMode = false;
    /**
     * Read once from Build.MANUFACTURER when the object is created. setAmazonDevice overrides it.
     */
    private boolean amazonDevice = Build.MANUFACTURER.equals("Amazon");
    
    
    public int getLives() {
        return lives;
    }
    
    public boolean isPaused() {
        return paused;
    }
    
    public boolean isTiltControl() {
        return tiltControl;
    }
    
    public boolean isMusicEnabled() {
        return musicEnabled;
    }
    
    public boolean isAmazonDevice() {
        return amazonDevice;
    }
    
    public boolean isSoundEnabled() {
        return soundEnabled;
    }
    
    public boolean isDebugMode() {
        return debugMode;
    }

    public boolean isVibrationEnabled() {
        return vibrationEnabled;
    }
    
    public void setPaused(boolean paused) {
        this.paused = paused;
    }
    
    public void setTiltControl(boolean tiltControl) {
        this.tiltControl = tiltControl;
    }
    
    public void setMusicEnabled(boolean musicEnabed) {
        this.musicEnabled = musicEnabed;
    }
    
    public void setAmazonDevice(boolean amazonDevice) {
        this.amazonDevice = amazonDevice;
    }
    
    public void setSoundEnabled(boolean soundEnabled) {
        this.soundEnabled = soundEnabled;
    }
    
    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }
    
    /**
     * The value is stored unchecked, so zero and negative values are kept as given.
     */
    public void setLives(int lives) {
        this.lives = lives;
    }

    public void setVibrationEnabled(boolean vibrationEnabled) {
        this.vibrationEnabled = vibrationEnabled;
    }
}
