/*
 * Dispatches layout work for the parts of a math expression through one shared object per kind of
 * part. Each nested class implements invoke by passing every argument unchanged to one layout
 * method of the given MathExpression and returning that method's result. A caller picks one of the
 * constants, for example flowOp, and calls invoke instead of naming the MathExpression method
 * directly. The classes hold no fields, so one shared instance per class serves every call. Any
 * state comes only from the arguments: the expression, the position object, the layout state and
 * the render config.
 */
package com.ralrotec.gmstrings;

import android.util.MutableInt;

public interface MathStringOp {

    /**
     * Lays out one part of expr starting at pos and returns the result of the matching
     * MathExpression method, typed as Object. The same MutableInt object is handed on to that
     * method, so any change it makes to pos is seen by the caller of invoke.
     */
    Object invoke(MathExpression expr, MutableInt pos, int length, MathLayoutState state, RenderConfig config, Object param);

    /**
     * Fields declared in an interface are implicitly public, static and final, so each of these
     * constants is created once and shared by every caller.
     */
    PlainOp plainOp = new PlainOp();
    EdgeOp edgeOp = new EdgeOp();
    NumberOp numberOp = new NumberOp();
    ArgOp argOp = new ArgOp();
    JumpOp jumpOp = new JumpOp();
    HeadOp headOp = new HeadOp();
    BlockOp blockOp = new BlockOp();
    DirectOp directOp = new DirectOp();
    FlowOp flowOp = new FlowOp();
    KeyOp keyOp = new KeyOp();
    GapOp gapOp = new GapOp();
    LineOp lineOp = new LineOp();
    MarkOp markOp = new MarkOp();
    OutOp outOp = new OutOp();
    IndexOp indexOp = new IndexOp();

    class PlainOp implements MathStringOp {
        @Override
        public Object invoke(MathExpression expr, MutableInt pos, int length, MathLayoutState state, RenderConfig config, Object param) {
            // Forwards to layoutFraction with the arguments in the same order and adds no checks
            // or extra work of its own.
            return expr.layoutFraction(pos, length, state, config, param);
        }
    }

    class EdgeOp implements MathStringOp {
        @Override
        public Object invoke(MathExpression expr, MutableInt pos, int length, MathLayoutState state, RenderConfig config, Object param) {
            return expr.layoutMixedFraction(pos, length, state, config, param);
        }
    }

    class NumberOp implements MathStringOp {
        @Override
        public Object invoke(MathExpression expr, MutableInt pos, int length, MathLayoutState state, RenderConfig config, Object param) {
            return expr.layoutPermutation(pos, length, state, config, param);
        }
    }

    class ArgOp implements MathStringOp {
        @Override
        public Object invoke(MathExpression expr, MutableInt pos, int length, MathLayoutState state, RenderConfig config, Object param) {
            return expr.layoutAbs(pos, length, state, config, param);
        }
    }

    class JumpOp implements MathStringOp {
        @Override
        public Object invoke(MathExpression expr, MutableInt pos, int length, MathLayoutState state, RenderConfig config, Object param) {
            return expr.layoutUnaryWrap(pos, length, state, config, param);
        }
    }

    class HeadOp implements MathStringOp {
        @Override
        public Object invoke(MathExpression expr, MutableInt pos, int length, MathLayoutState state, RenderConfig config, Object param) {
            return expr.layoutFractionLimits(pos, length, state, config, param);
        }
    }

    class BlockOp implements MathStringOp {
        @Override
        public Object invoke(MathExpression expr, MutableInt pos, int length, MathLayoutState state, RenderConfig config, Object param) {
            return expr.layoutCubeRoot(pos, length, state, config, param);
        }
    }

    class DirectOp implements MathStringOp {
        @Override
        public Object invoke(MathExpression expr, MutableInt pos, int length, MathLayoutState state, RenderConfig config, Object param) {
            return expr.layoutLogarithm(pos, length, state, config, param);
        }
    }

    class FlowOp implements MathStringOp {
        @Override
        public Object invoke(MathExpression expr, MutableInt pos, int length, MathLayoutState state, RenderConfig config, Object param) {
            return expr.layoutPower(pos, length, state, config, param);
        }
    }

    class KeyOp implements MathStringOp {
        @Override
        public Object invoke(MathExpression expr, MutableInt pos, int length, MathLayoutState state, RenderConfig config, Object param) {
            // Because pos is the caller's own MutableInt, any position change that layoutTerminal
            // makes carries over into the caller's next step.
            return expr.layoutTerminal(pos, length, state, config, param);
        }
    }

    class GapOp implements MathStringOp {
        @Override
        public Object invoke(MathExpression expr, MutableInt pos, int length, MathLayoutState state, RenderConfig config, Object param) {
            return expr.layoutScientific(pos, length, state, config, param);
        }
    }

    class LineOp implements MathStringOp {
        @Override
        public Object invoke(MathExpression expr, MutableInt pos, int length, MathLayoutState state, RenderConfig config, Object param) {
            return expr.layoutIntegral(pos, length, state, config, param);
        }
    }

    class MarkOp implements MathStringOp {
        @Override
        public Object invoke(MathExpression expr, MutableInt pos, int length, MathLayoutState state, RenderConfig config, Object param) {
            return expr.layoutIntegralX(pos, length, state, config, param);
        }
    }

    class OutOp implements MathStringOp {
        @Override
        public Object invoke(MathExpression expr, MutableInt pos, int length, MathLayoutState state, RenderConfig config, Object param) {
            return expr.layoutNDeriv(pos, length, state, config, param);
        }
    }

    class IndexOp implements MathStringOp {
        @Override
        public Object invoke(MathExpression expr, MutableInt pos, int length, MathLayoutState state, RenderConfig config, Object param) {
            // Like the other implementations, the result is returned as is, so its type and
            // meaning are set entirely by layoutSigma.
            return expr.layoutSigma(pos, length, state, config, param);
        }
    }
}
