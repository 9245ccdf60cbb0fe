/*
 * Maps each kind of drawable math construct to one MathExpression drawing method, so a renderer
 * can hold a DrawOp and call draw without branching on the kind. Each nested class has no fields,
 * and its draw passes the other seven arguments to a single method of expr, unchanged and in the
 * same order; none of them draws anything itself. The sixteen shared instances are interface
 * constants and so implicitly public static final, which means every caller uses the same objects.
 * Any change the target method makes to nodeIndex or state reaches the caller through those same
 * objects.
 */
package com.ralrotec.gmstrings;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.MutableInt;

public interface DrawOp {
    /**
     * nodeIndex is a MutableInt, so any change the callee makes to it is visible to the caller
     * after draw returns. ascent is an int here, while MathLayoutState.top is a float.
     */
    void draw(MathExpression expr,
              Canvas canvas,
              Paint paint,
              MutableInt nodeIndex,
              int ascent,
              MathLayoutState state,
              RenderConfig config,
              Object tag);

    /**
     * Shared single instances of the implementations below. Because the classes hold no fields,
     * one object per kind can serve every expression and canvas.
     */
    DrawOp fractionOp           = new FractionOp();
    DrawOp fractionRowOp        = new FractionRowOp();
    DrawOp permutationOp        = new PermutationOp();
    DrawOp verticalBarsOp       = new VerticalBarsOp();
    DrawOp radicalBarOp         = new RadicalBarOp();
    DrawOp radicalOp            = new RadicalOp();
    DrawOp sqrtOp               = new SqrtOp();
    DrawOp logOp                = new LogOp();
    DrawOp scaledNodeOp         = new ScaledNodeOp();
    DrawOp functionNameOp       = new FunctionNameOp();
    DrawOp exponentOp           = new ExponentOp();
    DrawOp integralOp           = new IntegralOp();
    DrawOp integralXOp          = new IntegralXOp();
    DrawOp derivativeFractionOp = new DerivativeFractionOp();
    DrawOp sigmaBlockOp         = new SigmaBlockOp();
    DrawOp matrixOp             = new MatrixOp();

    /**
     * Nested classes in an interface are implicitly public and static, so they can also be created
     * on their own. This one forwards to drawFraction.
     */
    class FractionOp implements DrawOp {

        /**
         * Adds no checks of its own, so whatever preconditions drawFraction has on nodeIndex or
         * state apply unchanged.
         */
        @Override
        public void draw(MathExpression expr,
                         Canvas canvas,
                         Paint paint,
                         MutableInt nodeIndex,
                         int ascent,
                         MathLayoutState state,
                         RenderConfig config,
                         Object tag) {
            expr.drawFraction(canvas, paint, nodeIndex, ascent, state, config, tag);
        }
    }

    /**
     * Forwards to drawMixedFraction. The drawFractionRow method is reached through MatrixOp
     * instead, so going by this class name alone picks the wrong target.
     */
    class FractionRowOp implements DrawOp {

        @Override
        public void draw(MathExpression expr,
                         Canvas canvas,
                         Paint paint,
                         MutableInt nodeIndex,
                         int ascent,
                         MathLayoutState state,
                         RenderConfig config,
                         Object tag) {
            expr.drawMixedFraction(canvas, paint, nodeIndex, ascent, state, config, tag);
        }
    }

    /**
     * Forwards to drawPermutation with every argument unchanged.
     */
    class PermutationOp implements DrawOp {

        @Override
        public void draw(MathExpression expr,
                         Canvas canvas,
                         Paint paint,
                         MutableInt nodeIndex,
                         int ascent,
                         MathLayoutState state,
                         RenderConfig config,
                         Object tag) {
            expr.drawPermutation(canvas, paint, nodeIndex, ascent, state, config, tag);
        }
    }

    /**
     * Forwards to drawVerticalBars with every argument unchanged.
     */
    class VerticalBarsOp implements DrawOp {

        @Override
        public void draw(MathExpression expr,
                         Canvas canvas,
                         Paint paint,
                         MutableInt nodeIndex,
                         int ascent,
                         MathLayoutState state,
                         RenderConfig config,
                         Object tag) {
            expr.drawVerticalBars(canvas, paint, nodeIndex, ascent, state, config, tag);
        }
    }

    /**
     * Forwards to drawRadicalBar. The separate RadicalOp and SqrtOp forward to drawRadical and
     * drawSqrt.
     */
    class RadicalBarOp implements DrawOp {

        @Override
        public void draw(MathExpression expr,
                         Canvas canvas,
                         Paint paint,
                         MutableInt nodeIndex,
                         int ascent,
                         MathLayoutState state,
                         RenderConfig config,
                         Object tag) {
            expr.drawRadicalBar(canvas, paint, nodeIndex, ascent, state, config, tag);
        }
    }

    /**
     * Forwards to drawRadical with every argument unchanged.
     */
    class RadicalOp implements DrawOp {

        @Override
        public void draw(MathExpression expr,
                         Canvas canvas,
                         Paint paint,
                         MutableInt nodeIndex,
                         int ascent,
                         MathLayoutState state,
                         RenderConfig config,
                         Object tag) {
            expr.drawRadical(canvas, paint, nodeIndex, ascent, state, config, tag);
        }
    }

    /**
     * Forwards to drawSqrt with every argument unchanged.
     */
    class SqrtOp implements DrawOp {

        @Override
        public void draw(MathExpression expr,
                         Canvas canvas,
                         Paint paint,
                         MutableInt nodeIndex,
                         int ascent,
                         MathLayoutState state,
                         RenderConfig config,
                         Object tag) {
            expr.drawSqrt(canvas, paint, nodeIndex, ascent, state, config, tag);
        }
    }

    /**
     * Forwards to drawLog with every argument unchanged.
     */
    class LogOp implements DrawOp {

        @Override
        public void draw(MathExpression expr,
                         Canvas canvas,
                         Paint paint,
                         MutableInt nodeIndex,
                         int ascent,
                         MathLayoutState state,
                         RenderConfig config,
                         Object tag) {
            expr.drawLog(canvas, paint, nodeIndex, ascent, state, config, tag);
        }
    }

    /**
     * Forwards to drawScaledNode with every argument unchanged.
     */
    class ScaledNodeOp implements DrawOp {

        @Override
        public void draw(MathExpression expr,
                         Canvas canvas,
                         Paint paint,
                         MutableInt nodeIndex,
                         int ascent,
                         MathLayoutState state,
                         RenderConfig config,
                         Object tag) {
            expr.drawScaledNode(canvas, paint, nodeIndex, ascent, state, config, tag);
        }
    }

    /**
     * Forwards to drawFunctionName with every argument unchanged.
     */
    class FunctionNameOp implements DrawOp {

        @Override
        public void draw(MathExpression expr,
                         Canvas canvas,
                         Paint paint,
                         MutableInt nodeIndex,
                         int ascent,
                         MathLayoutState state,
                         RenderConfig config,
                         Object tag) {
            expr.drawFunctionName(canvas, paint, nodeIndex, ascent, state, config, tag);
        }
    }

    /**
     * Forwards to drawExponent with every argument unchanged.
     */
    class ExponentOp implements DrawOp {

        @Override
        public void draw(MathExpression expr,
                         Canvas canvas,
                         Paint paint,
                         MutableInt nodeIndex,
                         int ascent,
                         MathLayoutState state,
                         RenderConfig config,
                         Object tag) {
            expr.drawExponent(canvas, paint, nodeIndex, ascent, state, config, tag);
        }
    }

    /**
     * Forwards to drawIntegral. IntegralXOp below uses the separate drawIntegralX.
     */
    class IntegralOp implements DrawOp {

        @Override
        public void draw(MathExpression expr,
                         Canvas canvas,
                         Paint paint,
                         MutableInt nodeIndex,
                         int ascent,
                         MathLayoutState state,
                         RenderConfig config,
                         Object tag) {
            expr.drawIntegral(canvas, paint, nodeIndex, ascent, state, config, tag);
        }
    }

    /**
     * Forwards to drawIntegralX with every argument unchanged.
     */
    class IntegralXOp implements DrawOp {

        @Override
        public void draw(MathExpression expr,
                         Canvas canvas,
                         Paint paint,
                         MutableInt nodeIndex,
                         int ascent,
                         MathLayoutState state,
                         RenderConfig config,
                         Object tag) {
            expr.drawIntegralX(canvas, paint, nodeIndex, ascent, state, config, tag);
        }
    }

    /**
     * Forwards to drawDerivativeFractionAlt, not to a method named drawDerivativeFraction.
     */
    class DerivativeFractionOp implements DrawOp {

        @Override
        public void draw(MathExpression expr,
                         Canvas canvas,
                         Paint paint,
                         MutableInt nodeIndex,
                         int ascent,
                         MathLayoutState state,
                         RenderConfig config,
                         Object tag) {
            expr.drawDerivativeFractionAlt(canvas, paint, nodeIndex, ascent, state, config, tag);
        }
    }

    /**
     * Forwards to drawSigmaBlock with every argument unchanged.
     */
    class SigmaBlockOp implements DrawOp {

        @Override
        public void draw(MathExpression expr,
                         Canvas canvas,
                         Paint paint,
                         MutableInt nodeIndex,
                         int ascent,
                         MathLayoutState state,
                         RenderConfig config,
                         Object tag) {
            expr.drawSigmaBlock(canvas, paint, nodeIndex, ascent, state, config, tag);
        }
    }

    /**
     * Forwards to drawFractionRow. Swapping the target here with the one in FractionRowOp would
     * change which construct each shared constant draws.
     */
    class MatrixOp implements DrawOp {

        @Override
        public void draw(MathExpression expr,
                         Canvas canvas,
                         Paint paint,
                         MutableInt nodeIndex,
                         int ascent,
                         MathLayoutState state,
                         RenderConfig config,
                         Object tag) {
            expr.drawFractionRow(canvas, paint, nodeIndex, ascent, state, config, tag);
        }
    }
}
