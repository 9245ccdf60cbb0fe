package android.support.v4.app;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

/**
 * Stand-in for the support library's android.support.v4.app.Fragment: only the members this
 * project calls or overrides. It is a framework android.app.Fragment, so the framework's
 * FragmentManager runs its lifecycle; the obfuscated names hand the work to the framework members.
 */
public class Fragment extends android.app.Fragment {

    /** getContext(). */
    public Context R() {
        return getContext();
    }

    /**
     * getActivity(), typed as the support activity that hosts support fragments (the framework's
     * getActivity() is final and typed Activity).
     */
    public android.support.v7.app.c K() {
        return (android.support.v7.app.c) getActivity();
    }

    /** getArguments(). */
    public Bundle P() {
        return getArguments();
    }

    /** setArguments(Bundle). */
    public void D1(Bundle args) {
        setArguments(args);
    }

    /** getResources(). */
    public Resources d0() {
        return getResources();
    }

    /** getView(). */
    public View i0() {
        return getView();
    }

    /** Lifecycle step onPause, called from onPause(). */
    public void Q0() {
    }

    /** Lifecycle step onResume, called from onResume(). */
    public void U0() {
    }

    /** Lifecycle step onDestroyView, called from onDestroyView(). */
    public void Y0() {
    }

    @Override
    public void onPause() {
        super.onPause();
        Q0();
    }

    @Override
    public void onResume() {
        super.onResume();
        U0();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Y0();
    }

    /**
     * Support-library transactions take view animations (res/anim tweens), which the framework
     * FragmentManager cannot load as animators. A tween is played on the fragment's view, and the
     * returned animator only keeps the FragmentManager waiting for the same duration.
     */
    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        if (nextAnim == 0 || !"anim".equals(getResources().getResourceTypeName(nextAnim))) {
            return super.onCreateAnimator(transit, enter, nextAnim);
        }
        final Animation animation = AnimationUtils.loadAnimation(getContext(), nextAnim);
        ValueAnimator driver = ValueAnimator.ofFloat(0f, 1f);
        driver.setDuration(animation.getDuration());
        driver.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animator) {
                View view = getView();
                if (view != null) {
                    view.startAnimation(animation);
                }
            }
        });
        return driver;
    }
}
