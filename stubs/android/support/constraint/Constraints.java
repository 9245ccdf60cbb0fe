package android.support.constraint;

/**
 * Stand-in for the constraint-layout library's android.support.constraint.Constraints: only the
 * members this project calls (its LayoutParams, which are ConstraintLayout.LayoutParams).
 */
public class Constraints {
    public static class LayoutParams extends ConstraintLayout.LayoutParams {
        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }
}
