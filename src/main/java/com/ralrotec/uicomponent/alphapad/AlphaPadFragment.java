/*
 * Hosts a keypad screen: it inflates a layout whose root is an AlphaPad, builds each tab's page
 * the first time that tab is selected, and animates the pad in and out. Taps on page items go
 * through one shared click listener to the AlphaPadCallback held by the keyboard, and the close
 * button reports to actionListener. The tabContents array, indexed by tab position, holds every
 * page that has been built, and each page is added to contentContainer once. Callers must set
 * callback, themeMode, translucent and selectedTab before onCreateView runs, because they are read
 * there. The ready and pendingShow flags let animateIn be called before the view exists.
 */
package com.ralrotec.uicomponent.alphapad;

import android.animation.Animator;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Guideline;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralrotec.cfoundation.VersionControl;

import app.core.ViewGeometry;
import app.ui.ConverterFragment;

import java.util.ArrayList;

public class AlphaPadFragment extends Fragment {
    public FrameLayout contentContainer;
    public FrameLayout contentWrapper;
    public TabLayout tabLayout;

    /**
     * Every tap on a page item is routed through keyboard.listener, which gets callback's value
     * once in onCreateView, so assigning callback afterwards does not reach the keyboard.
     */
    public BaseKeyboard keyboard;
    public TabLayout rowTabLayout;
    public TabLayout colTabLayout;
    public TextView titleLabel;
    public View titleContainer;
    /**
     * Entries stay null until their tab is first selected; the length is the tab count of the
     * inflated TabLayout.
     */
    protected AlphaTabContent[] tabContents;
    public BadgeClickListener badgeListener;
    /**
     * Receives "CLOSE" from the close button, and is handed to the converter as its insertListener
     * when tab 4 is first built, so it must be set before that.
     */
    public lib.keypad.core.pads.PadActions.SelectListener actionListener;
    public AlphaPadCallback callback;
    public View closeButton;
    public View separator;
    public View separatorMid;
    public View keyboardCover;
    public Guideline guideline;
    public AlphaPad alphaPad;
    // 0 selects the light theme
    public int themeMode = 1;
    /**
     * Stays null until tab 4 has been selected once.
     */
    public ConverterFragment converterFragment;
    /**
     * Only the initial tab shown by onCreateView; selectTab does not update it.
     */
    public int selectedTab = 0;
    /**
     * With the light theme it lowers the pad background alpha to 135 of 255, and on tab 4 it makes
     * the converter toggle resize the content area.
     */
    public boolean translucent = false;

    /**
     * Set at the end of onCreateView, so an earlier animateIn call only records pendingShow.
     */
    boolean ready = false;
    boolean pendingShow = false;
    /**
     * The raw layout_height of contentWrapper at creation, in pixels, or the negative
     * match_parent/wrap_content constant if the layout uses one; the converter toggle restores
     * this height.
     */
    float keyboardHeight;

    /**
     * Default layout; newInstance replaces it before the view is created.
     */
    int layoutId = com.ralrotec.calculatorfree.R.layout.alphapad_main;

    /**
     * The layout passed in must have an AlphaPad root and contain the ids looked up in
     * onCreateView.
     */
    public static AlphaPadFragment newInstance(int layoutId) {
        AlphaPadFragment f = new AlphaPadFragment();
        f.layoutId = layoutId;
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast fails unless the layout root is an AlphaPad; attachToRoot is false because the
        // fragment manager attaches the returned view.
        alphaPad = (AlphaPad) inflater.inflate(layoutId, container, false);
        guideline = (Guideline) alphaPad.findViewById(com.ralrotec.calculatorfree.R.id.guideFxViewBot);
        // tabLayout, contentContainer and keyboard are used without null checks, so the layout
        // must define them; the other views are checked before use.
        tabLayout = (TabLayout) alphaPad.findViewById(com.ralrotec.calculatorfree.R.id.FxTab);
        contentContainer = (FrameLayout) alphaPad.findViewById(com.ralrotec.calculatorfree.R.id.FxContainer);
        contentWrapper = (FrameLayout) alphaPad.findViewById(com.ralrotec.calculatorfree.R.id.FxContainerContainer);
        titleLabel = (TextView) alphaPad.findViewById(com.ralrotec.calculatorfree.R.id.LbTitle);
        titleContainer = (View) alphaPad.findViewById(com.ralrotec.calculatorfree.R.id.TitleContainer);
        separator = (View) alphaPad.findViewById(com.ralrotec.calculatorfree.R.id.Separator);
        keyboard = (BaseKeyboard) alphaPad.findViewById(com.ralrotec.calculatorfree.R.id.MainKeyboard);
        keyboardCover = (View) alphaPad.findViewById(com.ralrotec.calculatorfree.R.id.MainKeyboardCover);
        separatorMid = (View) alphaPad.findViewById(com.ralrotec.calculatorfree.R.id.SeparatorMid);
        closeButton = (View) alphaPad.findViewById(com.ralrotec.calculatorfree.R.id.ButConvClose);

        // selectTab rejects any index at or above this length, so pages exist only for tabs
        // declared in the layout.
        tabContents = new AlphaTabContent[tabLayout.getTabCount()];

        keyboard.listener = callback;

        if (guideline != null) {
            int b = ((ConstraintLayout.LayoutParams) guideline.getLayoutParams()).guideEnd;
        }
        if (contentWrapper != null) {
            ViewGroup.LayoutParams lpa = contentWrapper.getLayoutParams();
            keyboardHeight = lpa.height;
        }

        // Only onTabSelected reacts, passing tab.getPosition() to selectTab; onTabReselected and
        // onTabUnselected do nothing.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                selectTab(tab.getPosition());
            }
        });

        // The close button goes to actionListener with the action "CLOSE" and a null payload, not
        // to callback.onClose.
        if (closeButton != null) {
            closeButton.setOnClickListener((new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (actionListener != null) {
                        actionListener.onSelect(AlphaPadFragment.this, "CLOSE", null);
                    }
                }
            }));
        }

        // Light theme: only the pad background uses the translucent alpha; the tab bar, title,
        // keyboard and cover stay opaque.
        if (themeMode == 0) {
            alphaPad.setBackgroundColor(Color.argb(translucent ? 135 : 255, 249, 249, 249));
            tabLayout.setBackgroundColor(Color.argb(255, 249, 249, 249));
            tabLayout.setTabTextColors(Color.argb(215, 85, 83, 81), Color.parseColor("#1ca4fa"));
            tabLayout.setSelectedTabIndicatorColor(Color.parseColor("#1ca4fa"));
            if (titleLabel != null)
                titleLabel.setTextColor(Color.argb(215, 85, 83, 81));
            if (titleContainer != null)
                titleContainer.setBackgroundColor(Color.argb(255, 249, 249, 249));

            if (keyboard != null) {
                keyboard.setBackgroundColor(Color.argb(255, 249, 249, 249));
            }
            if (keyboardCover != null) {
                keyboardCover.setBackgroundColor(Color.argb(255, 249, 249, 249));
            }
        }

        // The keyboard takes the same theme value before refreshKeyboard switches it to the ABC
        // layout.
        keyboard.mode = themeMode;
        refreshKeyboard();

        // Builds and shows the page directly. For a non-zero tab, select() then fires
        // onTabSelected, which calls selectTab again; the page already exists, so that second call
        // only hides the other pages and keeps this one visible.
        selectTab(selectedTab);

        if (selectedTab != 0) {
            tabLayout.getTabAt(selectedTab).select();
        }

        // Runs a show that was requested before the view existed; animateIn clears pendingShow.
        ready = true;
        if (pendingShow) {
            animateIn();
        }
        return alphaPad;
    }

    /**
     * Only the end callback acts: it clears the animation of the view passed in, and every caller
     * in this class passes contentWrapper.
     */
    Animator.AnimatorListener createClearListener(final View view) {
        return new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                view.clearAnimation();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        };
    }

    /**
     * Hides the other built pages, sets the two keyboard labels, builds the page on first use,
     * then makes it visible. Example: with five tabs, selectTab(2) hides any built pages 0, 1, 3
     * and 4, inflates page 2 if needed and shows it; selectTab(5) or selectTab(-1) returns at
     * once.
     */
    public void selectTab(int tab) {
        if (tab < 0 || tabContents.length <= tab)
            return;

        for (int i = 0; i < tabContents.length; i++) {
            if (tabContents[i] != null) {
                if (i != tab) {
                    if (tabContents[i].getVisibility() != View.GONE) {
                        tabContents[i].setVisibility(View.GONE);
                    }
                }
            }
        }

        // On the converter tab the quote key shows a backspace symbol and the solve key shows
        // Next; every other tab restores the quote and Solve labels.
        if (tab == 4) {
            keyboard.quoteKey.setText("⌫");
            keyboard.solveKey.setText("Next→");
        } else {
            keyboard.quoteKey.setText("\"");
            keyboard.solveKey.setText("Solve");
        }

        // Each page is inflated and wired only once; later selections just change its visibility.
        if (tabContents[tab] == null) {
            switch (tab) {
                case 0:
                    // Inflated without a parent, so the root's layout_ attributes are dropped and
                    // the container's defaults apply when it is added below.
                    tabContents[tab] = (AlphaTabContent) getLayoutInflater().inflate(com.ralrotec.calculatorfree.R.layout.alpha_tab_content_1, null);
                    if (tabContents[tab] != null) {
                        bindClick(tabContents[tab], com.ralrotec.calculatorfree.R.id.textFraction);
                        bindClick(tabContents[tab], com.ralrotec.calculatorfree.R.id.textMixedFraction);
                        bindClick(tabContents[tab], com.ralrotec.calculatorfree.R.id.textToFract);
                        bindClick(tabContents[tab], com.ralrotec.calculatorfree.R.id.textToMixedFract);
                        bindClick(tabContents[tab], com.ralrotec.calculatorfree.R.id.textToDMS);
                        bindClick(tabContents[tab], com.ralrotec.calculatorfree.R.id.textabs);
                        bindClick(tabContents[tab], com.ralrotec.calculatorfree.R.id.textSigma);
                        View v;
                        // While the ads flag is set, nDeriv is dimmed and disabled and gets no
                        // click binding; otherwise it is bound like the others.
                        if (VersionControl.adsLoaded) {
                            v = tabContents[tab].findViewById(com.ralrotec.calculatorfree.R.id.textnDeriv);
                            if (v != null) {
                                v.setAlpha(0.5f);
                                v.setEnabled(false);
                            }
                        } else {
                            bindClick(tabContents[tab], com.ralrotec.calculatorfree.R.id.textnDeriv);
                        }
                        bindClick(tabContents[tab], com.ralrotec.calculatorfree.R.id.textfnInt);
                        bindClick(tabContents[tab], com.ralrotec.calculatorfree.R.id.textlogBASE);
                    }
                    break;
                case 1:
                    tabContents[tab] = (AlphaTabContent) getLayoutInflater().inflate(com.ralrotec.calculatorfree.R.layout.alpha_tab_content_2, null);
                    if (tabContents[tab] != null) {
                        // Both selectors start on their third tab when they have at least three.
                        // The OK button then submits the positions plus one, so the defaults
                        // submit [3, 3].
                        rowTabLayout = (TabLayout) tabContents[tab].findViewById(com.ralrotec.calculatorfree.R.id.TabLayout_Row);
                        colTabLayout = (TabLayout) tabContents[tab].findViewById(com.ralrotec.calculatorfree.R.id.TabLayout_Col);
                        if (rowTabLayout != null) {
                            if (rowTabLayout.getTabCount() > 2) {
                                rowTabLayout.getTabAt(2).select();
                            }
                        }
                        if (colTabLayout != null) {
                            if (colTabLayout.getTabCount() > 2) {
                                colTabLayout.getTabAt(2).select();
                            }
                        }
                        // OK is a Button, so its click takes the submit branch of the shared
                        // listener rather than sending its text as a key.
                        bindClick(tabContents[tab], com.ralrotec.calculatorfree.R.id.ButtonOK);
                    }
                    break;
                case 2:
                    tabContents[tab] = (AlphaTabContent) getLayoutInflater().inflate(com.ralrotec.calculatorfree.R.layout.alpha_tab_content_3, null);
                    if (tabContents[tab] != null) {
                        bindClick(tabContents[tab], com.ralrotec.calculatorfree.R.id.Y1);
                        bindClick(tabContents[tab], com.ralrotec.calculatorfree.R.id.Y2);
                        bindClick(tabContents[tab], com.ralrotec.calculatorfree.R.id.Y3);
                        bindClick(tabContents[tab], com.ralrotec.calculatorfree.R.id.Y4);
                        bindClick(tabContents[tab], com.ralrotec.calculatorfree.R.id.Y5);
                        bindClick(tabContents[tab], com.ralrotec.calculatorfree.R.id.Y6);
                        bindClick(tabContents[tab], com.ralrotec.calculatorfree.R.id.Y7);
                        bindClick(tabContents[tab], com.ralrotec.calculatorfree.R.id.Y8);
                        bindClick(tabContents[tab], com.ralrotec.calculatorfree.R.id.Y9);
                        bindClick(tabContents[tab], com.ralrotec.calculatorfree.R.id.Y0);
                        // The badge is looked up inside this page.
                        setupFreeBadge(tabContents[tab], null);
                    }
                    break;
                case 3:
                    tabContents[tab] = (AlphaTabContent) getLayoutInflater().inflate(com.ralrotec.calculatorfree.R.layout.alpha_tab_content_4, null);
                    if (tabContents[tab] != null) {
                        bindClick(tabContents[tab], com.ralrotec.calculatorfree.R.id.B3);
                        bindClick(tabContents[tab], com.ralrotec.calculatorfree.R.id.B4);
                        bindClick(tabContents[tab], com.ralrotec.calculatorfree.R.id.B5);
                        bindClick(tabContents[tab], com.ralrotec.calculatorfree.R.id.B6);
                        bindClick(tabContents[tab], com.ralrotec.calculatorfree.R.id.B7);
                        bindClick(tabContents[tab], com.ralrotec.calculatorfree.R.id.B9);
                        bindClick(tabContents[tab], com.ralrotec.calculatorfree.R.id.Bd);
                        bindClick(tabContents[tab], com.ralrotec.calculatorfree.R.id.B11);
                        bindClick(tabContents[tab], com.ralrotec.calculatorfree.R.id.B12);
                        bindClick(tabContents[tab], com.ralrotec.calculatorfree.R.id.B13);
                        bindClick(tabContents[tab], com.ralrotec.calculatorfree.R.id.B14);
                        bindClick(tabContents[tab], com.ralrotec.calculatorfree.R.id.B15);

                        bindClick(tabContents[tab], com.ralrotec.calculatorfree.R.id.BIN);
                        bindClick(tabContents[tab], com.ralrotec.calculatorfree.R.id.OCT);
                        bindClick(tabContents[tab], com.ralrotec.calculatorfree.R.id.HEX);
                        bindClick(tabContents[tab], com.ralrotec.calculatorfree.R.id.SHL);
                        bindClick(tabContents[tab], com.ralrotec.calculatorfree.R.id.TwoS);
                        bindClick(tabContents[tab], com.ralrotec.calculatorfree.R.id.SHR);

                        bindClick(tabContents[tab], com.ralrotec.calculatorfree.R.id.ToBIN);
                        bindClick(tabContents[tab], com.ralrotec.calculatorfree.R.id.ToOCT);
                        bindClick(tabContents[tab], com.ralrotec.calculatorfree.R.id.ToHEX);
                        setupFreeBadge(tabContents[tab], null);
                    }
                    break;
                case 4:
                    // The page hosts a ConverterFragment in R.id.ConverterTab through the
                    // activity's support fragment manager, so the activity must be an
                    // AppCompatActivity. commit() only schedules the transaction, which runs after
                    // this page has been added to contentContainer below and ConverterTab can be
                    // found.
                    tabContents[tab] = (AlphaTabContent) getLayoutInflater().inflate(com.ralrotec.calculatorfree.R.layout.alpha_tab_content_5, null);
                    ConverterFragment cf = new ConverterFragment();
                    cf.mode = themeMode;
                    FragmentTransaction ft = ((android.support.v7.app.AppCompatActivity) getActivity()).getSupportFragmentManager().beginTransaction();
                    ft.replace(com.ralrotec.calculatorfree.R.id.ConverterTab, cf);
                    ft.commit();
                    converterFragment = cf;
                    // The converter keeps the actionListener set at this moment.
                    cf.insertListener = actionListener;
                    // setupFreeBadge reads converterFragment.getView(), so the lookup waits 45 ms
                    // for the committed transaction to create that view.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setupFreeBadge(null, converterFragment);
                        }
                    }, 45);
                    if (translucent) {
                        // When the converter's panel becomes visible, the keyboard, cover and
                        // middle separator are hidden and the wrapper grows by 100 dp. Example:
                        // with keyboardHeight 600 px and a density of 2, the wrapper becomes 800
                        // px. Hiding the panel shows them again and restores 600 px. The return
                        // value is always 0.
                        converterFragment.toggleListener = new ConverterFragment.ToggleListener() {
                            @Override
                            public int onToggle(Object f, boolean visible) {
                                float h = AlphaPadFragment.this.keyboardHeight;
                                if (visible) {
                                    if (keyboard != null)
                                        keyboard.setVisibility(View.GONE);
                                    if (keyboardCover != null)
                                        keyboardCover.setVisibility(View.GONE);
                                    if (separatorMid != null)
                                        separatorMid.setVisibility(View.GONE);
                                    h = keyboardHeight + ViewGeometry.dpToPx(100);
                                } else {

                                    if (keyboard != null)
                                        keyboard.setVisibility(View.VISIBLE);
                                    if (keyboardCover != null)
                                        keyboardCover.setVisibility(View.VISIBLE);
                                    if (separatorMid != null)
                                        separatorMid.setVisibility(View.VISIBLE);
                                }
                                if (contentWrapper != null) {
                                    ViewGroup.LayoutParams lp = contentWrapper.getLayoutParams();
                                    lp.height = (int) h;
                                    contentWrapper.setLayoutParams(lp);
                                }

                                return 0;
                            }
                        };
                    }
                    break;
                default:

                    break;
            }
            // The light theme is applied before the page is added to the container.
            if (tabContents[tab] != null) {
                if (themeMode == 0) {
                    tabContents[tab].applyTheme();
                }
                contentContainer.addView(tabContents[tab]);
            }
        }
        if (tabContents[tab] != null) {
            tabContents[tab].setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reverse of animateIn: in 200 ms the wrapper fades from 1 to 0, and the keyboard, cover and
     * middle separator slide down 260 dp from 0. Clearing pendingShow drops a show still waiting
     * for onCreateView.
     */
    public void animateOut() {
        if (contentWrapper != null) {
            contentWrapper.setAlpha(1.0f);
            contentWrapper.animate()
                    .setDuration(200)
                    .alpha(0.0f)
                    .setListener(createClearListener(contentWrapper));
        }
        float h = ViewGeometry.dpToPx(260);
        if (keyboard != null) {
            keyboard.setTranslationY(0);
            keyboard.animate()
                    .setDuration(200)
                    .translationY(h)
                    .setListener(createClearListener(contentWrapper));

        }
        if (keyboardCover != null) {
            keyboardCover.setTranslationY(0);
            keyboardCover.animate()
                    .setDuration(200)
                    .translationY(h)
                    .setListener(createClearListener(contentWrapper));
        }
        View view = alphaPad.findViewById(com.ralrotec.calculatorfree.R.id.SeparatorMid);
        if (view != null) {
            view.setTranslationY(0);
            view.animate()
                    .setDuration(200)
                    .translationY(h)
                    .setListener(createClearListener(contentWrapper));
        }

        pendingShow = false;
    }

    /**
     * A single listener, created by the first bindClick call and shared by every bound view.
     */
    protected View.OnClickListener clickListener;

    /**
     * The id must exist inside container, because the lookup result is used without a check.
     */
    void bindClick(View container, int id) {
        View subview = container.findViewById(id);
        if (clickListener == null)
            clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String value = null;
                    if (view instanceof TextView)
                        value = ((TextView) view).getText().toString();

                    // A Button is also a TextView, so this test must come first. Every Button
                    // returns here without sending a key, and only one whose text is "OK", in any
                    // case, submits. Submitting needs the keyboard listener and both selectors.
                    if (view instanceof Button) {//for the ok button
                        if (((Button) view).getText().toString().equalsIgnoreCase("OK")) {
                            //notify listener
                            if (keyboard.listener != null &&
                                    colTabLayout != null &&
                                    rowTabLayout != null) {

                                ArrayList<Integer> o = new ArrayList();
                                o.add(rowTabLayout.getSelectedTabPosition() + 1);
                                o.add(colTabLayout.getSelectedTabPosition() + 1);

                                keyboard.listener.onSubmit(o);
                            }
                        }
                        return;
                    }

                    if (value == null)
                        return;

                    // Any other TextView sends its text. The first argument is this listener, not
                    // the fragment.
                    AlphaPadCallback l = keyboard.listener;
                    if (l != null)
                        l.onKeyPressed(this, view, value);
                }
            };

        subview.setOnClickListener(clickListener);
    }


    /**
     * Does nothing when the layout has no keyboard.
     */
    void refreshKeyboard() {
        if (keyboard == null)
            return;

        keyboard.showAbcKeyboard();
    }

    /**
     * With a fragment, the badge is searched in that fragment's view; otherwise in viewGroup. It
     * is shown and clickable only while the ads flag is set, and otherwise hidden.
     */
    void setupFreeBadge(ViewGroup viewGroup, Fragment frg) {
        View freeBadge = null;
        if (frg != null) {
            freeBadge = frg.getView().findViewById(com.ralrotec.calculatorfree.R.id.TvFreeBadge);
        } else {
            freeBadge = viewGroup.findViewById(com.ralrotec.calculatorfree.R.id.TvFreeBadge);
        }
        if (VersionControl.adsLoaded && freeBadge != null) {
            freeBadge.setVisibility(View.VISIBLE);
            if (themeMode == 0) {
                // Light theme: the badge gets a translucent light background.
                freeBadge.setBackgroundColor(Color.argb(160, 249, 249, 249));
            }
            freeBadge.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (badgeListener != null) {
                        badgeListener.onBadgeClick(AlphaPadFragment.this);
                    }
                }
            });
        } else {
            if (freeBadge != null) {
                freeBadge.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Calls toggleConstList only when the list's visibility differs from the request, so repeated
     * calls with the same value do nothing. Until tab 4 has created the converter and its list, it
     * retries every 20 ms.
     */
    public void toggleConverterPanel(final boolean show) {
        try {
            if (converterFragment != null && converterFragment.constListView != null) {
                if (show) {
                    if (converterFragment.constListView.getVisibility() != View.VISIBLE) {
                        converterFragment.toggleConstList();
                    }
                } else {
                    if (converterFragment.constListView.getVisibility() == View.VISIBLE) {
                        converterFragment.toggleConstList();
                    }
                }
            } else {
                // the converter is not attached yet, retry shortly
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        toggleConverterPanel(show);
                    }
                }, 20);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Called before onCreateView, it only records the request. Otherwise, in 200 ms the wrapper
     * fades from 0 to 1, and the keyboard, cover and middle separator slide up from 260 dp below
     * their place.
     */
    public void animateIn() {
        if (!ready) {
            pendingShow = true;
            return;
        }

        if (contentWrapper != null) {
            contentWrapper.setAlpha(0.0f);
            contentWrapper.animate()
                    .setDuration(200)
                    .alpha(1.0f)
                    .setListener(createClearListener(contentWrapper));
        }

        float h = ViewGeometry.dpToPx(260);
        if (keyboard != null) {
            keyboard.setTranslationY(h);
            keyboard.animate()
                    .setDuration(200)
                    .translationY(0)
                    .setListener(createClearListener(contentWrapper));

        }
        if (keyboardCover != null) {
            keyboardCover.setTranslationY(h);
            keyboardCover.animate()
                    .setDuration(200)
                    .translationY(0)
                    .setListener(createClearListener(contentWrapper));
        }
        if (separatorMid != null) {
            separatorMid.setTranslationY(h);
            separatorMid.animate()
                    .setDuration(200)
                    .translationY(0)
                    .setListener(createClearListener(contentWrapper));
        }

        pendingShow = false;
    }

    /**
     * Receives the tap on a visible free badge, with this fragment as the argument.
     */
    public interface BadgeClickListener {
        public void onBadgeClick(Object frg);
    }
}
