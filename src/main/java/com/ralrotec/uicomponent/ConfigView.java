/*
 * A settings panel that mirrors fields of a calculation core, held by weak reference, onto tab
 * strips and two seek bars, and writes them back. After inflation, onFinishInflate looks up the
 * child views, wires their buttons and translates the tagged labels. updateUi then copies core
 * state into the controls, while saveSettings and readSeekBars copy control state back into the
 * core. Closing saves first, hides the panel, then tells the listener; the reset, rate, email,
 * website and video actions go to the core, to platform intents or to the listener. The skin index
 * picks both the light recolouring and the reset dialog theme.
 */
package com.ralrotec.uicomponent;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import app.core.ViewGeometry;
import app.locale.LocaleManager;
import app.support.feedback.FunctionHandler;

import com.ralrotec.calculationcore.CalculationCoreBase;
import com.ralrotec.calculationcore.CalculationEvaluator;
import com.ralrotec.calculatorfree.R;
import com.ralrotec.cfoundation.VersionControl;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class ConfigView extends ConstraintLayout
{
    /**
     * Callbacks to the panel's owner; every call site checks listener for null first, so no
     * listener is required.
     */
    public interface ConfigViewListener
    {
        public void onClosed(ConfigView configView);
        public void onConfigChanged(Object sender);
        public void onDataReset(Object sender);
        public void onWatchVideo(Object sender);
    }

    public TabLayout notationTab,decimalTab,angleTab,yVarTab,numberTab,fractionTab,graphLayoutTab,polarGcTab,coordinateTab,gridTab,axesTab,displayTab,fxHintTab,soundTab,tapicTab,languageTab,skinTab;
    public TabLayout fullscreenTab,fxReturnTab;
    public SeekBar seekBarTop,seekBarBottom;
    public ViewGroup rootGroup;
    public ConfigViewListener listener;
    /**
     * Held weakly so the panel does not keep the evaluator alive; getCore returns null once it is
     * collected, and every method that reads the core then does nothing.
     */
    public WeakReference<com.ralrotec.calculationcore.CalculationEvaluator> coreRef;
    public ScrollView scrollContainer;
    public LinearLayout mainView;
    public Button closeTopButton,closeBottomButton;
    public TextView titleView;
    public View topSeparator,bottomSeparator;
    /**
     * Starts at 1 via initDefaults; setSkin changes it, and showResetDialog picks a light dialog
     * theme for even values and a dark one for odd values.
     */
    public int skinIndex;
    public boolean pendingScroll;
    /**
     * Maps each displayed, translated string back to the source text it came from, so a later pass
     * can translate again from the source rather than from an earlier translation; translate
     * creates it on first use.
     */
    HashMap<String,String> translations;
    public Button upgradeButton;
    public Button restoreButton;
    public Button rateReviewButton;
    public Button supportEmailButton;
    public Button officialWebsiteButton;
    public Button watchVideoButton;
    public Button resetModeButton;
    public Button resetClearButton;
    /**
     * Tapping this label recentres both seek bars by zeroing the core's two offsets.
     */
    public TextView resetSeekView;

    public ConfigView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initDefaults();
    }

    void initDefaults()
    {
        skinIndex = 1;
    }

    @SuppressWarnings({"UnusedParameters"})
    public String translate(String text,boolean reverse)
    {
        if(translations == null) translations = new HashMap<String,String>();
        
        if(reverse)
        {
            String translated = LocaleManager.translate(text);
            translations.put(translated,text);
            return translated;
        }
        
        String originalText = translations.get(text);
        if(originalText == null) originalText = text;
        String translated = LocaleManager.translate(originalText);
        translations.put(translated,originalText);
        return translated;
    }

    /**
     * Walks the view tree depth-first and retranslates children whose tag marks them. TextViews
     * tagged Text, Button or Header get new text. TabLayouts tagged Tab get each tab title
     * replaced and are not descended into. ConstraintLayouts tagged Header and all other
     * ViewGroups are searched recursively, and untagged TextViews are left as they are.
     */
    void translateViews(ViewGroup parentView,boolean reverse)
    {
        // A null root does nothing, for example when mainView was not found.
        if(parentView == null) return;
        
        for(int i = 0; i < parentView.getChildCount(); i++)
        {
            View child = parentView.getChildAt(i);
            // Button extends TextView, so buttons tagged Button are handled by this branch.
            if(child instanceof TextView && ("Text".equals(child.getTag()) || "Button".equals(child.getTag())))
            {
                TextView label = (TextView)child;
                label.setText(translate(label.getText().toString(),reverse));
            }
            else if(child instanceof Button && "Button".equals(child.getTag()))
            {
                Button button = (Button)child;
                button.setText(translate(button.getText().toString(),reverse));
            }
            else if(child instanceof TextView && "Header".equals(child.getTag()))
            {
                TextView label = (TextView)child;
                label.setText(translate(label.getText().toString(),reverse));
            }
            else if(child instanceof ConstraintLayout && "Header".equals(child.getTag()))
            {
                translateViews((ViewGroup)child,reverse);
            }
            else if(child instanceof TabLayout && "Tab".equals(child.getTag()))
            {
                TabLayout tabLayout = (TabLayout)child;
                for(int tabIndex = 0; tabIndex < tabLayout.getTabCount(); tabIndex++)
                {
                    TabLayout.Tab tab = tabLayout.getTabAt(tabIndex);
                    // getText is dereferenced, so every tab in a tagged layout needs a title or
                    // this throws.
                    tab.setText(translate(tab.getText().toString(),reverse));
                }
            }
            else if(child instanceof ViewGroup)
            {
                translateViews((ViewGroup)child,reverse);
            }
        }
    }

    @SuppressWarnings({"UnusedParameters"})
    public void translateAll(boolean reverse)
    {
        // Translation starts at mainView; a null mainView makes this a no-op.
        translateViews(mainView,reverse);
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        
        // A lookup yields null when the layout has no view with that id; the uses below and in the
        // other methods check these fields for null before touching them.
        titleView = (TextView)findViewById(R.id.LbTitle);
        closeTopButton = (Button)findViewById(R.id.ButTopClose);
        bindClose(closeTopButton);
        closeBottomButton = (Button)findViewById(R.id.ButBottomClose);
        bindClose(closeBottomButton);
        scrollContainer = (ScrollView)findViewById(R.id.Container);
        mainView = (LinearLayout)findViewById(R.id.MainView);
        topSeparator = findViewById(R.id.TopSeperator);
        bottomSeparator = findViewById(R.id.BottomSeperator);
        notationTab = (TabLayout)findViewById(R.id.TabNotation);
        decimalTab = (TabLayout)findViewById(R.id.TabDecimal);
        angleTab = (TabLayout)findViewById(R.id.TabAngle);
        yVarTab = (TabLayout)findViewById(R.id.TabYVar);
        numberTab = (TabLayout)findViewById(R.id.TabNumber);
        fractionTab = (TabLayout)findViewById(R.id.TabFraction);
        graphLayoutTab = (TabLayout)findViewById(R.id.TabGraphLayout);
        polarGcTab = (TabLayout)findViewById(R.id.TabPolarGC);
        coordinateTab = (TabLayout)findViewById(R.id.TabCoordinate);
        gridTab = (TabLayout)findViewById(R.id.TabGrid);
        axesTab = (TabLayout)findViewById(R.id.TabAxes);
        displayTab = (TabLayout)findViewById(R.id.TabDisplay);
        fxHintTab = (TabLayout)findViewById(R.id.TabFxHint);
        soundTab = (TabLayout)findViewById(R.id.TabSound);
        tapicTab = (TabLayout)findViewById(R.id.TabTapic);
        languageTab = (TabLayout)findViewById(R.id.TabLanguage);
        skinTab = (TabLayout)findViewById(R.id.TabSkin);
        seekBarTop = (SeekBar)findViewById(R.id.SeekBarTop);
        seekBarBottom = (SeekBar)findViewById(R.id.SeekBarBot);
        fullscreenTab = (TabLayout)findViewById(R.id.TabFullscreen);
        fxReturnTab = (TabLayout)findViewById(R.id.TabFxReturn);
        upgradeButton = (Button)findViewById(R.id.ButUpgrade);
        restoreButton = (Button)findViewById(R.id.ButRestore);
        watchVideoButton = (Button)findViewById(R.id.ButWVideo);
        resetModeButton = (Button)findViewById(R.id.ButResetMODE);
        resetClearButton = (Button)findViewById(R.id.ButResetClear);
        resetSeekView = (TextView)findViewById(R.id.ButResetSeek);
        rateReviewButton = (Button)findViewById(R.id.ButRateReview);
        supportEmailButton = (Button)findViewById(R.id.ButSupportEmail);
        officialWebsiteButton = (Button)findViewById(R.id.ButOfficalWebsite);
        
        // With the rating prompt flag off, the upgrade and restore buttons stay visible but are
        // disabled and dimmed to 45% opacity.
        if(!VersionControl.showRatingPrompt)
        {
            if(upgradeButton != null)
            {
                upgradeButton.setEnabled(false);
                upgradeButton.setAlpha(0.45f);
            }
            if(restoreButton != null)
            {
                restoreButton.setEnabled(false);
                restoreButton.setAlpha(0.45f);
            }
        }
        // Zeroes both seek-bar offsets, then updateUi recentres the bars, and the change is
        // reported through onConfigChanged.
        if(resetSeekView != null) resetSeekView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                CalculationCoreBase core = getCore();
                if(core == null) return;
                core.mode = 0;
                core.mode2 = 0;
                updateUi();
                if(listener != null) listener.onConfigChanged(this);
            }
        });
        if(resetModeButton != null) resetModeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                resetMode(v);
            }
        });
        if(resetClearButton != null) resetClearButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showResetDialog(v);
            }
        });
        if(rateReviewButton != null) rateReviewButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                rateApp(v);
            }
        });
        if(watchVideoButton != null)
        {
            // The video button is shown only while launchCount is below purchaseCount; this is
            // decided once, at inflation.
            if(VersionControl.launchCount < VersionControl.purchaseCount)
            {
                watchVideoButton.setVisibility(View.VISIBLE);
            }
            else
            {
                watchVideoButton.setVisibility(View.GONE);
            }
            watchVideoButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if(listener != null) listener.onWatchVideo(ConfigView.this);
                }
            });
        }
        if(supportEmailButton != null) supportEmailButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                sendDeviceInfo(v,getContext());
            }
        });
        if(officialWebsiteButton != null) officialWebsiteButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                openWebsite(v);
            }
        });
        // One listener serves both seek bars; readSeekBars uses the seekBar argument to update
        // only the matching offset.
        SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar,int progress,boolean fromUser)
            {
                // Programmatic changes are ignored, so the setProgress calls in updateUi neither
                // rewrite the core nor notify the listener.
                if(!fromUser) return;
                readSeekBars(seekBar);
                if(listener != null) listener.onConfigChanged(ConfigView.this);
            }
            
            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {
            }
            
            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
            }
        };
        if(seekBarTop != null) seekBarTop.setOnSeekBarChangeListener(seekListener);
        if(seekBarBottom != null) seekBarBottom.setOnSeekBarChangeListener(seekListener);
        // Runs after every lookup, so all tagged labels in mainView are translated once and
        // recorded in translations for later passes.
        translateAll(true);
    }

    /**
     * Both close buttons route to closePanel, which saves before hiding.
     */
    void bindClose(Button closeButton)
    {
        if(closeButton == null) return;
        closeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                closePanel(v);
            }
        });
    }

    /**
     * Returns null when no core was set or it has been collected. The result is assigned to
     * CalculationCoreBase at each call site here.
     */
    public CalculationEvaluator getCore()
    {
        if(coreRef == null) return null;
        return coreRef.get();
    }

    public void refresh()
    {
        updateUi();
    }

    /**
     * Copies core state into the controls. Enum fields select the tab at their ordinal, booleans
     * select tab 1 for true and tab 0 for false, and integer modes select their value directly.
     * Out-of-range indices leave a tab unchanged. Any exception is logged and skips the remaining
     * assignments.
     */
    public void updateUi()
    {
        CalculationCoreBase core = getCore();
        if(core == null) return;
        
        try
        {
            selectTab(notationTab,core.notation.ordinal());
            // The tab index is depthLimit plus one, so depthLimit -1 selects tab 0 and depthLimit
            // 2 selects tab 3; saveSettings subtracts the one again.
            selectTab(decimalTab,core.depthLimit + 1);
            selectTab(angleTab,core.angleUnit.ordinal());
            selectTab(yVarTab,core.fxMode.ordinal());
            selectTab(numberTab,core.coreNum.ordinal());
            selectTabBoolean(fractionTab,core.exactMode);
            selectTabBoolean(graphLayoutTab,core.splitScreen);
            selectTabBoolean(polarGcTab,core.graphSettings.polarGC);
            selectTabBoolean(coordinateTab,core.graphSettings.pointsOn);
            selectTabBoolean(gridTab,core.graphSettings.gridOn);
            selectTabBoolean(axesTab,core.graphSettings.axesOn);
            selectTab(displayTab,core.expMode.ordinal());
            selectTabBoolean(fxHintTab,core.enabledFlag);
            selectTab(soundTab,core.soundMode);
            selectTabBoolean(tapicTab,core.ownsState);
            selectTab(fullscreenTab,core.displayDigits);
            selectTabBoolean(fxReturnTab,core.allowFraction);
            
            if(languageTab != null)
            {
                // Core language indices 3, 4 and 5 sit at tabs 5, 3 and 4, and saveSettings
                // applies the inverse mapping; unknown indices fall back to tab 0.
                switch(core.languageIndex)
                {
                case 0:
                    selectTab(languageTab,0);
                    break;
                case 1:
                    selectTab(languageTab,1);
                    break;
                case 2:
                    selectTab(languageTab,2);
                    break;
                case 3:
                    selectTab(languageTab,5);
                    break;
                case 4:
                    selectTab(languageTab,3);
                    break;
                case 5:
                    selectTab(languageTab,4);
                    break;
                default:
                    selectTab(languageTab,0);
                    break;
                }
            }
            selectTab(skinTab,core.skinMode);
            
            // Progress holds the signed offset measured from the bar's midpoint: with a max of 20,
            // mode -3 gives progress 7 and mode 0 centres the bar at 10. Because the listener
            // ignores non-user changes, this does not echo back into the core.
            if(seekBarTop != null) seekBarTop.setProgress(core.mode + seekBarTop.getMax() / 2);
            if(seekBarBottom != null) seekBarBottom.setProgress(core.mode2 + seekBarBottom.getMax() / 2);
        }
        catch(Exception ex)
        {
            Log.i("*Config","Update CORE Error " + ex.toString());
        }
    }

    @SuppressWarnings({"UnusedParameters"})
    public void readSeekBars(Object sender)
    {
        CalculationCoreBase core = getCore();
        if(core == null) return;
        if(seekBarTop != null && (sender == null || sender == seekBarTop)) core.mode = seekBarTop.getProgress() - seekBarTop.getMax() / 2;
        if(seekBarBottom != null && (sender == null || sender == seekBarBottom)) core.mode2 = seekBarBottom.getProgress() - seekBarBottom.getMax() / 2;
    }

    @SuppressWarnings({"UnusedParameters"})
    public void saveSettings()
    {
        CalculationCoreBase core = getCore();
        if(core == null) return;
        
        try
        {
            if(notationTab != null) core.notation = CalculationCoreBase.CoreNotation.fromIndex(notationTab.getSelectedTabPosition());
            // Tab 0 gives depthLimit -1, and tab 3 gives 2.
            if(decimalTab != null) core.depthLimit = decimalTab.getSelectedTabPosition() - 1;
            if(angleTab != null) core.angleUnit = CalculationCoreBase.CoreAngleUnit.fromIndex(angleTab.getSelectedTabPosition());
            if(yVarTab != null) core.fxMode = CalculationCoreBase.CoreFxMode.fromIndex(yVarTab.getSelectedTabPosition());
            if(numberTab != null) core.coreNum = CalculationCoreBase.CoreNum.fromIndex(numberTab.getSelectedTabPosition());
            if(fractionTab != null) core.exactMode = fractionTab.getSelectedTabPosition() == 1;
            if(graphLayoutTab != null) core.splitScreen = graphLayoutTab.getSelectedTabPosition() == 1;
            if(polarGcTab != null) core.graphSettings.polarGC = polarGcTab.getSelectedTabPosition() == 1;
            if(coordinateTab != null) core.graphSettings.pointsOn = coordinateTab.getSelectedTabPosition() == 1;
            if(gridTab != null) core.graphSettings.gridOn = gridTab.getSelectedTabPosition() == 1;
            if(axesTab != null) core.graphSettings.axesOn = axesTab.getSelectedTabPosition() == 1;
            if(displayTab != null) core.expMode = CalculationCoreBase.CoreExpMode.fromIndex(displayTab.getSelectedTabPosition());
            if(fxHintTab != null) core.enabledFlag = fxHintTab.getSelectedTabPosition() == 1;
            if(soundTab != null) core.soundMode = soundTab.getSelectedTabPosition();
            if(tapicTab != null) core.ownsState = tapicTab.getSelectedTabPosition() == 1;
            if(fullscreenTab != null) core.displayDigits = fullscreenTab.getSelectedTabPosition();
            if(fxReturnTab != null) core.allowFraction = fxReturnTab.getSelectedTabPosition() == 1;
            
            if(languageTab != null)
            {
                // Positions outside 0 to 5, such as -1 when no tab is selected, leave
                // languageIndex unchanged.
                switch(languageTab.getSelectedTabPosition())
                {
                case 0:
                    core.languageIndex = 0;
                    break;
                case 1:
                    core.languageIndex = 1;
                    break;
                case 2:
                    core.languageIndex = 2;
                    break;
                case 3:
                    core.languageIndex = 4;
                    break;
                case 4:
                    core.languageIndex = 5;
                    break;
                case 5:
                    core.languageIndex = 3;
                    break;
                }
            }
            if(skinTab != null) core.skinMode = skinTab.getSelectedTabPosition();
            // A null sender makes readSeekBars store both offsets.
            readSeekBars(null);
        }
        catch(Exception ex)
        {
            Log.i("*Config","Update CORE Error " + ex.toString());
        }
    }

    /**
     * Null layouts and indices outside 0 to tabCount-1 are ignored, so a core value with no
     * matching tab keeps the current selection.
     */
    void selectTab(TabLayout tabLayout,int tabIndex)
    {
        if(tabLayout == null) return;
        if(tabIndex < 0 || tabIndex >= tabLayout.getTabCount()) return;
        tabLayout.getTabAt(tabIndex).select();
    }

    /**
     * false selects tab 0 and true selects tab 1; layouts with fewer than two tabs are left alone.
     */
    void selectTabBoolean(TabLayout tabLayout,boolean enabled)
    {
        if(tabLayout == null) return;
        if(tabLayout.getTabCount() < 2) return;
        tabLayout.getTabAt(enabled ? 1 : 0).select();
    }

    /**
     * Recolours the light skin by walking the tree the same way translateViews does. Text and
     * Header labels get their text colours. Header ConstraintLayouts get a background and are
     * searched further. Tab layouts get normal, selected and indicator colours without recursion,
     * and other containers are recursed.
     */
    void applyTheme(ViewGroup parentView)
    {
        if(parentView == null) return;
        
        // The palette is rebuilt on every call, including each recursive one.
        int textColor = grayColor(0.2823529411764706D,1.0D);
        int headerTextColor = grayColor(0.27450980392156865D,1.0D);
        int headerBackground = grayColor(0.9372549019607843D,1.0D);
        int tabTextColor = grayColor(0.4392156862745098D,1.0D);
        int tabSelectedTextColor = rgbaColor(0.40784313725490196D,0.7058823529411765D,0.9803921568627451D,1.0D);
        int tabIndicatorColor = grayColor(0.8823529411764706D,1.0D);
        
        for(int i = 0; i < parentView.getChildCount(); i++)
        {
            View child = parentView.getChildAt(i);
            if(child instanceof TextView && "Text".equals(child.getTag()))
            {
                ((TextView)child).setTextColor(textColor);
            }
            else if(child instanceof TextView && "Header".equals(child.getTag()))
            {
                ((TextView)child).setTextColor(headerTextColor);
            }
            else if(child instanceof ConstraintLayout && "Header".equals(child.getTag()))
            {
                child.setBackgroundColor(headerBackground);
                applyTheme((ViewGroup)child);
            }
            else if(child instanceof TabLayout && "Tab".equals(child.getTag()))
            {
                TabLayout tabLayout = (TabLayout)child;
                tabLayout.setTabTextColors(tabTextColor,tabSelectedTextColor);
                tabLayout.setSelectedTabIndicatorColor(tabIndicatorColor);
            }
            else if(child instanceof ViewGroup)
            {
                applyTheme((ViewGroup)child);
            }
        }
    }

    /**
     * Saving comes before hiding, so onClosed observes the committed settings; the listener is
     * told last.
     */
    @SuppressWarnings({"UnusedParameters"})
    public void closePanel(Object sender)
    {
        saveSettings();
        setVisibility(GONE);
        if(listener != null) listener.onClosed(this);
    }

    /**
     * Asks for confirmation. Yes dismisses the dialog, closes the panel, which saves the settings,
     * and only then reports onDataReset; No only dismisses.
     */
    @SuppressWarnings({"UnusedParameters"})
    public void showResetDialog(Object sender)
    {
        if(getContext() == null) return;
        
        AlertDialog dialog;
        try
        {
            // If building with an explicit theme throws, the catch falls back to the default
            // builder.
            if(skinIndex % 2 == 0)
            {
                dialog = new AlertDialog.Builder(getContext(),android.R.style.Theme_Material_Light_Dialog_Alert).create();
            }
            else
            {
                dialog = new AlertDialog.Builder(getContext(),android.R.style.Theme_Material_Dialog_Alert).create();
            }
        }
        catch(Exception ex)
        {
            dialog = new AlertDialog.Builder(getContext()).create();
        }
        
        dialog.setTitle(LocaleManager.translate("Reset Data"));
        dialog.setMessage(LocaleManager.translate("Do you want to Reset Data ?"));
        dialog.setButton(AlertDialog.BUTTON_POSITIVE,"Yes",new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface d,int which)
            {
                d.dismiss();
                closePanel(d);
                if(listener != null) listener.onDataReset(this);
            }
        });
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE,"NO",new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface d,int which)
            {
                d.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Restores the core defaults and pushes them into the controls before notifying, so the
     * listener sees panel and core in agreement.
     */
    @SuppressWarnings({"UnusedParameters"})
    public void resetMode(Object sender)
    {
        CalculationCoreBase core = getCore();
        if(core == null) return;
        core.resetDefaults();
        updateUi();
        if(listener != null) listener.onConfigChanged(this);
    }

    @SuppressWarnings({"UnusedParameters"})
    public void rateApp(Object sender)
    {
        FunctionHandler.openRateReview(getContext());
    }

    @SuppressWarnings({"UnusedParameters"})
    public void openWebsite(Object sender)
    {
        try
        {
            // Any failure, such as no app able to handle the link, is swallowed and the tap does
            // nothing.
            Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(VersionControl.websiteUrl));
            getContext().startActivity(intent);
        }
        catch(Exception ignored)
        {
        }
    }

    /**
     * Scrolls the container by the graph-table view's offset, which ViewGeometry.offsetPoint
     * measures against the scroll container. When the panel is visible but not yet measured, the
     * method reposts itself every 150 ms until its width and height are non-zero; a hidden panel
     * scrolls at once without waiting.
     */
    public void scrollToGraphTable()
    {
        pendingScroll = true;
        // Retry later while the visible panel has not been laid out yet
        if((getHeight() != 0 && getWidth() != 0) || getVisibility() != VISIBLE)
        {
            View graphTable = findViewById(R.id.TxtGRAPHTABLE);
            if(graphTable != null && scrollContainer != null)
            {
                Point offsetPoint = ViewGeometry.offsetPoint(new Point(0,0),graphTable,scrollContainer);
                scrollContainer.smoothScrollBy(scrollContainer.getScrollX(),offsetPoint.y);
            }
            return;
        }
        
        // A Handler created without arguments binds to the calling thread's looper, so the retry
        // runs on the same thread.
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                scrollToGraphTable();
            }
        },150);
    }

    /**
     * Builds a support email body from the OS release and incremental build, the device model and
     * the screen size. Metrics are filled only when context is an Activity; otherwise width and
     * height stay 0. The trailing blank lines leave room for the user's text, and any failure
     * falls back to an empty body.
     */
    @SuppressWarnings({"UnusedParameters"})
    public static void sendDeviceInfo(Object sender,Context context)
    {
        try
        {
            DisplayMetrics metrics = new DisplayMetrics();
            if(context instanceof Activity) ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int height = metrics.heightPixels;
            int width = metrics.widthPixels;
            String info = "OS " + Build.VERSION.RELEASE + " (" + Build.VERSION.INCREMENTAL + "), MODEL " + Build.MODEL + ", Resolution (" + width + " x " + height + ")\n\n\n";
            sendEmail(sender,info,context);
        }
        catch(Exception e)
        {
            sendEmail(sender,"",context);
        }
    }

    /**
     * ACTION_SENDTO with a mailto URI limits the handlers to email apps, and a chooser lets the
     * user pick one. Exceptions, for example when no handler exists, are swallowed.
     */
    public static void sendEmail(Object sender,String bodyText,Context context)
    {
        try
        {
            Intent intent = new Intent(Intent.ACTION_SENDTO,Uri.fromParts("mailto",VersionControl.supportEmail,null));
            intent.putExtra(Intent.EXTRA_SUBJECT,VersionControl.supportSubject);
            intent.putExtra(Intent.EXTRA_TEXT,bodyText);
            context.startActivity(Intent.createChooser(intent,"Contact us..."));
        }
        catch(Exception ignored)
        {
        }
    }

    /**
     * Scales 0-to-1 components to 0-to-255 by truncation: gray 0.5 gives (int)127.5 = 127, and
     * alpha 1.0 gives 255. Inputs outside 0 to 1 are not clamped before Color.argb.
     */
    public static int grayColor(double gray,double alpha)
    {
        int g = (int)(gray * 255.0D);
        int a = (int)(alpha * 255.0D);
        return Color.argb(a,g,g,g);
    }

    /**
     * Uses the same truncating 0-to-1 to 0-to-255 scaling as grayColor, applied to each channel.
     */
    public static int rgbaColor(double red,double green,double blue,double alpha)
    {
        int r = (int)(red * 255.0D);
        int g = (int)(green * 255.0D);
        int b = (int)(blue * 255.0D);
        int a = (int)(alpha * 255.0D);
        return Color.argb(a,r,g,b);
    }

    /**
     * Does nothing when the index is unchanged; since initDefaults starts at 1, the first
     * setSkin(0) always applies. Index 0 applies the light palette to the panel, title, separators
     * and close buttons, then runs applyTheme over mainView. Other indices only record the value,
     * which still switches the reset dialog theme.
     */
    public void setSkin(int newIndex)
    {
        if(skinIndex == newIndex) return;
        skinIndex = newIndex;
        if(skinIndex == 0)
        {
            setBackgroundColor(rgbaColor(0.9372549019607843D,0.9372549019607843D,0.9411764705882353D,1.0D));
            if(mainView != null) mainView.setBackgroundColor(rgbaColor(0.9686274509803922D,0.9686274509803922D,0.9725490196078431D,1.0D));
            if(titleView != null) titleView.setTextColor(grayColor(0.1D,1.0D));
            if(topSeparator != null) topSeparator.setBackgroundColor(grayColor(0.8705882352941177D,1.0D));
            if(bottomSeparator != null) bottomSeparator.setBackgroundColor(grayColor(0.8705882352941177D,1.0D));
            if(closeTopButton != null) closeTopButton.setTextColor(rgbaColor(0.9411764705882353D,0.1568627450980392D,0.1568627450980392D,1.0D));
            if(closeBottomButton != null) closeBottomButton.setTextColor(rgbaColor(0.9411764705882353D,0.1568627450980392D,0.1568627450980392D,1.0D));
            applyTheme(mainView);
        }
    }
}
