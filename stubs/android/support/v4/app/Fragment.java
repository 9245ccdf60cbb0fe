package android.support.v4.app;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

/**
 * Stand-in for the support library's android.support.v4.app.Fragment: only the members this
 * project calls or overrides. It is a framework android.app.Fragment, so the framework's
 * FragmentManager runs its lifecycle, and the project's fragments call and override the framework
 * members (getContext, getArguments, onPause ...). The framework's getActivity() is final and
 * typed Activity, so a caller that needs the support activity casts it.
 */
public class Fragment extends android.app.Fragment {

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
