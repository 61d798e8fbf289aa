/*
 * Holds in-memory game preferences as plain mutable fields with fixed starting values: sensitivity
 * 3, auto-submit and axis swapping off, and sound, vibration, textures and shadows on. Each getter
 * returns its field and each setter overwrites it with no checks, so nothing here is persisted or
 * validated. The one derived default is the Amazon flag, taken from the device manufacturer when
 * the instance is created.
 */
package app.game;

import android.os.Build;

public class GameSettings {
   
    private int sensitivity = 3;
    private boolean autoSubmit = false;
    private boolean soundEnabled = true;
    private boolean vibrationEnabled = true;
    private boolean textureEnabled = true;
    private boolean shadowEnabled = true;
    private boolean swapAxes = false;
    /**
     * Exact, case-sensitive match on Build.MANUFACTURER, evaluated once per instance; a value such
     * as "amazon" would leave this false, and setAmazonDevice can override the result afterwards.
     */
    private boolean amazonDevice = Build.MANUFACTURER.equals("Amazon");
    
    
    public int getSensitivity() {
        return sensitivity;
    }
    
    public boolean isAutoSubmit() {
        return autoSubmit;
    }
    
    public boolean isTextureEnabled() {
        return textureEnabled;
    }
    
    public boolean isShadowEnabled() {
        return shadowEnabled;
    }
    
    public boolean isAmazonDevice() {
        return amazonDevice;
    }
    
    public boolean isSoundEnabled() {
        return soundEnabled;
    }
    
    public boolean isSwapAxes() {
        return swapAxes;
    }

    public boolean isVibrationEnabled() {
        return vibrationEnabled;
    }
    
    public void setAutoSubmit(boolean autoSubmit) {
        this.autoSubmit = autoSubmit;
    }
    
    public void setTextureEnabled(boolean textureEnabled) {
        this.textureEnabled = textureEnabled;
    }
    
    public void setShadowEnabled(boolean shadowEnabled) {
        this.shadowEnabled = shadowEnabled;
    }
    
    public void setAmazonDevice(boolean amazonDevice) {
        this.amazonDevice = amazonDevice;
    }
    
    public void setSoundEnabled(boolean soundEnabled) {
        this.soundEnabled = soundEnabled;
    }
    
    public void setSwapAxes(boolean swapAxes) {
        this.swapAxes = swapAxes;
    }
    
    /**
     * Any int is accepted, including zero or negative values; only the starting value of 3 is
     * fixed here.
     */
    public void setSensitivity(int sensitivity) {
        this.sensitivity = sensitivity;
    }

    public void setVibrationEnabled(boolean vibrationEnabled) {
        this.vibrationEnabled = vibrationEnabled;
    }
}
