package android.support.constraint;

/**
 * Stand-in for the constraint-layout library's obfuscated name android.support.constraint.d,
 * which is Constraints: only the members this project calls (d.a_2 = Constraints.LayoutParams).
 */
public class d extends Constraints {
    public static class a_2 extends Constraints.LayoutParams {
        public a_2(int width, int height) {
            super(width, height);
        }
    }
}
