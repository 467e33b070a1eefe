/*
 * Stand-in for AndroidAutoSize's AutoSizeConfig (not served here): the design and screen sizes
 * the density is computed from, the strategy and listener, and the system's own density.
 */
package com.auth.app16.libls.autosize;

import android.app.Application;
import android.util.DisplayMetrics;

public class AutoSizeConfig {

    private static final AutoSizeConfig INSTANCE = new AutoSizeConfig();

    Application application;
    float initDensity;
    float initScaledDensity;
    private int designWidthInDp;
    private int designHeightInDp;
    private int screenWidth;
    private int screenHeight;
    private boolean baseOnWidth = true;
    private boolean excludeFontScale;
    private boolean customFragment;
    private boolean vertical;
    private AutoAdaptStrategy strategy = new DefaultAutoAdaptStrategy();
    private onAdaptListener onAdaptListener;
    private final UnitsManager unitsManager = new UnitsManager();

    public static AutoSizeConfig getInstance() {
        return INSTANCE;
    }

    /**
     * AndroidAutoSize's init reads the design width and height in dp from the manifest meta-data.
     * This stub reads none, so both stay 0 until their setters are called, and until then AutoSize
     * leaves the density as it is.
     */
    void init(Application application) {
        this.application = application;
        DisplayMetrics dm = application.getResources().getDisplayMetrics();
        initDensity = dm.density;
        initScaledDensity = dm.scaledDensity;
        if (screenWidth == 0) screenWidth = dm.widthPixels;
        if (screenHeight == 0) screenHeight = dm.heightPixels;
    }

    public AutoSizeConfig setCustomFragment(boolean customFragment) { this.customFragment = customFragment; return this; }

    public AutoSizeConfig setAutoAdaptStrategy(AutoAdaptStrategy strategy) { this.strategy = strategy; return this; }

    public AutoSizeConfig setExcludeFontScale(boolean excludeFontScale) { this.excludeFontScale = excludeFontScale; return this; }

    public AutoSizeConfig setBaseOnWidth(boolean baseOnWidth) { this.baseOnWidth = baseOnWidth; return this; }

    public AutoSizeConfig setScreenWidth(int screenWidth) { this.screenWidth = screenWidth; return this; }

    public AutoSizeConfig setScreenHeight(int screenHeight) { this.screenHeight = screenHeight; return this; }

    public AutoSizeConfig setDesignWidthInDp(int designWidthInDp) { this.designWidthInDp = designWidthInDp; return this; }

    public AutoSizeConfig setDesignHeightInDp(int designHeightInDp) { this.designHeightInDp = designHeightInDp; return this; }

    public AutoSizeConfig setOnAdaptListener(onAdaptListener listener) { this.onAdaptListener = listener; return this; }

    public UnitsManager getUnitsManager() { return unitsManager; }

    public boolean isVertical() { return vertical; }

    public void setVertical(boolean vertical) { this.vertical = vertical; }

    /** Starts adapting again (adapting never stops here, so this makes sure it runs). */
    public AutoSizeConfig restart() {
        if (application != null) AutoSize.checkAndInit(application);
        return this;
    }

    int getDesignWidthInDp() { return designWidthInDp; }

    int getDesignHeightInDp() { return designHeightInDp; }

    int getScreenWidth() { return screenWidth; }

    int getScreenHeight() { return screenHeight; }

    boolean isBaseOnWidth() { return baseOnWidth; }

    boolean isExcludeFontScale() { return excludeFontScale; }

    AutoAdaptStrategy getAutoAdaptStrategy() { return strategy; }

    onAdaptListener getOnAdaptListener() { return onAdaptListener; }
}
