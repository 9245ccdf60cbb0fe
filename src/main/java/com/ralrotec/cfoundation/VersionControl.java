/*
 * Process-wide settings held in mutable public static fields with no methods. They cover the
 * selected calculator core, app naming and contact links, ad and rating switches, purchase and
 * usage counters, and trial flags. Any code may read or assign them, and nothing here synchronizes
 * access.
 */
package com.ralrotec.cfoundation;

public class VersionControl{
    public static enum CoreType {CoreTi84, CoreInfinity};
    
    /**
     * Not initialized, so it starts false.
     */
    public static boolean featureEnabled;
    
    public static CoreType defaultCoreType= CoreType.CoreTi84;
    
    /**
     * Copied from defaultCoreType when the class is initialized; assigning defaultCoreType later
     * does not change this field.
     */
    public static CoreType currentCoreType= defaultCoreType;
    public static String appName= "Graphing Calculator Plus";
    public static String supportEmail= "support@app-vendor.example";
    public static String supportSubject= "Graphing Calculator Plus (Android) Support";
    public static String websiteUrl= "http://www.app-vendor.example";
    public static String reviewUrl="http://www.app-vendor.example/calculator-infinity-world-wide-review";
    public static String adVideoUrl= "http://short-link.example/InfinityAdsVideo";
    public static String newsUrl= "http://news.example/api/v1/news";
    
    public static boolean showAds= true;
    public static boolean showRatingPrompt= true;
    
    /**
     * These counters start at zero, and only code outside this class can change them, since the
     * class has no methods.
     */
    public static int launchCount = 0;
    public static int purchaseCount = 0;
    public static int maxFreeCalculations = 15;
    public static int calculationCount = 0;
    public static int usageCount = 0;
    
    public static boolean purchaseChecked = false;
    public static boolean adsLoaded = false;
    public static boolean trialExpired = false;
    
    /**
     * This is the free build: it never changes at run time (a rewarded unlock only clears
     * adsLoaded/featureEnabled for a while). The Infinity core shows the free menu and the promo
     * page while this is set.
     */
    public static boolean freeVersion = true;
    public static boolean promoEnabled = true;
    
    public static long lastCheckTime = -1;
    public static long lastPurchaseTime = -1;
    
    public static String purchaseRequiredMessage="Please Purchase the App to do this calculation";
    
    public static String playStoreUrl= "https://play.google.com/store/apps/details?id=com.example.calculatorplus";
}
