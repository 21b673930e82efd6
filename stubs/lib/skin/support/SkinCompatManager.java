// Stand-in for skin-support (skin.support), not served by Maven Central: keeps the name of the loaded skin
// ("" = the default theme) without restyling any view.
package skin.support;

import android.app.Application;
import skin.support.app.SkinLayoutInflater;

public class SkinCompatManager {
    public static final int SKIN_LOADER_STRATEGY_BUILD_IN = 1;
    private static final SkinCompatManager instance = new SkinCompatManager();
    private String curSkinName = "";

    public static SkinCompatManager withoutActivity(Application application) {
        return instance;
    }

    public static SkinCompatManager getInstance() {
        return instance;
    }

    public SkinCompatManager addInflater(SkinLayoutInflater inflater) {
        return this;
    }

    public SkinCompatManager setSkinStatusBarColorEnable(boolean enable) {
        return this;
    }

    public SkinCompatManager setSkinWindowBackgroundEnable(boolean enable) {
        return this;
    }

    /** Loads the skin chosen last time; the stand-in keeps it in memory only, so nothing changes. */
    public void loadSkin() {
    }

    /**
     * This stub only stores the name, while skin-support also loads, applies and saves the skin.
     */
    public void loadSkin(String skinName, int strategy) {
        curSkinName = skinName == null ? "" : skinName;
    }

    public void restoreDefaultTheme() {
        curSkinName = "";
    }

    public String getCurSkinName() {
        return curSkinName;
    }
}
