package com.ralrotec.gmstrings;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.MutableBoolean;
import android.util.MutableInt;
import android.util.SizeF;

import com.ralrotec.calculationcore.CObject;
import com.ralrotec.calculationcore.CTokenSet;
import com.ralrotec.calculationcore.CTokenSet.CTokenDesc;
import com.ralrotec.calculationcore.CTokenSet.CTokenStatus;
import com.ralrotec.calculationcore.CTokenSet.CTokenType;
import com.ralrotec.calculationcore.CTokenSet.Token;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class MathExpression extends CObject.ExpressionEditor implements Cloneable {
    public static HashMap<String, Integer> symbolColors = new HashMap<String, Integer>();
    public static MathStringOp[] parseRules = new MathStringOp[769];
    public static DrawOp[] drawRules = new DrawOp[769];
    protected ArrayList<MathLayoutState> nodes;
    public boolean layoutValid;
    public Paint paint;
    public HashMap<String, Integer> activeColors;
    boolean initialized2 = false;
    public boolean tokensValid = false;
    // Length of the token or argument span that starts / ends at each character.
    protected ArrayList<MutableInt> tokenStartLengths = new ArrayList<MutableInt>();
    protected ArrayList<MutableInt> tokenEndLengths = new ArrayList<MutableInt>();
    protected MathLayoutState rootNode = new MathLayoutState();

    public MathExpression() {
    }

    public static float dpToPx(float dp) {
        return dp * (Resources.getSystem().getDisplayMetrics().densityDpi / 160.0f);
    }

    public static void initSymbolColors() {
        if (symbolColors.size() > 0) return;
        fillSymbolColors(
                Color.parseColor("#ed7ffe"),
                Color.parseColor("#ffb849"), Color.parseColor("#ffb849"),
                Color.parseColor("#4bdf28"),
                Color.parseColor("#f4f38e"));
    }

    public static void fillSymbolColors(int formula, int statisticsFunction, int function, int number, int controlFlow) {
        symbolColors.clear();

        symbolColors.put("\u200ax\u200a", formula);
        symbolColors.put("\u200ay\u200a", formula);
        symbolColors.put("\u200az\u200a", formula);
        symbolColors.put("\u200aM\u200a", formula);

        symbolColors.put("\u2006a\u2006", statisticsFunction);
        symbolColors.put("\u2006b\u2006", statisticsFunction);
        symbolColors.put("\u2006c\u2006", statisticsFunction);
        symbolColors.put("\u2006d\u2006", statisticsFunction);
        symbolColors.put("\u2006e\u2006", statisticsFunction);
        symbolColors.put("\u2006r\u2006", statisticsFunction);
        symbolColors.put("\u2006r\u00b2\u2006", statisticsFunction);
        symbolColors.put("\u2006R\u00b2\u2006", statisticsFunction);
        symbolColors.put("\u2006n\u2006", statisticsFunction);
        symbolColors.put("\u2006x\u0305\u2006", statisticsFunction);
        symbolColors.put("\u2006Sx\u2006", statisticsFunction);
        symbolColors.put("\u2006\u03c3x\u2006", statisticsFunction);
        symbolColors.put("\u2006\u0233\u2006", statisticsFunction);
        symbolColors.put("\u2006Sy\u2006", statisticsFunction);
        symbolColors.put("\u2006\u03c3y\u2006", statisticsFunction);
        symbolColors.put("\u2006minX\u2006", statisticsFunction);
        symbolColors.put("\u2006maxX\u2006", statisticsFunction);
        symbolColors.put("\u2006minY\u2006", statisticsFunction);
        symbolColors.put("\u2006maxY\u2006", statisticsFunction);
        symbolColors.put("\u2006\u03a3x\u2006", statisticsFunction);
        symbolColors.put("\u2006\u03a3x\u00b2\u2006", statisticsFunction);
        symbolColors.put("\u2006\u03a3y\u2006", statisticsFunction);
        symbolColors.put("\u2006\u03a3y\u00b2\u2006", statisticsFunction);
        symbolColors.put("\u2006\u03a3xy\u2006", statisticsFunction);
        symbolColors.put("\u2006s\u2006", statisticsFunction);
        symbolColors.put("\u2006x\u0305\u2081\u2006", statisticsFunction);
        symbolColors.put("\u2006x\u0305\u2082\u2006", statisticsFunction);
        symbolColors.put("\u2006n\u2081\u2006", statisticsFunction);
        symbolColors.put("\u2006n\u2082\u2006", statisticsFunction);
        symbolColors.put("\u2006Q\u2081\u2006", statisticsFunction);
        symbolColors.put("\u2006Med\u2006", statisticsFunction);
        symbolColors.put("\u2006Q\u2083\u2006", statisticsFunction);
        symbolColors.put("\u2006RangeX\u2006", statisticsFunction);
        symbolColors.put("\u2006ModeX\u2006", statisticsFunction);
        symbolColors.put("\u2006\u03c3\u208b\u2081x\u2006", statisticsFunction);

        symbolColors.put(" ANDB ", function);
        symbolColors.put(" ORB ", function);
        symbolColors.put(" XORB ", function);
        symbolColors.put(" SHL ", function);
        symbolColors.put(" SHR ", function);
        symbolColors.put(" << ", function);
        symbolColors.put(" >> ", function);
        symbolColors.put("NOTB(", function);

        symbolColors.put("\u2715", function);
        symbolColors.put("\u2022", function);

        symbolColors.put(" = ", controlFlow);
        symbolColors.put("\u2190", controlFlow);
        symbolColors.put(";", controlFlow);

        if (number != 0) {
            symbolColors.put("Bb", number);
            symbolColors.put("B\u2083", number);
            symbolColors.put("B\u2084", number);
            symbolColors.put("B\u2085", number);
            symbolColors.put("B\u2086", number);
            symbolColors.put("B\u2087", number);
            symbolColors.put("Bo", number);
            symbolColors.put("B\u2089", number);
            symbolColors.put("Bd", number);
            symbolColors.put("B\u2081\u2081", number);
            symbolColors.put("B\u2081\u2082", number);
            symbolColors.put("B\u2081\u2083", number);
            symbolColors.put("B\u2081\u2084", number);
            symbolColors.put("B\u2081\u2085", number);
            symbolColors.put("Bh", number);
        }
    }

    public static String buildMatrixText(int r, int c, boolean filled) {
        if (r <= 0 || c <= 0 || r >= 100 || c >= 100) return null;
        StringBuilder answer = new StringBuilder((r * (c + 1)) + 10);
        answer.append("[");
        for (int i = 0; i < r; i += 1) {
            answer.append("[");
            if (filled) {
                for (int j = 1; j < c; j += 1) {
                    answer.append("0,");
                }
            } else {
                for (int j = 1; j < c; j += 1) {
                    answer.append(",");
                }
            }

            if (filled) {
                answer.append("0]");
            } else {
                answer.append("]");
            }
        }
        answer.append("]");
        return answer.toString();
    }

    public static MathExpression createMatrix(int r, int c, boolean filled) {
        String matrixText = buildMatrixText(r, c, filled);
        if (matrixText == null) matrixText = "";
        MathExpression matrix = new MathExpression(matrixText);
        matrix.allocate(matrixText.length());
        matrix.updateTokenLengths();
        return matrix;
    }

    @Override
    public void initialize() {
        nodes = new ArrayList<MathLayoutState>();
        if (initialized2) return;
        initialized2 = true;
        tokensValid = true;

        // Zero the tables.
        for (int i = 0; i < 768; i++) {
            parseRules[i] = null;
            drawRules[i] = null;
        }

        // Parse rules and draw rules for tokens which are implemented.
        parseRules[CTokenDesc.CTk_LF_Frac.ordinal()] = MathStringOp.plainOp;
        parseRules[CTokenDesc.CTk_LF_mFrac.ordinal()] = MathStringOp.edgeOp;
        parseRules[CTokenDesc.CTk_LF_nCr.ordinal()] = MathStringOp.numberOp;
        parseRules[CTokenDesc.CTk_LF_nPr.ordinal()] = MathStringOp.numberOp;
        parseRules[CTokenDesc.CTk_LF_abs.ordinal()] = MathStringOp.argOp;
        parseRules[CTokenDesc.CTk_LF_Sqrt.ordinal()] = MathStringOp.jumpOp;
        parseRules[CTokenDesc.CTk_LF_RRoot.ordinal()] = MathStringOp.headOp;
        parseRules[CTokenDesc.CTk_LF_Cbrt.ordinal()] = MathStringOp.blockOp;
        parseRules[CTokenDesc.CTk_LF_Logab.ordinal()] = MathStringOp.directOp;
        parseRules[CTokenDesc.CTk_LF_EPow.ordinal()] = MathStringOp.gapOp;
        parseRules[CTokenDesc.CTk_LF_10Pow.ordinal()] = MathStringOp.gapOp;
        parseRules[CTokenDesc.CTk_MF_Pow.ordinal()] = MathStringOp.flowOp;
        parseRules[CTokenDesc.CTk_RF_Pow_1.ordinal()] = MathStringOp.keyOp;
        parseRules[CTokenDesc.CTk_RF_Pow2.ordinal()] = MathStringOp.keyOp;
        parseRules[CTokenDesc.CTk_RF_Pow3.ordinal()] = MathStringOp.keyOp;
        parseRules[CTokenDesc.CTk_RF_Transpose.ordinal()] = MathStringOp.keyOp;
        parseRules[CTokenDesc.CTk_LF_fnInt.ordinal()] = MathStringOp.lineOp;
        parseRules[CTokenDesc.CTk_LF_fnIntX.ordinal()] = MathStringOp.markOp;
        parseRules[CTokenDesc.CTk_LF_nDeriv.ordinal()] = MathStringOp.outOp;
        parseRules[CTokenDesc.CTk_LF_fSigma.ordinal()] = MathStringOp.indexOp;
        parseRules[CTokenDesc.CTk_LF_fPi.ordinal()] = MathStringOp.indexOp;

        drawRules[CTokenDesc.CTk_LF_Frac.ordinal()] = DrawOp.fractionOp;
        drawRules[CTokenDesc.CTk_LF_mFrac.ordinal()] = DrawOp.fractionRowOp;
        drawRules[CTokenDesc.CTk_LF_nCr.ordinal()] = DrawOp.permutationOp;
        drawRules[CTokenDesc.CTk_LF_nPr.ordinal()] = DrawOp.permutationOp;
        drawRules[CTokenDesc.CTk_LF_abs.ordinal()] = DrawOp.verticalBarsOp;
        drawRules[CTokenDesc.CTk_LF_Sqrt.ordinal()] = DrawOp.radicalBarOp;
        drawRules[CTokenDesc.CTk_LF_RRoot.ordinal()] = DrawOp.radicalOp;
        drawRules[CTokenDesc.CTk_LF_Cbrt.ordinal()] = DrawOp.sqrtOp;
        drawRules[CTokenDesc.CTk_LF_Logab.ordinal()] = DrawOp.logOp;
        drawRules[CTokenDesc.CTk_LF_EPow.ordinal()] = DrawOp.exponentOp;
        drawRules[CTokenDesc.CTk_LF_10Pow.ordinal()] = DrawOp.exponentOp;
        drawRules[CTokenDesc.CTk_MF_Pow.ordinal()] = DrawOp.scaledNodeOp;
        drawRules[CTokenDesc.CTk_RF_Pow_1.ordinal()] = DrawOp.functionNameOp;
        drawRules[CTokenDesc.CTk_RF_Pow2.ordinal()] = DrawOp.functionNameOp;
        drawRules[CTokenDesc.CTk_RF_Pow3.ordinal()] = DrawOp.functionNameOp;
        drawRules[CTokenDesc.CTk_RF_Transpose.ordinal()] = DrawOp.functionNameOp;
        drawRules[CTokenDesc.CTk_LF_fnInt.ordinal()] = DrawOp.integralOp;
        drawRules[CTokenDesc.CTk_LF_fnIntX.ordinal()] = DrawOp.integralXOp;
        drawRules[CTokenDesc.CTk_LF_nDeriv.ordinal()] = DrawOp.derivativeFractionOp;
        drawRules[CTokenDesc.CTk_LF_fSigma.ordinal()] = DrawOp.sigmaBlockOp;
        drawRules[CTokenDesc.CTk_LF_fPi.ordinal()] = DrawOp.sigmaBlockOp;
        drawRules[CTokenDesc.CTk_Mk_MtrOpen.ordinal()] = DrawOp.matrixOp;

        initSymbolColors();
        activeColors = (HashMap<String, Integer>) symbolColors.clone();
    }

    public Object layoutSigma(MutableInt index, int end, MathLayoutState node, RenderConfig context, Object arg) {
        context.baseSize++;
        MathFont font = context.font;
        MathLayoutState n0 = nodes.get(index.value);
        MutableBoolean isMatrix = new MutableBoolean(false);
        MutableInt i0 = new MutableInt(index.value + node.token.text.length() - 1);

        n0.spacing = context.scaleFactor;
        float scale = (n0.spacing * font.seriesScale >= font.seriesThreshold ? font.seriesScale : 1);

        if (i0.value >= end - 1) {
            n0.token = null;
        } else {
            ArrayList<Number> positions = collectPositions(i0, end, 4, tokenStartLengths, isMatrix);
            if (positions == null) {
                n0.token = null;
            } else {
                n0.values = positions;
                linkChildNodes(index.value, positions);

                n0.level = positions.get(0).intValue();
                n0.count = positions.get(positions.size() - 1).intValue();

                MutableInt i1 = new MutableInt(positions.get(0).intValue() + 1);
                MutableInt i2 = new MutableInt(positions.get(1).intValue() + 1);
                MutableInt i3 = new MutableInt(positions.get(2).intValue() + 1);
                MutableInt i4 = new MutableInt(positions.get(3).intValue() + 1);

                MathLayoutState n1 = nodes.get(i1.value - 1);
                MathLayoutState n2 = nodes.get(i2.value - 1);
                MathLayoutState n3 = nodes.get(i3.value - 1);
                MathLayoutState n4 = nodes.get(i4.value - 1);

                if (i1.value == (i2.value - 1)) {
                    applyGlyphMetrics(n1, font, font.placeholderChar, context);
                } else {
                    parseRange(i1, i2.value - 1, n1, context, arg);
                }

                context.scaleFactor *= scale;

                if (i2.value == (i3.value - 1)) {
                    applyGlyphMetrics(n2, font, font.placeholderChar, context);
                } else {
                    parseRange(i2, i3.value - 1, n2, context, arg);
                }

                if (i3.value == (i4.value - 1)) {
                    applyGlyphMetrics(n3, font, font.placeholderChar, context);
                } else {
                    parseRange(i3, i4.value - 1, n3, context, arg);
                }

                if (i4.value == n0.count) {
                    applyGlyphMetrics(n4, font, font.placeholderChar, context);
                } else {
                    parseRange(i4, n0.count, n4, context, arg);
                }

                context.scaleFactor /= scale;

                n0.width = Math.max((n2.width + font.charWidth('=') + n3.width) * scale, n4.width * scale);
                n0.width += font.charWidth(' ') * 0.35f + font.charWidth('(') + n1.width + font.charWidth(')');
                n0.top = Math.max(n1.top, font.totalHeight + n4.height * scale);
                n0.bottom = font.descent + (-Math.max(n2.top, n3.top) + Math.min(n2.bottom, n3.bottom)) * scale;
                n0.bottom = Math.min(n0.bottom, n1.bottom);

                n0.height = n0.top - n0.bottom;
                n0.style = context.baseSize - 1;

                MathLayoutState n5 = nodes.get(positions.get(4).intValue());
                n5.copyFrom(n0);
                n5.row = index.value;

                index.value = n0.count;
            }
        }
        context.baseSize--;
        return null;
    }

    public Object layoutUnaryWrap(MutableInt index, int end, MathLayoutState node, RenderConfig context, Object arg) {
        context.baseSize++;
        MathFont font = context.font;
        MathLayoutState n0 = nodes.get(index.value);
        MutableBoolean isMatrix = new MutableBoolean(false);
        MutableInt i0 = new MutableInt(index.value + node.token.text.length() - 1);

        n0.spacing = context.scaleFactor;

        if (i0.value >= end - 1) {
            n0.token = null;
        } else {
            ArrayList<Number> positions = collectPositions(i0, end, 1, tokenStartLengths, isMatrix);
            if (positions == null) {
                n0.token = null;
            } else {
                n0.values = positions;
                linkChildNodes(index.value, positions);

                n0.level = positions.get(0).intValue();
                n0.count = positions.get(positions.size() - 1).intValue();

                MutableInt i1 = new MutableInt(positions.get(0).intValue() + 1);

                MathLayoutState n1 = nodes.get(i1.value - 1);

                if (i1.value == n0.count) {
                    applyGlyphMetrics(n1, font, font.placeholderChar, context);
                } else {
                    parseRange(i1, n0.count, n1, context, arg);
                }

                n0.height = n1.height + font.minPaddingPx;
                n0.width = n1.width + font.sqrtWidth;
                n0.top = n1.top + font.minPaddingPx;
                n0.bottom = n1.bottom;

                n0.style = context.baseSize - 1;

                MathLayoutState n2 = nodes.get(positions.get(1).intValue());
                n2.copyFrom(n0);
                n2.row = index.value;

                index.value = n0.count;
            }
        }
        context.baseSize--;
        return null;
    }

    public Object layoutTerminal(MutableInt index, int end, MathLayoutState node, RenderConfig context, Object arg) {
        context.baseSize++;
        MathFont font = context.font;
        MathLayoutState n0 = nodes.get(index.value);

        float top = font.totalHeight;
        float bottom = font.descent;
        float height = font.boxHeight;

        n0.spacing = context.scaleFactor;
        float scale = (n0.spacing * font.superscriptScale >= font.superscriptThreshold ? font.superscriptScale : 1);

        if (index.value > 0) {
            char precedingChar = getSourceText().charAt(index.value - 1);
            if (precedingChar != '(' && precedingChar != '{' && precedingChar != '[') {
                MathLayoutState n1 = nodes.get(index.value - 1);
                int i1 = n1.row;
                if (i1 >= 0 && i1 < index.value - 1) n1 = nodes.get(i1);
                top = n1.top;
                bottom = n1.bottom;
                height = n1.height;
            }
        }

        Object pow = tokenSet.getPowerSuffixes().get(node.token.desc);
        String powerSuffix = (pow != null && pow instanceof String ? (String) pow : "");

        n0.height = height;
        float glyphHeight = font.boxHeight;
        float offset = font.superscriptOffset;
        float raise = 0.0f;
        if (scale * glyphHeight - offset > 0.0f) {
            raise = glyphHeight * scale - offset;
            n0.height = height + raise;
        }
        n0.width = scale * font.measureTextWidth(powerSuffix, font.textSize);
        n0.top = top + raise;
        n0.bottom = bottom;

        n0.style = context.baseSize - 1;
        n0.count = index.value + node.token.text.length() - 1;

        MathLayoutState n2 = nodes.get(n0.count);
        n2.copyFrom(n0);
        n2.row = index.value;

        index.value = n0.count;
        context.baseSize--;
        return null;
    }

    public Object layoutIntegral(MutableInt index, int end, MathLayoutState node, RenderConfig context, Object arg) {
        context.baseSize++;
        MathFont font = context.font;
        MathLayoutState n0 = nodes.get(index.value);
        MutableBoolean isMatrix = new MutableBoolean(false);
        MutableInt i0 = new MutableInt(index.value + node.token.text.length() - 1);

        n0.spacing = context.scaleFactor;
        float scale = (n0.spacing * font.integralScale >= font.integralThreshold ? font.integralScale : 1);
        float underlineScale = scale + (1 - scale) * 0.5f;

        if (i0.value >= end - 1) {
            n0.token = null;
        } else {
            ArrayList<Number> positions = collectPositions(i0, end, 4, tokenStartLengths, isMatrix);
            if (positions == null) {
                n0.token = null;
            } else {
                n0.values = positions;
                linkChildNodes(index.value, positions);

                n0.level = positions.get(0).intValue();
                n0.count = positions.get(positions.size() - 1).intValue();

                MutableInt i1 = new MutableInt(positions.get(0).intValue() + 1);
                MutableInt i2 = new MutableInt(positions.get(1).intValue() + 1);
                MutableInt i3 = new MutableInt(positions.get(2).intValue() + 1);
                MutableInt i4 = new MutableInt(positions.get(3).intValue() + 1);

                MathLayoutState n1 = nodes.get(i1.value - 1);
                MathLayoutState n2 = nodes.get(i2.value - 1);
                MathLayoutState n3 = nodes.get(i3.value - 1);
                MathLayoutState n4 = nodes.get(i4.value - 1);
                if (i1.value == (i2.value - 1)) {
                    applyGlyphMetrics(n1, font, font.placeholderChar, context);
                } else {
                    parseRange(i1, i2.value - 1, n1, context, arg);
                }

                context.scaleFactor *= underlineScale;

                if (i2.value == (i3.value - 1)) {
                    applyGlyphMetrics(n2, font, font.placeholderChar, context);
                } else {
                    parseRange(i2, i3.value - 1, n2, context, arg);
                }

                context.scaleFactor /= underlineScale;
                context.scaleFactor *= scale;

                if (i3.value == (i4.value - 1)) {
                    applyGlyphMetrics(n3, font, font.placeholderChar, context);
                } else {
                    parseRange(i3, i4.value - 1, n3, context, arg);
                }

                if (i4.value == n0.count) {
                    applyGlyphMetrics(n4, font, font.placeholderChar, context);
                } else {
                    parseRange(i4, n0.count, n4, context, arg);
                }

                context.scaleFactor /= scale;

                n0.width = n1.width + font.charWidth(' ') * 0.5f + font.charWidth('d') + n2.width * underlineScale;
                n0.width = Math.max(n0.width, n3.width * scale);
                n0.width = Math.max(n0.width, n4.width * scale);
                n0.width += font.charWidth('S') + font.charWidth(' ') * 0.0001f;
                n0.top = Math.max(n1.top, n2.top * underlineScale) + n4.height * scale;
                n0.bottom = Math.min(n1.bottom, n2.bottom * underlineScale) - n3.height * scale;
                n0.height = n0.top - n0.bottom;
                n0.style = context.baseSize - 1;

                MathLayoutState n5 = nodes.get(positions.get(4).intValue());
                n5.copyFrom(n0);
                n5.row = index.value;

                index.value = n0.count;
            }
        }
        context.baseSize--;
        return null;
    }

    public Object layoutIntegralX(MutableInt index, int end, MathLayoutState node, RenderConfig context, Object arg) {
        context.baseSize++;
        MathFont font = context.font;
        MathLayoutState n0 = nodes.get(index.value);
        MutableBoolean isMatrix = new MutableBoolean(false);
        MutableInt i0 = new MutableInt(index.value + node.token.text.length() - 1);

        n0.spacing = context.scaleFactor;
        float scale = (n0.spacing * font.integralScale >= font.integralThreshold ? font.integralScale : 1);
        float underlineScale = scale + (1 - scale) * 0.5f;

        if (i0.value >= end - 1) {
            n0.token = null;
        } else {
            ArrayList<Number> positions = collectPositions(i0, end, 3, tokenStartLengths, isMatrix);
            if (positions == null) {
                n0.token = null;
            } else {
                n0.values = positions;
                linkChildNodes(index.value, positions);

                n0.level = positions.get(0).intValue();
                n0.count = positions.get(positions.size() - 1).intValue();

                MutableInt i1 = new MutableInt(positions.get(0).intValue() + 1);
                MutableInt i2 = new MutableInt(positions.get(1).intValue() + 1);
                MutableInt i3 = new MutableInt(positions.get(2).intValue() + 1);
                MathLayoutState n1 = nodes.get(i1.value - 1);
                MathLayoutState n2 = nodes.get(i2.value - 1);
                MathLayoutState n3 = nodes.get(i3.value - 1);

                if (i1.value == (i2.value - 1)) {
                    applyGlyphMetrics(n1, font, font.placeholderChar, context);
                } else {
                    parseRange(i1, i2.value - 1, n1, context, arg);
                }

                context.scaleFactor *= underlineScale;
                context.scaleFactor /= underlineScale;
                context.scaleFactor *= scale;

                if (i2.value == (i3.value - 1)) {
                    applyGlyphMetrics(n2, font, font.placeholderChar, context);
                } else {
                    parseRange(i2, i3.value - 1, n2, context, arg);
                }

                if (i3.value == n0.count) {
                    applyGlyphMetrics(n3, font, font.placeholderChar, context);
                } else {
                    parseRange(i3, n0.count, n3, context, arg);
                }

                context.scaleFactor /= scale;

                n0.width = n1.width + font.charWidth(' ') * 0.5f + font.charWidth('d') + font.charWidth('x') * 1.1f;
                n0.width = Math.max(n0.width, n2.width * scale);
                n0.width = Math.max(n0.width, n3.width * scale);
                n0.width += font.charWidth('S') + font.charWidth(' ') * 0.0001f;
                n0.top = Math.max(n1.top, font.totalHeight * underlineScale) + n3.height * scale;
                n0.bottom = Math.min(n1.bottom, font.descent * underlineScale) - n2.height * scale;
                n0.height = n0.top - n0.bottom;
                n0.style = context.baseSize - 1;

                MathLayoutState n4 = nodes.get(positions.get(3).intValue());
                n4.copyFrom(n0);
                n4.row = index.value;

                index.value = n0.count;
            }
        }
        context.baseSize--;
        return null;
    }

    public Object layoutPermutation(MutableInt index, int end, MathLayoutState node, RenderConfig context, Object arg) {
        context.baseSize++;
        MathFont font = context.font;
        MathLayoutState n0 = nodes.get(index.value);
        MutableBoolean isMatrix = new MutableBoolean(false);
        MutableInt i0 = new MutableInt(index.value + node.token.text.length() - 1);

        float scaleFactor = context.scaleFactor;
        n0.spacing = scaleFactor;
        boolean scaled;
        if (scaleFactor * font.combinationScale >= font.combinationThreshold) {
            context.scaleFactor = scaleFactor * font.combinationScale;
            scaled = true;
        } else {
            scaled = false;
        }

        if (i0.value >= end - 1) {
            n0.token = null;
        } else {
            ArrayList<Number> positions = collectPositions(i0, end, 2, tokenStartLengths, isMatrix);
            if (positions == null) {
                n0.token = null;
            } else {
                n0.values = positions;
                linkChildNodes(index.value, positions);

                n0.level = positions.get(0).intValue();
                n0.count = positions.get(positions.size() - 1).intValue();

                MutableInt i1 = new MutableInt(positions.get(0).intValue() + 1);
                MutableInt i2 = new MutableInt(positions.get(1).intValue() + 1);
                MathLayoutState n1 = nodes.get(i1.value - 1);
                MathLayoutState n2 = nodes.get(i2.value - 1);

                if (i1.value == (i2.value - 1)) {
                    applyGlyphMetrics(n1, font, font.placeholderChar, context);
                } else {
                    parseRange(i1, i2.value - 1, n1, context, arg);
                }

                if (i2.value == n0.count) {
                    applyGlyphMetrics(n2, font, font.placeholderChar, context);
                } else {
                    parseRange(i2, n0.count, n2, context, arg);
                }

                n0.height = n1.height + n2.height;
                n0.width = Math.max(n1.width, n2.width);
                n0.top = n1.height + font.combinationOffset;
                n0.bottom = -(n2.height - font.combinationOffset);

                if (scaled)
                    n0.scale(font.combinationScale);

                if (node.token.desc == CTokenDesc.CTk_LF_nPr) {
                    n0.width += font.charWidth('P') + font.charWidth(' ') * 0.4f;
                } else {
                    n0.width += font.charWidth('C') + font.charWidth(' ') * 0.4f;
                }

                n0.style = context.baseSize - 1;

                MathLayoutState n3 = nodes.get(positions.get(2).intValue());
                n3.copyFrom(n0);
                n3.row = index.value;

                index.value = n0.count;
            }
        }
        if (scaled)
            context.scaleFactor /= font.combinationScale;
        context.baseSize--;
        return null;
    }

    @Override
    public void setText(String newText) {
        if (newText == getSourceText()) return;
        synchronized (this) {
            super.setText(newText);
        }
        tokenStartLengths.clear();
        tokenEndLengths.clear();
        tokensValid = false;
        layoutValid = false;
        if (text.length() <= 0) tokensValid = true;
    }

    public Object layoutNDeriv(MutableInt index, int end, MathLayoutState node, RenderConfig context, Object arg) {
        context.baseSize++;
        MathFont font = context.font;
        MathLayoutState n0 = nodes.get(index.value);
        MutableBoolean isMatrix = new MutableBoolean(false);
        MutableInt i0 = new MutableInt(index.value + node.token.text.length() - 1);
        n0.spacing = context.scaleFactor;
        float scale = (n0.spacing * font.derivativeScale >= font.derivativeThreshold ? font.derivativeScale : 1);
        if (i0.value >= end - 1) {
            n0.token = null;
        } else {
            ArrayList<Number> positions = collectPositions(i0, end, 3, tokenStartLengths, isMatrix);
            if (positions == null) {
                n0.token = null;
            } else {
                n0.values = positions;
                linkChildNodes(index.value, positions);
                n0.level = positions.get(0).intValue();
                n0.count = positions.get(positions.size() - 1).intValue();
                MutableInt i1 = new MutableInt(positions.get(0).intValue() + 1);
                MutableInt i2 = new MutableInt(positions.get(1).intValue() + 1);
                MutableInt i3 = new MutableInt(positions.get(2).intValue() + 1);
                MathLayoutState n1 = nodes.get(i1.value - 1);
                MathLayoutState n2 = nodes.get(i2.value - 1);
                MathLayoutState n3 = nodes.get(i3.value - 1);
                if (i1.value == i2.value - 1) {
                    applyGlyphMetrics(n1, font, font.placeholderChar, context);
                } else {
                    parseRange(i1, i2.value - 1, n1, context, arg);
                }
                context.scaleFactor *= scale;
                if (i2.value == i3.value - 1) {
                    applyGlyphMetrics(n2, font, font.placeholderChar, context);
                } else {
                    parseRange(i2, i3.value - 1, n2, context, arg);
                }
                if (i3.value == n0.count) {
                    applyGlyphMetrics(n3, font, font.placeholderChar, context);
                } else {
                    parseRange(i3, n0.count, n3, context, arg);
                }
                context.scaleFactor /= scale;
                n0.width = (font.charWidth('d') + n2.width) * scale + font.charWidth('(') + n1.width + font.charWidth(')') + font.charWidth('|');
                n0.width += n2.width * scale;
                n0.width += (font.charWidth('=') + n3.width) * scale + font.charWidth(' ') * 0.2f;
                n0.top = (font.fractionGap + font.totalHeight) * scale;
                n0.top = Math.max(n0.top, n1.top);
                n0.top = Math.max(n0.top, (n3.top - font.totalHeight) * scale);
                n0.bottom = Math.min(n1.bottom, -(n2.height - font.fractionGap) * scale);
                n0.bottom = Math.min(n0.bottom, (n3.bottom - font.totalHeight) * scale);
                n0.bottom = Math.min(n0.bottom, (n2.bottom - font.totalHeight) * scale);
                n0.height = n0.top - n0.bottom;
                n0.style = context.baseSize - 1;
                MathLayoutState n4 = nodes.get(positions.get(3).intValue());
                n4.copyFrom(n0);
                n4.row = index.value;
                index.value = n0.count;
            }
        }
        context.baseSize--;
        return null;
    }

    public void updateTokenLengths() {
        if (tokenSet == null) tokenSet = CTokenSet.getInstance();
        CTokenSet tk = tokenSet;
        MutableInt status = new MutableInt(successStatus.getCode());
        String text = getSourceText();
        int textLength = text.length();
        allocate(text.length());
        for (int i = 0; i < textLength; i++) {
            MutableInt start = tokenStartLengths.get(i);
            tokenEndLengths.get(i).value = 1;
            start.value = 1;
        }

        for (int i = 0; i < textLength; i++) {
            if (tokenStartLengths.get(i).value == 1 && tokenEndLengths.get(i).value == 1) {
                MutableInt pos = new MutableInt(i);
                Token token = null;
                Token read = tk.readGmToken(this, pos, status, false);
                if (read instanceof Token) {
                    token = read;
                }

                if (token != null) {
                    CTokenType type = token.type;
                    if (type == CTokenType.CTkType_LeftFunction
                            || type == CTokenType.CTkType_MidFunction
                            || type == CTokenType.CTkType_MidPriFunct) {
                        MutableInt i0 = new MutableInt(token.text.length() + i - 1);
                        MutableBoolean isMatrix = new MutableBoolean(false);
                        ArrayList<Number> positions = findPositions(i0, textLength, tk.leftFunctionArgCounts[token.desc.ordinal()], isMatrix);

                        if (positions == null) {
                            continue;
                        }

                        tokenStartLengths.get(i).value = token.text.length();
                        tokenEndLengths.get(token.text.length() + i - 1).value = token.text.length();

                        int lastPosition = positions.size() - 1;
                        for (int n = 0; n < lastPosition; n++) {
                            int argumentLength = positions.get(n + 1).intValue() - positions.get(n).intValue();
                            int length = tokenStartLengths.get(positions.get(n).intValue()).value = argumentLength + 1;
                            tokenEndLengths.get(positions.get(n + 1).intValue()).value = length;
                        }
                        i += token.text.length() - 1;
                        continue;
                    }
                }

                if (text.charAt(i) == tk.matrixOpenChar) {
                    int startPosition = i + 1;
                    if (startPosition < text.length() && text.charAt(startPosition) == tk.matrixOpenChar) {
                        MutableInt i0 = new MutableInt(startPosition);
                        MutableBoolean isMatrix = new MutableBoolean(false);
                        ArrayList<Number> positions = collectOperatorPositions(i0, textLength, 0, null, new MutableInt(0), new MutableInt(0), isMatrix);
                        if (positions != null) {
                            tokenStartLengths.get(i).value = 2;
                            tokenEndLengths.get(startPosition).value = 2;

                            int lastPosition = positions.size() - 1;
                            for (int m = 0; m < lastPosition; m++) {
                                int argumentLength = positions.get(m + 1).intValue() - positions.get(m).intValue();
                                int length = tokenStartLengths.get(positions.get(m).intValue()).value = argumentLength + 1;
                                tokenEndLengths.get(positions.get(m + 1).intValue()).value = length;
                            }
                            i = startPosition;
                        }
                    }
                }
            }
        }
        tokensValid = true;
    }

    public int findLeftBoundary(int index) {
        if (index >= 0 && index < getSourceText().length()) {
            if (tokenSet == null) tokenSet = CTokenSet.getInstance();
            CTokenSet tk = tokenSet;
            int next = index + 1;
            boolean tokensPresent = tokenEndLengths.size() >= next && tokenStartLengths.size() >= next;
            if (tokensPresent && tokenEndLengths.get(index).value > 1) {
                if (tokenStartLengths.get(index).value > 1) {
                    return next;
                }
                int steps = index;
                int start = steps;
                for (; steps >= 0 && tokenEndLengths.get(start).value > 1; steps--) {
                    start -= tokenEndLengths.get(start).value - 1;
                    if (start < 0) {
                        return index;
                    }
                }
                Token token = tk.readTableToken(this, new MutableInt(start), new MutableInt(successStatus.getCode()), false);
                if (token != null && tk.getPostfixFunctions().get(token.desc) != null) {
                    int boundary = findLeftBoundary(start - 1);
                    if (boundary > start) {
                        return start;
                    }
                    return boundary;
                }
                return start;
            }
            String text = getSourceText();
            char closing = text.charAt(index);
            if (closing < '\u0100') {
                char[] pairs = tk.bracketPairs;
                if (pairs[closing] > '\u0001') {
                    char opening = pairs[closing];
                    int balance = 0;
                    for (int idx = index - 1; idx >= 0; idx--) {
                        char c = text.charAt(idx);
                        if (c == closing) {
                            balance++;
                        } else if (c == opening) {
                            if (balance == 0) {
                                if (closing == tk.closeParen) {
                                    int savedCursor = cursor;
                                    setCursor(idx + 1);
                                    int start = retreatCursor();
                                    setCursor(savedCursor);
                                    if (start == idx) {
                                        return start;
                                    }
                                    Token token = tk.readTableToken(this, new MutableInt(start), new MutableInt(successStatus.getCode()), false);
                                    if (token != null && tk.getPostfixFunctions().get(token.desc) != null) {
                                        int boundary = findLeftBoundary(start - 1);
                                        if (boundary <= start) {
                                            return boundary;
                                        }
                                    }
                                    return start;
                                }
                                return idx;
                            }
                            balance--;
                        } else if (c == tk.matrixCloseChar && tokensPresent && tokenEndLengths.get(idx).value > 1) {
                            int start = idx;
                            for (; idx >= 0 && tokenEndLengths.get(start).value > 1; idx--) {
                                start -= tokenEndLengths.get(start).value - 1;
                                if (start < 0) {
                                    return next;
                                }
                            }
                            idx = start;
                        }
                    }
                    return next;
                }
            }
            if (('0' <= closing && closing <= '9') || closing == tk.decimalPoint) {
                for (; index >= 0; index--) {
                    char c = text.charAt(index);
                    if (('0' > c || c > '9') && c != tk.decimalPoint && c != tk.exponentChar) {
                        if (c != tk.negativeChar && c != tk.minusSign) {
                            return index + 1;
                        }
                        if (index <= 0 || text.charAt(index - 1) != tk.exponentChar) {
                            return index + 1;
                        }
                        index--;
                    }
                }
                return 0;
            }
            int savedCursor = cursor;
            setCursor(next);
            int startCursor = retreatCursor();
            setCursor(savedCursor);
            Token token0 = tk.readTableToken(this, new MutableInt(startCursor), new MutableInt(successStatus.getCode()), false);
            if (token0 != null) {
                CTokenType type = token0.type;
                if (type != CTokenType.CTkType_Variable && type != CTokenType.CTkType_Constant
                        && tk.getPostfixFunctions().get(token0.desc) == null) {
                    return next;
                }
            }
            if (token0 == null) {
                return next;
            }
            int value = findLeftBoundary(index - token0.text.length());
            if (value <= startCursor) {
                return value;
            }
            return next;
        }
        return index + 1;
    }

    public PointF mapPoint(PointF point, Matrix matrix) {
        float[] points = {point.x, point.y};
        matrix.mapPoints(points);
        return new PointF(points[0], points[1]);
    }

    protected void linkChildNodes(int parentIndex, ArrayList<Number> children) {
        int index = 0;
        int parent = parentIndex;

        for (Number child : children) {
            MathLayoutState n2 = nodes.get(child.intValue());
            n2.column = parent;
            if (index < children.size() - 1) {
                n2.level = children.get(index + 1).intValue();
            }
            parent = child.intValue();
            index++;
        }
    }

    public RectF mapRect(RectF rect, Matrix matrix) {
        RectF ans = new RectF(rect);
        if (matrix.mapRect(ans)) {
            return ans;
        } else {
            return rect;
        }
    }

    public int getNodeCount() {
        return nodes.size();
    }

    public int findMatrixStart() {
        if (tokenSet == null) tokenSet = CTokenSet.getInstance();
        int count = 0;

        for (int i = cursor - 1; i >= 1; i--) {
            if (i >= text.length() - 1) return -1;
            if (((text.charAt(i - 1) == tokenSet.matrixCloseChar) && (text.charAt(i) == tokenSet.matrixCloseChar))) {
                count++;
                i--;
            } else if (((text.charAt(i - 1) == tokenSet.matrixOpenChar) && (text.charAt(i) == tokenSet.matrixOpenChar))) {
                count--;

                if (count < 0) return i - 1;
                i--;
            }
        }
        return -1;
    }

    public boolean insertFromTemplate(MathExpression template, boolean fullyFormed, boolean keepSelection) {
        int newIndex = 0;
        if (template == null) {
            return false;
        }
        if (tokenSet == null) {
            tokenSet = CTokenSet.getInstance();
        }
        ArrayList<Number> templateArgs = (ArrayList<Number>) tokenSet.getArgCounts().get(template.getSourceText());
        if (templateArgs == null) {
            return false;
        }
        int end = cursor;
        if (end <= 0) {
            return false;
        }
        int last = end - 1;
        int start = findLeftBoundary(last);
        if (start > last) {
            return false;
        }
        int argsLength = end - start;
        if (!template.tokensValid) {
            template.updateTokenLengths();
        }
        String templateStr = template.text;
        if (template.tokenStartLengths.size() >= templateStr.length() && template.tokenEndLengths.size() >= templateStr.length()) {
            int split = templateArgs.get(0).intValue();
            for (int ivar = 0; ivar < Math.min(split, templateStr.length()); ivar++) {
                if (template.tokenStartLengths.get(ivar).value != 1 && template.tokenStartLengths.get(ivar).value + ivar - 1 >= split) {
                    int closing = template.tokenStartLengths.get(ivar).value + ivar - 1;
                    template.tokenStartLengths.get(ivar).value += argsLength;
                    template.tokenEndLengths.get(closing).value += argsLength;
                }
            }
            template.text = templateStr.substring(0, split);
            int cursor2 = cursor;
            setCursor(start);
            insertText(template, true, true);
            template.text = templateStr;
            MathExpression temp = new MathExpression(templateStr.substring(split));
            temp.allocate(temp.getSourceText().length());
            for (int i = split; i < templateStr.length(); i++, newIndex++) {
                temp.tokenStartLengths.get(newIndex).value = template.tokenStartLengths.get(i).value;
                temp.tokenEndLengths.get(newIndex).value = template.tokenEndLengths.get(i).value;
            }
            temp.tokensValid = true;
            setCursor(split + cursor2);
            insertText(temp, true, true);
            setCursor(cursor2 + templateStr.length() + templateArgs.get(1).intValue());
            return true;
        }
        return false;
    }

    public int findOperandStart(int strStart) {
        if (strStart <= 0) return strStart;
        MutableInt i0 = new MutableInt(strStart);
        MutableInt status = new MutableInt(CTokenStatus.CToken_SUCCESS.getCode());
        int decimalPoints = 0;
        int last = strStart - 1;
        for (int i = Math.max(0, strStart - 10); i < last; i++) {
            i0.value = i;
            CObject token = tokenSet.readTableToken(this, i0, status, true);
            if (token != null && status.value == CTokenStatus.CToken_SUCCESS.getCode()) {
                CTokenType type = token.type;
                if ((type == CTokenType.CTkType_Constant
                        || type == CTokenType.CTkType_Variable
                        || type == CTokenType.CTkType_YVarFunct)
                        && i0.value == last) {
                    return i;
                }
            }
        }
        char c = text.charAt(last);
        char closeChar = ')';
        if (c == ')' || c == '}' || c == tokenSet.matrixCloseChar) {
            char openChar = '(';
            if (c == '}') {
                openChar = '{';
                closeChar = '}';
            }
            CTokenSet tk = tokenSet;
            char matrixClose = tk.matrixCloseChar;
            if (c == matrixClose) {
                openChar = tk.matrixOpenChar;
                closeChar = matrixClose;
            }
            int rightParenCount = 0;
            for (int j = last; j >= 0; j--) {
                char ch = text.charAt(j);
                if (tokenEndLengths.get(j).value > 1) {
                    if (j == last && ch == tokenSet.matrixCloseChar) {
                        rightParenCount++;
                    }
                    j = j - (tokenEndLengths.get(j).value - 1) + 1;
                } else if (ch == closeChar) {
                    rightParenCount++;
                } else if (ch == openChar) {
                    if (--rightParenCount == 0) {
                        return j;
                    }
                } else if (rightParenCount == 0) {
                    i0.value = j;
                    Token token = tokenSet.readTableToken(this, i0, status, true);
                    if (token != null && status.value == CTokenStatus.CToken_SUCCESS.getCode()) {
                        if (token.type == CTokenType.CTkType_LeftFunction) {
                            return j;
                        }
                        if (token.type == CTokenType.CTkType_Mark && token.desc == CTokenDesc.CTk_Mk_MtrOpen) {
                            return j;
                        }
                        if (token.type != CTokenType.CTkType_MidFunction
                                && token.type != CTokenType.CTkType_MidPriFunct) {
                            continue;
                        }
                        CTokenDesc desc = token.desc;
                        if (desc != CTokenDesc.CTk_MF_Pow && desc != CTokenDesc.CTk_MF_RRoot) {
                            return i0.value + 1;
                        }
                        strStart = findOperandStart(j);
                    }
                    return strStart;
                }
            }
        }
        boolean digitFlag = false;
        int i = last;
        for (; i >= 0; i--) {
            char ch = text.charAt(i);
            if (ch == tokenSet.decimalPoint) {
                decimalPoints++;
            } else {
                if ((ch < '0' || ch > '9') && ch != 'i' && ch != tokenSet.exponentChar) {
                    break;
                }
                digitFlag = true;
            }
        }
        if (decimalPoints <= 1 && digitFlag) {
            return i + 1;
        }
        return strStart;
    }

    public void insertMatrix(int rows, int cols, boolean filled, boolean unroll) {
        insertText(createMatrix(rows, cols, filled), true, unroll);
    }

    public int findOperandEnd(int strStart) {
        if (strStart >= text.length()) {
            return strStart;
        }
        MutableInt i0 = new MutableInt(strStart);
        MutableInt status = new MutableInt(CTokenStatus.CToken_SUCCESS.getCode());
        i0.value = strStart;
        Token token = tokenSet.readTableToken(this, i0, status, true);
        if (token != null && status.value == CTokenStatus.CToken_SUCCESS.getCode()) {
            CTokenType type = token.type;
            if (type == CTokenType.CTkType_Constant
                    || type == CTokenType.CTkType_Variable
                    || type == CTokenType.CTkType_YVarFunct) {
                return i0.value + 1;
            }
        }
        char c = text.charAt(strStart);
        char openChar = '(';
        boolean digitFlag = false;
        if (c == '('
                || c == '{'
                || c == tokenSet.matrixOpenChar
                || (token != null && token.type == CTokenType.CTkType_LeftFunction)) {
            char closeChar = ')';
            if (c == '{') {
                closeChar = '}';
                openChar = '{';
            }
            CTokenSet tk = tokenSet;
            char matrixOpen = tk.matrixOpenChar;
            if (c == matrixOpen) {
                closeChar = tk.matrixCloseChar;
                openChar = matrixOpen;
            }
            int leftParenCount = 0;
            for (int j = strStart; j < text.length(); j++) {
                char ch = text.charAt(j);
                if (tokenStartLengths.get(j).value > 1) {
                    if (j == strStart) {
                        leftParenCount++;
                    }
                    j = j + (tokenStartLengths.get(j).value - 1) - 1;
                } else if (ch == openChar) {
                    leftParenCount++;
                } else if (ch == closeChar) {
                    if (--leftParenCount == 0) {
                        return j + 1;
                    }
                } else if (leftParenCount == 0) {
                    return j + 1;
                }
            }
        }
        int i;
        for (i = strStart; i < text.length(); i++) {
            char ch = text.charAt(i);
            CTokenSet tk = tokenSet;
            if (ch != tk.decimalPoint) {
                if (ch == tk.exponentChar) {
                    if (i < text.length() - 1) {
                        int nextIndex = i + 1;
                        if (text.charAt(nextIndex) < '0' || text.charAt(nextIndex) > '9') {
                            break;
                        }
                    }
                } else if (ch < '0' || ch > '9') {
                    break;
                }
                digitFlag = true;
            }
        }
        if (digitFlag) {
            return i;
        }
        return strStart;
    }

    public void insertContent(Object content, boolean shouldUpdateUI) {
        insertText(content, false, shouldUpdateUI);
    }

    public void backspace() {
        if (getSelectionLength() > 0) {
            insertText("", false, true);
            return;
        }

        String text = getSourceText();
        int textLength = text.length();
        MutableInt i0 = new MutableInt(cursor);
        MutableInt status = new MutableInt(successStatus.getCode());

        if (tokenSet == null) {
            tokenSet = CTokenSet.getInstance();
        }
        CTokenSet tk = tokenSet;
        Token token = tk.readGmToken(this, i0, status, false);

        int position = i0.value;
        boolean isMatrix;
        if (position < textLength - 2) {
            isMatrix = text.substring(position, position + 2).equals("[[");
        } else {
            isMatrix = false;
        }

        removal:
        {
            if (token != null || isMatrix) {
                if (tokenStartLengths.size() > cursor
                        && tokenStartLengths.get(cursor).value != 1
                        && tokenStartLengths.size() >= textLength
                        && tokenEndLengths.size() >= textLength) {
                    StringBuilder contents = new StringBuilder("");

                    int step = cursor + tokenStartLengths.get(cursor).value - 1;
                    int afterEnd = cursor;
                    int firstCellLength = tokenStartLengths.get(step + 1 - 1).value;
                    int cell = step;
                    int next;
                    for (; step < textLength && tokenStartLengths.get(cell).value > 1; step++, cell = next) {
                        int cellEnd = tokenStartLengths.get(cell).value + cell - 1;
                        cell++;
                        int contentLength = tokenStartLengths.get(cell - 1).value - 2;
                        for (next = cell; next < cellEnd; next++) {
                            tokenStartLengths.get(afterEnd).value = tokenStartLengths.get(next).value;
                            tokenEndLengths.get(afterEnd).value = tokenEndLengths.get(next).value;
                            afterEnd++;
                        }
                        contents.append(text.substring(cell, contentLength + cell));
                    }
                    layoutValid = false;
                    if (isMatrix) {
                        contents = new StringBuilder("");
                    }
                    shiftTokens(contents.length() - (cell - cursor + 1), cell + 1);
                    int endIndex = cell >= text.length() ? cell - 1 : cell;
                    super.setText(text.substring(0, cursor) + contents.toString() + text.substring(endIndex + 1));
                    break removal;
                }
            }
            if (tokenEndLengths.size() > cursor && tokenEndLengths.get(cursor).value != 1
                    && tokenStartLengths.size() >= textLength && tokenEndLengths.size() >= textLength) {
                int steps = cursor;
                i0.value = steps;
                for (; steps >= 0 && tokenEndLengths.get(i0.value).value > 1; steps--) {
                    i0.value -= tokenEndLengths.get(i0.value).value - 1;
                }
                Token opening = tk.readGmToken(this, new MutableInt(i0.value), status, false);
                if (opening != null && tokenStartLengths.get(i0.value).value != 1
                        && tk.leftFunctionArgCounts[opening.desc.ordinal()] < '\u0003'
                        && tokenStartLengths.size() >= textLength && tokenEndLengths.size() >= textLength) {
                    setCursor(i0.value);
                    backspace();
                }
            } else {
                int originalCursor = cursor;
                int temp = advanceCursor();
                if (originalCursor == temp) {
                    return;
                }
                retreatCursor();
                layoutValid = false;
                shiftTokens(originalCursor - temp, temp);
                super.setText(text.substring(0, originalCursor) + text.substring(temp));
            }
        }
        for (int i = getSourceText().length(); i < tokenStartLengths.size(); i++) {
            tokenStartLengths.get(i).value = 1;
        }

        for (int i = getSourceText().length(); i < tokenEndLengths.size(); i++) {
            tokenEndLengths.get(i).value = 1;
        }
    }

    public void insertText(Object obj, boolean isTemplate, boolean keepSelection) {
        synchronized (this) {
            String inserted = "";
            if (tokenSet == null) tokenSet = CTokenSet.getInstance();
            if (obj instanceof String) {
                inserted = (String) obj;
            } else if (obj instanceof CObject.ExpressionEditor) {
                inserted = ((CObject.ExpressionEditor) obj).getSourceText();
            }

            int len = getSourceText().length();

            if (getSourceText().length() <= 0 && tokenSet.getOperatorNames().get(inserted) != null) {
                insertText(tokenSet.answerName, isTemplate, keepSelection);
            }

            if (tokenStartLengths.size() >= getSourceText().length() && cursor < getSourceText().length()
                    && (tokenStartLengths.get(cursor).value != 1 || tokenEndLengths.get(cursor).value != 1)) {
                keepSelection = true;
            }

            int n = 0;
            if (initialized && 1 < cursor && cursor < getSourceText().length() - 2) {
                String test = text.substring(cursor - 1, cursor + 2);

                char a = test.charAt(0);
                char b = test.charAt(2);

                // A lone "0" inside a matrix cell is replaced instead of extended.
                if (test.charAt(1) == '0' && (a == tokenSet.argSeparator || a == tokenSet.matrixOpenChar)
                        && (b == tokenSet.argSeparator || b == tokenSet.matrixCloseChar)) {
                    int hybridCount = 0;
                    for (int pos0 = cursor - 1; pos0 >= 0; pos0--) {
                        char c = text.charAt(pos0);
                        if (c != tokenSet.matrixCloseChar && c != tokenSet.argSeparator) {
                            if (c == tokenSet.matrixOpenChar) {
                                if (--hybridCount < 0) {
                                    keepSelection = false;
                                    break;
                                }
                            } else if (tokenStartLengths != null && pos0 >= 0 && pos0 < tokenStartLengths.size()
                                    && tokenStartLengths.get(pos0).value > 1) {
                                break;
                            }
                        } else {
                            if (c == tokenSet.matrixCloseChar) {
                                hybridCount++;
                            }
                            try {
                                pos0 = pos0 - (tokenEndLengths.get(pos0).value - 1) + 1;
                            } catch (Exception e8) {
                            }
                        }
                    }
                }
            }

            MathExpression tok;
            if (obj instanceof MathExpression) {
                tok = (MathExpression) obj;
            } else {
                tok = new MathExpression(inserted);
            }
            if (isTemplate && !tok.tokensValid) {
                tok.updateTokenLengths();
            }

            MutableInt i0 = new MutableInt(0);
            MutableInt status = new MutableInt(successStatus.getCode());
            Token token = tokenSet.readGmToken(tok, i0, status, false);
            if (token != null) {
                allocate(getSourceText().length());
            }

            if (insertFromTemplate(tok, isTemplate, keepSelection))
                return;

            if (selectionLength <= 0 && !keepSelection) {
                int startCursor = cursor;
                int newCursor = advanceCursor();
                shiftTokens(inserted.length() - (newCursor - startCursor), cursor);
                setCursor(startCursor);
            } else {
                layoutValid = false;
                shiftTokens(inserted.length() - selectionLength, cursor + selectionLength);
            }
            int index = cursor;
            layoutValid = false;
            insertText(inserted, keepSelection);
            int newLength = getSourceText().length();
            int insertedLength = inserted.length();

            if (tokenStartLengths.size() >= newLength && tokenEndLengths.size() >= newLength) {
                if (!isTemplate) {
                    for (int i = index + insertedLength - 1; i >= index; i--) {
                        MutableInt start = tokenStartLengths.get(i);
                        tokenEndLengths.get(i).value = 1;
                        start.value = 1;
                    }
                    if (token != null && (token.type == CTokenType.CTkType_LeftFunction
                            || token.type == CTokenType.CTkType_MidFunction
                            || token.type == CTokenType.CTkType_MidPriFunct)) {
                        CTokenSet tk = tokenSet;
                        MutableInt pos = new MutableInt(token.text.length() - 1);
                        MutableBoolean isMatrix = new MutableBoolean(false);
                        ArrayList<Number> positions = tok.findPositions(pos, tok.getSourceText().length(),
                                tk.leftFunctionArgCounts[token.desc.ordinal()], isMatrix);
                        if (positions == null) {
                            tokensValid = false;
                            return;
                        }
                        tokenStartLengths.get(index).value = token.text.length();
                        tokenEndLengths.get(token.text.length() + index - 1).value = token.text.length();
                        int lastPosition = positions.size() - 1;
                        for (; n < lastPosition; n++) {
                            int argumentLength = positions.get(n + 1).intValue() - positions.get(n).intValue();
                            int length = tokenStartLengths.get(positions.get(n).intValue() + index).value = argumentLength + 1;
                            tokenEndLengths.get(positions.get(n + 1).intValue() + index).value = length;
                        }
                    }
                } else if (tok.tokenStartLengths.size() >= insertedLength && tok.tokenEndLengths.size() >= insertedLength) {
                    for (int i = index + insertedLength - 1; i >= index; i--) {
                        tokenStartLengths.get(i).value = tok.tokenStartLengths.get(i - index).value;
                        tokenEndLengths.get(i).value = tok.tokenEndLengths.get(i - index).value;
                    }
                } else {
                    for (int i = index + insertedLength - 1; i >= index; i--) {
                        MutableInt start = tokenStartLengths.get(i);
                        tokenEndLengths.get(i).value = 1;
                        start.value = 1;
                    }
                }

                if ((token == null || isTemplate) && !inserted.startsWith("[[")) {
                    setCursor(index + insertedLength);
                }
            }
            String move = (String) tokenSet.getSelectionMoves().get(getSourceText());
            if (len <= 0 && move != null) {
                insertText(tokenSet.answerName, isTemplate, keepSelection);
                if (move instanceof String && move.equals("SEL_MoveRight")) {
                    advanceCursor();
                }
            }
        }
    }

    public boolean isDoubleMarkAt(int start) {
        String text = getSourceText();
        CTokenSet tk = tokenSet;
        if (tokenStartLengths.size() >= text.length() && tokenEndLengths.size() >= text.length()
                && text.charAt(start) == tk.matrixOpenChar) {
            int lengthStart = start + 1;
            if (lengthStart < text.length()
                    && text.charAt(lengthStart) == tk.matrixOpenChar
                    && tokenStartLengths.get(start).value == 2
                    && tokenEndLengths.get(lengthStart).value == 2) {
                return true;
            }
        }
        return false;
    }

    public void drawVerticalBars(Canvas g, Paint paint, MutableInt nodeStart, int nodeEnd, MathLayoutState n, RenderConfig context, Object arg) {
        MathFont font = context.font;

        MutableInt i1 = new MutableInt(n.values.get(0).intValue() + 1);
        int i2 = n.values.get(1).intValue();

        MathLayoutState n1 = nodes.get(i1.value - 1);

        float width = font.charWidth('|');
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dpToPx(font.absStrokeWidth));

        g.drawLine(width * 0.5f, -n.top + font.minPaddingPx * 0.5f, width * 0.5f, -n.bottom - font.minPaddingPx * 0.5f, paint);
        g.drawLine(width * 1.5f + n1.width, -n.top + font.minPaddingPx * 0.5f, width * 1.5f + n1.width, -n.bottom - font.minPaddingPx * 0.5f, paint);
        g.translate(width, 0);

        drawNodes(g, paint, i1, i2, nodes.get(i1.value - 1), context, arg);

        g.translate(-width, 0);
    }

    public boolean deletePrevToken() {
        int origCursor = cursor;

        if (tokenSet == null) tokenSet = CTokenSet.getInstance();

        try {
            if (cursor <= 0) return false;
            super.retreatCursor();
            MutableInt i0 = new MutableInt(cursor);
            MutableInt status = new MutableInt(CTokenStatus.CToken_SUCCESS.getCode());
            if (tokenSet.readGmToken(this, i0, status, true) != null && status.value == CTokenStatus.CToken_SUCCESS.getCode()) {
                if (cursor <= 0) {
                    cursor = origCursor;
                    return false;
                }
                int startPos = findOperandStart(cursor);

                if (startPos >= cursor) return false;

                MathExpression temp = new MathExpression(text.substring(startPos, cursor));
                temp.allocate(temp.text.length());
                for (int i = startPos; i < cursor; i++) {
                    temp.tokenStartLengths.get(i - startPos).value = tokenStartLengths.get(i).value;
                    temp.tokenEndLengths.get(i - startPos).value = tokenEndLengths.get(i).value;
                }
                temp.tokensValid = true;
                shiftTokens(startPos - cursor, cursor);
                text = text.substring(0, startPos) + text.substring(cursor);
                layoutValid = false;

                cursor = origCursor - temp.getSourceText().length();
                insertText(temp, true, true);
                if (origCursor <= text.length())
                    cursor = origCursor;
                return true;
            }
            cursor = origCursor;
            return false;
        } catch (Exception e) {
            cursor = origCursor;
            return false;
        }
    }

    /**
     * Deletes the token after the cursor: steps over it and deletes it as deletePrevToken does.
     * The cursor is left unchanged when nothing was deleted.
     */
    public boolean deleteNextToken() {
        int origCursor = cursor;
        if (cursor >= getSourceText().length()) return false;
        super.advanceCursor();
        if (cursor != origCursor && deletePrevToken()) return true;
        cursor = origCursor;
        return false;
    }

    public void drawSqrt(Canvas g, Paint paint, MutableInt nodeStart, int nodeEnd, MathLayoutState n, RenderConfig context, Object arg) {
        MathFont font = context.font;
        float symbolWidth = (1 / font.radicalScale) * font.radicalWidth;
        g.save();
        float scale = font.rootIndexScale;
        if (!(n.spacing * scale >= font.rootIndexThreshold) || scale == 0) scale = 1;

        MutableInt currentPos = new MutableInt(0);
        float charWidth = font.charWidth('3');

        g.translate(symbolWidth * 0.025f, -n.top + (font.boxHeight + font.descent) * scale);
        g.scale(scale, scale);
        paint.setStyle(Paint.Style.FILL);
        font.drawChar('3', g, paint, new PointF(0, 0), context.glyphOverrides);
        g.scale(1 / scale, 1 / scale);
        g.translate(-symbolWidth * 0.025f, n.top - (font.boxHeight + font.descent) * scale);

        float tailLength = charWidth * scale - 0.3f * symbolWidth;
        if (tailLength < 0) tailLength = 0;

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dpToPx(font.radicalStroke));
        Path path = new Path();
        path.moveTo(tailLength + 0.065f * symbolWidth, -n.bottom + font.descent - font.capHeight * 0.575f);
        path.lineTo(tailLength + 0.2f * symbolWidth, -n.bottom + font.descent - font.capHeight * 0.575f);
        path.lineTo(tailLength + symbolWidth * 0.55f, -n.bottom + font.descent * 0.625f);
        path.lineTo(tailLength + symbolWidth * 1.0f, -n.top + font.minPaddingPx * 0.55f);
        path.lineTo(n.width - (font.sqrtScale - 1) * 0.1f * symbolWidth, -n.top + font.minPaddingPx * 0.55f);
        g.drawPath(path, paint);

        currentPos.value = n.values.get(0).intValue() + 1;
        int endPos = n.values.get(1).intValue();

        g.translate(tailLength + symbolWidth * 1.05f, 0.0f);
        drawNodes(g, paint, currentPos, endPos, nodes.get(currentPos.value - 1), context, arg);
        g.restore();
    }

    public MathLayoutState getRootNode() {
        return rootNode;
    }

    protected ArrayList<MathLayoutState> addToList(ArrayList<MathLayoutState> list, MathLayoutState node) {
        if (list == null) list = new ArrayList<MathLayoutState>();
        list.add(node);
        return list;
    }

    public void drawFraction(Canvas g, Paint paint, MutableInt nodeStart, int nodeEnd, MathLayoutState n, RenderConfig context, Object arg) {
        MathFont font = context.font;
        float focalScale;
        boolean useFocused = n.spacing * font.fractionScale >= font.fractionOffset;
        if (useFocused) {
            g.save();
            focalScale = font.fractionScale;
            g.scale(focalScale, focalScale);
        } else {
            focalScale = 1;
        }
        float scaledSpacing = font.charWidth(' ');

        paint.setStrokeWidth(dpToPx(font.fractionBarStrokeWidth));
        paint.setStyle(Paint.Style.STROKE);
        g.drawLine(scaledSpacing * 0.175f, -font.fractionGap, n.width / focalScale - scaledSpacing * 0.175f, -font.fractionGap, paint);
        g.translate(0, -font.fractionGap);

        MutableInt positionIterator = new MutableInt(n.values.get(0).intValue() + 1);
        int endIndex = n.values.get(1).intValue();
        MathLayoutState childNode = nodes.get(positionIterator.value - 1);
        g.translate((n.width / focalScale - childNode.width) * 0.5f, childNode.bottom);
        drawNodes(g, paint, positionIterator, endIndex, nodes.get(positionIterator.value - 1), context, arg);
        g.translate(-(n.width / focalScale - childNode.width) * 0.5f, -childNode.bottom);

        MutableInt positionIterator2 = new MutableInt(n.values.get(1).intValue() + 1);
        int endIndex2 = n.values.get(2).intValue();
        MathLayoutState childNode2 = nodes.get(positionIterator2.value - 1);
        g.translate((n.width / focalScale - childNode2.width) * 0.5f, childNode2.top);
        drawNodes(g, paint, positionIterator2, endIndex2, nodes.get(positionIterator2.value - 1), context, arg);
        g.translate(-(n.width / focalScale - childNode2.width) * 0.5f, -childNode2.top);
        g.translate(0, font.fractionGap);

        if (useFocused) {
            g.restore();
        }
    }

    public synchronized int insertGrid(int rows, int cols) {
        int startIndex = findMatrixStart();
        if (startIndex < 0) return startIndex;

        if (tokenStartLengths == null || tokenEndLengths == null) return -1;
        if (!tokensValid) return -1;
        if (tokenStartLengths.size() < text.length() || tokenEndLengths.size() < text.length()) return -1;

        ArrayList<ArrayList<MathExpression>> cells = new ArrayList<ArrayList<MathExpression>>();
        if (tokenSet == null) tokenSet = CTokenSet.getInstance();
        int end = tokenStartLengths.get(startIndex).value + startIndex - 1;
        int beg = startIndex;
        int curRow = 0;
        int curCol = 0;
        while (beg < text.length()) {
            if (text.charAt(end) == tokenSet.matrixOpenChar) {
                cells.add(new ArrayList<MathExpression>());
            }
            int tend = tokenStartLengths.get(end).value + end - 1;
            char c = text.charAt(end);
            char ec = text.charAt(tend);
            if (tend != end) {
                if ((c == tokenSet.argSeparator || c == tokenSet.matrixOpenChar)
                        && (ec == tokenSet.argSeparator || ec == tokenSet.matrixCloseChar)) {
                    cells.get(cells.size() - 1).add(copyRange(end, tend));
                    if (end < cursor && cursor <= tend) {
                        curRow = cells.size() - 1;
                        curCol = cells.get(cells.size() - 1).size() - 1;
                    }
                }
                beg++;
                end = tend;
                continue;
            }
            if (ec != tokenSet.matrixCloseChar) {
                return -1;
            }
            break;
        }
        int oldCursor = cursor;
        setCursor(startIndex);
        backspace();
        insertMatrix(rows, cols, true, true);

        int logicPos = startIndex + 2;
        if (curRow >= rows) {
            curRow = rows - 1;
        }
        if (curCol >= cols) {
            curCol = cols - 1;
        }
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < cols; col++) {
                if (row < cells.size() && col < cells.get(row).size()) {
                    CObject.ExpressionEditor linearString = cells.get(row).get(col);
                    if (row == curRow && col == curCol) {
                        oldCursor = logicPos;
                    }
                    if (linearString.getSourceText().length() <= 0) {
                        setCursor(logicPos);
                        backspace();
                        logicPos--;
                    } else {
                        setCursor(logicPos);
                        insertContent(linearString, false);
                        logicPos += linearString.getSourceText().length() - 1;
                    }
                }
                logicPos += 2;
            }
            logicPos++;
        }

        snapCursorTo(oldCursor);

        return startIndex;
    }

    public void drawLog(Canvas g, Paint paint, MutableInt nodeStart, int nodeEnd, MathLayoutState n, RenderConfig context, Object arg) {
        MathFont font = context.font;

        g.save();
        float scale = font.logBaseScale;
        if (!(n.spacing * scale >= font.logBaseThreshold) || scale == 0) {
            scale = 1;
        }

        paint.setStyle(Paint.Style.FILL);
        font.drawString("log", g, paint, new PointF(0, 0), context.glyphOverrides);
        g.translate(font.measureTextWidth("log", font.textSize), 0);

        MutableInt positionIterator = new MutableInt(n.values.get(0).intValue() + 1);
        int endIndex = n.values.get(1).intValue();
        MathLayoutState childNode = nodes.get(positionIterator.value - 1);

        g.translate(0, childNode.top * scale);
        g.scale(scale, scale);
        drawNodes(g, paint, positionIterator, endIndex, childNode, context, arg);
        g.scale(1 / scale, 1 / scale);
        g.translate(childNode.width * scale, -childNode.top * scale);

        positionIterator.value = n.values.get(1).intValue() + 1;
        endIndex = n.values.get(2).intValue();
        childNode = nodes.get(positionIterator.value - 1);
        font.drawDelimiter('(', g, paint, new PointF(0, 0), childNode.top, childNode.bottom, font.charWidth('('), context.glyphOverrides);

        g.translate(font.charWidth('('), 0);
        drawNodes(g, paint, positionIterator, endIndex, nodes.get(positionIterator.value - 1), context, arg);
        g.translate(childNode.width, 0);
        font.drawDelimiter(')', g, paint, new PointF(0, 0), childNode.top, childNode.bottom, font.charWidth(')'), context.glyphOverrides);
        g.translate(font.charWidth(')'), 0);

        g.restore();
    }

    public boolean deleteBracketGroup() {
        int origCursor = cursor;

        if (tokenSet == null) tokenSet = CTokenSet.getInstance();
        try {
            if (cursor >= text.length() - 1) return false;
            if (text.charAt(cursor) != ')') return false;
            if (tokenEndLengths.get(cursor).value <= 1) return false;
            super.advanceCursor();
            int endPos = findOperandEnd(cursor);
            if (endPos <= cursor) return false;

            MathExpression temp = new MathExpression(text.substring(cursor, endPos));
            temp.allocate(temp.text.length());
            for (int i = cursor; i < endPos; i++) {
                temp.tokenStartLengths.get(i - cursor).value = tokenStartLengths.get(i).value;
                temp.tokenEndLengths.get(i - cursor).value = tokenEndLengths.get(i).value;
            }
            temp.tokensValid = true;
            shiftTokens(cursor - endPos, endPos);
            text = text.substring(0, cursor) + text.substring(endPos, text.length());
            layoutValid = false;
            cursor = origCursor;
            insertText(temp, true, true);
            cursor = temp.text.length() + origCursor;

            return true;
        } catch (Exception e) {
            cursor = origCursor;
            return false;
        }
    }

    public void drawMath(Canvas canvas, Paint paint, RenderConfig config) {
        if (!layoutValid) {
            if (!ensureLayout(config)) return;
        }

        if (config.centered)
            canvas.save();
        canvas.clipRect(0, 0, config.bounds.width(), config.bounds.height());

        MutableInt position = new MutableInt(0);
        config.transform = canvas.getMatrix();
        config.inverseTransform = new Matrix(config.transform);
        config.transform.invert(config.inverseTransform);

        canvas.scale(config.pageSize.getWidth(), config.pageSize.getHeight());
        SizeF scale = new SizeF(config.bounds.width(), config.bounds.height());
        scale = new SizeF(scale.getWidth() / config.pageSize.getWidth(), scale.getHeight() / config.pageSize.getHeight());
        canvas.translate(-config.bounds.left, -config.bounds.top);

        paint.setColor(config.color);

        canvas.translate(0, rootNode.top);
        if (getSourceText().length() > 0)
            drawNodes(canvas, paint, position, getSourceText().length(), rootNode, config, null);

        if (config.centered) {
            canvas.restore();

            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(0);
            paint.setColor(Color.argb(105, 255, 255, 0));
            canvas.drawRect(0, 0, config.bounds.width(), config.bounds.height(), paint);

            paint.setColor(Color.argb(90, 115, 35, 0));
            int len = getSourceText().length();
            int i;
            for (i = 0; i < len; i++) {
                MathLayoutState n = nodes.get(i);
                if (Math.abs(n.bounds.height()) < 1) {
                    continue;
                }
                canvas.drawRect(n.bounds, paint);
            }

            paint.setColor(Color.argb(150, 115, 35, 0));
            if (Math.abs(rootNode.bounds.height()) > 1) {
                canvas.drawRect(rootNode.bounds, paint);
            }
            paint.setColor(Color.argb(130, 255, 0, 0));

            for (i = 0; i < len; i++) {
                MathLayoutState n = nodes.get(i);
                if (n.bounds.height() != 0) {
                    if (n.token != null) {
                        canvas.drawCircle(n.position.x + n.bounds.width(), n.position.y, 2, paint);
                    }
                    canvas.drawCircle(n.position.x, n.position.y, 2, paint);
                }
            }
        }
    }

    protected void closeBracket(ArrayList<MathLayoutState> stack, MathLayoutState current, MathLayoutState child) {
        if (stack != null && stack.size() > 0) {
            mergeBounds(child, stack.get(stack.size() - 1));
            stack.remove(stack.size() - 1);
        } else {
            mergeBounds(child, current);
        }
    }

    public void drawNodes(Canvas g, Paint paint, MutableInt nodeStart, int nodeEnd, MathLayoutState n, RenderConfig context, Object arg) {
        MathFont font = context.font;
        CTokenSet tk = tokenSet;
        String str = getSourceText();
        HashMap glyphs = context.glyphOverrides;
        RectF boundsFrame = new RectF(0, 0, context.bounds.width(), context.bounds.height());
        boolean render = !context.autoScale;
        if (context.centered) {
            float strokeWidth = paint.getStrokeWidth();
            paint.setStrokeWidth(0);
            paint.setColor(Color.argb(127, 127, 127, 127));
            g.drawLine(0, 0, n.width, 0, paint);
            paint.setStrokeWidth(strokeWidth);
            paint.setColor(context.color);
        }

        PointF pos = new PointF(0, 0);
        float glyphHeight = font.boxHeight;
        Matrix save = g.getMatrix();

        if (nodeStart.value == nodeEnd && nodes.size() > 0) {
            if (render) font.drawCaretBox(pos, context.color, g, paint);
            float top = n.top;
            float width = n.width;
            float height = n.height;
            n.bounds = mapRect(mapRect(new RectF(pos.x, pos.y - top, pos.x + width, height + pos.y - top), save), context.inverseTransform);
            pos.x = (float) (pos.x + width * 0.5);
            n.position = mapPoint(mapPoint(pos, save), context.inverseTransform);
        } else if (n == rootNode) {
            float top = n.top;
            float width = n.width;
            float height = n.height;
            n.bounds = mapRect(mapRect(new RectF(pos.x, pos.y - top, width + pos.x, height + pos.y - top), save), context.inverseTransform);
        }

        int skipCount = 0;
        for (int i = nodeStart.value; i < nodeEnd; i++) {
            if (skipCount > 0) skipCount--;
            boolean limitDrawing = !context.autoScale;
            char c = str.charAt(i);
            MathLayoutState n0 = nodes.get(i);
            Token token = n0.token;
            float top = n0.top;
            float width = n0.width;
            float height = n0.height;
            n0.bounds = mapRect(mapRect(new RectF(pos.x, pos.y - top, pos.x + width, height + pos.y - top), save), context.inverseTransform);
            n0.position = mapPoint(mapPoint(pos, save), context.inverseTransform);

            if (!RectF.intersects(boundsFrame, n0.bounds)) {
                limitDrawing = false;
            }
            if (token != null && drawRules[token.desc.ordinal()] != null) {
                DrawOp op = drawRules[token.desc.ordinal()];
                MutableInt i0 = new MutableInt(i);
                g.translate(pos.x, 0);
                op.draw(this, g, paint, i0, nodeEnd, n0, context, arg);
                g.translate(-pos.x, 0);
                i = n0.count;
            } else if (token != null && token.type == CTokenType.CTkType_MarkupColor) {
                if (!context.autoScale) {
                    boolean strong = paint.isFakeBoldText();
                    paint.setFakeBoldText(true);
                    int color;
                    if (token.desc == CTokenDesc.CTk_Variable) {
                        color = context.backgroundColor;
                    } else {
                        color = 0;
                    }
                    if (color == 0) {
                        Integer temp = activeColors.get(token.text);
                        if (temp != null)
                            color = temp;
                    }
                    paint.setColor(color);
                    if (token.text.endsWith("(")) {
                        String label = token.text;
                        font.drawString(label.substring(0, label.length() - 1), g, paint, pos, glyphs);
                    } else {
                        font.drawString(token.text, g, paint, pos, glyphs);
                    }
                    paint.setColor(context.color);
                    paint.setFakeBoldText(strong);
                }
                skipCount = token.text.length();

                if (token.text.endsWith("(")) {
                    skipCount--;
                }
            } else if (limitDrawing) {
                paint.setStyle(Paint.Style.FILL);

                if (c < '\u0100' && tk.bracketPairs[c] != '\0') {
                    font.drawDelimiter(c, g, paint, pos, top, n0.bottom, width, glyphs);
                } else if (skipCount <= 0) {
                    font.drawChar(c, g, paint, pos, glyphs);
                }
            }
            pos.x += width;
        }
    }

    public void drawFractionRow(Canvas g, Paint paint, MutableInt nodeStart, int nodeEnd, MathLayoutState n, RenderConfig context, Object arg) {
        MathFont font = context.font;
        String str = getSourceText();
        CTokenSet tk = tokenSet;
        float scale = (n.spacing * font.matrixScale >= font.matrixThreshold ? font.matrixScale : 1);
        g.save();
        g.scale(scale, scale);
        float columnWidth = 0;
        font.drawDelimiter(tk.matrixOpenChar, g, paint, new PointF(0, 0), n.top / scale, n.bottom / scale, font.charWidth(tk.matrixOpenChar), context.glyphOverrides);
        g.translate(n.width / scale - font.charWidth(tk.matrixCloseChar), 0);
        font.drawDelimiter(tk.matrixCloseChar, g, paint, new PointF(0, 0), n.top / scale, n.bottom / scale, font.charWidth(tk.matrixCloseChar), context.glyphOverrides);
        g.translate(-n.width / scale + font.charWidth(tk.matrixCloseChar) + font.charWidth(tk.matrixOpenChar), -n.top / scale);
        ArrayList<Number> values = n.values;
        int end = values.size() - 1;
        Object tag = n.tag;
        if (tag != null && tag instanceof ArrayList) {
            int cols = ((Number) ((ArrayList) tag).get(1)).intValue();
            ArrayList cw = (ArrayList) ((ArrayList) n.tag).get(2);
            ArrayList rh = (ArrayList) ((ArrayList) n.tag).get(3);
            int i = 0;
            float vSoFar = 0;
            int cell = 0;
            while (i < end) {
                MutableInt i2 = new MutableInt(values.get(i).intValue() + 1);
                i++;
                int end2 = values.get(i).intValue() + 1;
                if (str.charAt(i2.value - 1) == tk.matrixCloseChar) {
                    int closing = end2 - 1;
                    if (str.charAt(closing) == tk.matrixOpenChar || str.charAt(closing) == tk.matrixCloseChar) {
                        continue;
                    }
                }
                MathLayoutState n2 = nodes.get(i2.value - 1);
                int row = cell / cols;
                float cellWidth = ((Number) cw.get(cell % cols)).floatValue();
                float cellHeight = ((Number) rh.get(row)).floatValue();
                columnWidth = (float) (columnWidth + (cellWidth + font.charWidth(' ') * 1.5));
                vSoFar = Math.max(vSoFar, n2.height);
                g.translate((cellWidth - n2.width) * 0.5f, cellHeight);
                drawNodes(g, paint, i2, end2 - 1, nodes.get(i2.value - 1), context, arg);
                g.translate(-(cellWidth - n2.width) * 0.5f + cellWidth + font.charWidth(' ') * 1.5f, -cellHeight);
                cell++;
                if (cell % cols == 0) {
                    g.translate(-columnWidth, vSoFar);
                    vSoFar = 0;
                    columnWidth = 0;
                }
            }
            g.restore();
        }
    }

    public void drawMixedFraction(Canvas g, Paint paint, MutableInt nodeStart, int nodeEnd, MathLayoutState n, RenderConfig context, Object arg) {
        MathFont font = context.font;
        float focalScale;
        boolean useFocused = n.spacing * font.fractionScale >= font.fractionOffset;
        if (useFocused) {
            g.save();
            focalScale = font.fractionScale;
            g.scale(focalScale, focalScale);
        } else {
            focalScale = 1;
        }
        MutableInt wholeStart = new MutableInt(n.values.get(0).intValue() + 1);
        int wholeEnd = n.values.get(1).intValue();
        MathLayoutState whole = nodes.get(wholeStart.value - 1);
        float fractionWidth = n.width / focalScale - whole.width;
        drawNodes(g, paint, wholeStart, wholeEnd, nodes.get(wholeStart.value - 1), context, arg);
        g.translate(whole.width, 0);

        float scaledSpacing = font.charWidth(' ');
        paint.setStrokeWidth(dpToPx(font.fractionBarStrokeWidth));
        paint.setStyle(Paint.Style.STROKE);
        g.drawLine(scaledSpacing * 0.175f, -font.fractionGap, fractionWidth - scaledSpacing * 0.175f, -font.fractionGap, paint);
        g.translate(0, -font.fractionGap);

        MutableInt numeratorStart = new MutableInt(n.values.get(1).intValue() + 1);
        int numeratorEnd = n.values.get(2).intValue();
        MathLayoutState numerator = nodes.get(numeratorStart.value - 1);
        g.translate((fractionWidth - numerator.width) * 0.5f, numerator.bottom);
        drawNodes(g, paint, numeratorStart, numeratorEnd, nodes.get(numeratorStart.value - 1), context, arg);
        g.translate(-(fractionWidth - numerator.width) * 0.5f, -numerator.bottom);

        MutableInt denominatorStart = new MutableInt(n.values.get(2).intValue() + 1);
        int denominatorEnd = n.values.get(3).intValue();
        MathLayoutState denominator = nodes.get(denominatorStart.value - 1);
        g.translate((fractionWidth - denominator.width) * 0.5f, denominator.top);
        drawNodes(g, paint, denominatorStart, denominatorEnd, nodes.get(denominatorStart.value - 1), context, arg);
        g.translate(-(fractionWidth - denominator.width) * 0.5f, -denominator.top);
        g.translate(0, font.fractionGap);
        g.translate(-whole.width, 0);

        if (useFocused) {
            g.restore();
        }
    }

    public void applyAutoComplete() {
        if (tokenSet == null) tokenSet = CTokenSet.getInstance();
        String name = (String) tokenSet.getLeftFunctionClosers().get(getSourceText());
        if (cursor >= getSourceText().length() && name != null) {
            insertText(tokenSet.answerName, false, true);
            if (name instanceof String) {
                insertText(name, false, true);
            }
        }
    }

    public void drawExponent(Canvas g, Paint paint, MutableInt nodeStart, int nodeEnd, MathLayoutState n, RenderConfig context, Object arg) {
        MathFont font = context.font;
        float scale = (n.spacing * font.superscriptScale >= font.superscriptThreshold && font.superscriptScale != 0 ? font.superscriptScale : 1);
        float baseScale;
        if (scale < 1.0) {
            baseScale = 0.85f;
        } else {
            baseScale = 1;
        }
        MutableInt childIndex = new MutableInt(n.values.get(0).intValue() + 1);
        int i2 = n.values.get(1).intValue();

        MathLayoutState n1 = nodes.get(childIndex.value - 1);

        g.scale(baseScale, baseScale);
        g.translate(font.charWidth(' ') * 0.5f, 0);
        paint.setStyle(Paint.Style.FILL);
        float temp;
        CTokenDesc desc = n.token.desc;
        if (desc == CTokenDesc.CTk_LF_EPow) {
            temp = font.charWidth('e') * baseScale;
            font.drawChar('e', g, paint, new PointF(0, 0), context.glyphOverrides);
        } else if (desc == CTokenDesc.CTk_LF_10Pow) {
            temp = (font.charWidth('1') + font.charWidth('0')) * baseScale;
            font.drawString("10", g, paint, new PointF(0, 0), context.glyphOverrides);
        } else {
            temp = 0;
        }

        g.translate(-font.charWidth(' ') * 0.5f, 0);
        g.scale(1 / baseScale, 1 / baseScale);
        g.translate(font.charWidth(' ') * 0.5f * baseScale + temp, -n.top + (n1.height + n1.bottom) * scale);
        g.scale(scale, scale);

        drawNodes(g, paint, childIndex, i2, n1, context, arg);
        g.scale(1 / scale, 1 / scale);
        g.translate(-font.charWidth(' ') * 0.5f * baseScale - temp, n.top - (n1.height + n1.bottom) * scale);
    }

    public void drawScaledNode(Canvas g, Paint paint, MutableInt nodeStart, int nodeEnd, MathLayoutState n, RenderConfig context, Object arg) {
        MathFont font = context.font;
        float effectiveScaleFactor = (n.spacing * font.superscriptScale >= font.superscriptThreshold && font.superscriptScale != 0 ? font.superscriptScale : 1);
        MutableInt childIndex = new MutableInt(n.values.get(0).intValue() + 1);
        int i2 = n.values.get(1).intValue();

        MathLayoutState n1 = nodes.get(childIndex.value - 1);
        g.translate(0, -n.top + (n1.height + n1.bottom) * effectiveScaleFactor);
        g.scale(effectiveScaleFactor, effectiveScaleFactor);

        drawNodes(g, paint, childIndex, i2, n1, context, arg);
        g.scale(1 / effectiveScaleFactor, 1 / effectiveScaleFactor);
        g.translate(0, n.top - (n1.height + n1.bottom) * effectiveScaleFactor);
    }

    public MathExpression copyRange(int start, int end) {
        if (tokenSet == null)
            tokenSet = CTokenSet.getInstance();
        MathExpression temp = new MathExpression();
        temp.nodes = new ArrayList<MathLayoutState>();
        temp.tokenEndLengths = new ArrayList<MutableInt>(temp.tokenEndLengths.size());
        temp.tokenStartLengths = new ArrayList<MutableInt>(temp.tokenStartLengths.size());
        temp.layoutValid = false;
        temp.tokensValid = this.tokensValid;
        temp.tokenStartLengths.clear();
        temp.tokenEndLengths.clear();
        temp.text = "";
        temp.setCursor(0);
        temp.selectionLength = 0;
        temp.text = text.substring(start + 1, end);

        for (int i = start + 1; i < end; i++) {
            temp.tokenStartLengths.add(new MutableInt(tokenStartLengths.get(i).value));
            temp.tokenEndLengths.add(new MutableInt(tokenEndLengths.get(i).value));
        }

        return temp;
    }

    public void drawRadical(Canvas g, Paint paint, MutableInt nodeStart, int nodeEnd, MathLayoutState n, RenderConfig context, Object arg) {
        MathFont font = context.font;
        float symbolWidth = (1 / font.radicalScale) * font.radicalWidth;

        g.save();

        float scale = font.rootIndexScale;
        if (!(n.spacing * scale >= font.rootIndexThreshold) || scale == 0) scale = 1;

        MutableInt currentPos = new MutableInt(n.values.get(0).intValue() + 1);
        int endPos = n.values.get(1).intValue();
        MathLayoutState childNode = nodes.get(currentPos.value - 1);
        g.translate(symbolWidth * 0.025f, -n.top + (childNode.height + childNode.bottom) * scale);
        g.scale(scale, scale);
        drawNodes(g, paint, currentPos, endPos, childNode, context, arg);
        g.scale(1 / scale, 1 / scale);
        g.translate(-symbolWidth * 0.025f, n.top - (childNode.height + childNode.bottom) * scale);

        float tailLength = childNode.width * scale - 0.3f * symbolWidth;
        if (tailLength < 0) tailLength = 0;

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dpToPx(font.radicalStroke));
        Path path = new Path();
        path.moveTo(0.065f * symbolWidth + tailLength, -n.bottom + font.descent - font.capHeight * 0.575f);
        path.lineTo(0.2f * symbolWidth + tailLength, -n.bottom + font.descent - font.capHeight * 0.575f);
        path.lineTo(0.55f * symbolWidth + tailLength, -n.bottom + font.descent * 0.625f);
        path.lineTo(symbolWidth * 1.0f + tailLength, -nodes.get(endPos).top - font.minPaddingPx * 0.45f);
        path.lineTo(n.width - (font.sqrtScale - 1) * 0.1f * symbolWidth, -nodes.get(endPos).top - font.minPaddingPx * 0.45f);
        g.drawPath(path, paint);

        currentPos.value = n.values.get(1).intValue() + 1;
        int endPos2 = n.values.get(2).intValue();

        g.translate(tailLength + symbolWidth * 1.05f, 0.0f);
        drawNodes(g, paint, currentPos, endPos2, nodes.get(currentPos.value - 1), context, arg);
        g.restore();
    }

    public void allocate(int capacity) {
        while (tokenStartLengths.size() < capacity) tokenStartLengths.add(new MutableInt(1));
        while (tokenEndLengths.size() < capacity) tokenEndLengths.add(new MutableInt(1));
    }

    public void drawSigmaBlock(Canvas g, Paint paint, MutableInt nodeStart, int nodeEnd, MathLayoutState n, RenderConfig context, Object arg) {
        MathFont font = context.font;

        float scale = (n.spacing * font.seriesScale >= font.seriesThreshold ? font.seriesScale : 1);
        g.save();

        int p1 = n.values.get(0).intValue() + 1;
        int p2 = n.values.get(1).intValue() + 1;
        int p3 = n.values.get(2).intValue() + 1;
        int p4 = n.values.get(3).intValue() + 1;
        MathLayoutState body = nodes.get(p1 - 1);
        MathLayoutState variable = nodes.get(p2 - 1);
        MathLayoutState lowerLimit = nodes.get(p3 - 1);
        MathLayoutState upperLimit = nodes.get(p4 - 1);

        float innerWidth = (variable.width + font.charWidth('=') + lowerLimit.width) * scale;
        float bodyWidth = Math.max(innerWidth, upperLimit.width * scale);

        int capitalSigma;
        if (n.token.desc == CTokenDesc.CTk_LF_fPi) {
            capitalSigma = 8719;
        } else {
            capitalSigma = 931;
        }
        float sigmaWidth = font.charWidth((char) capitalSigma);

        paint.setStyle(Paint.Style.FILL);
        font.drawChar((char) capitalSigma, g, paint, new PointF((bodyWidth - sigmaWidth) * 0.5f, font.seriesSymbolOffset), context.glyphOverrides);
        MutableInt startNode = new MutableInt(n.values.get(0).intValue() + 1);
        int endPos = n.values.get(1).intValue();

        g.translate(font.charWidth(' ') * 0.125f + bodyWidth, 0);
        font.drawDelimiter('(', g, paint, new PointF(0.0f, 0.0f), body.top, body.bottom, font.charWidth('('), context.glyphOverrides);
        g.translate(font.charWidth('('), 0);
        drawNodes(g, paint, startNode, endPos, nodes.get(startNode.value - 1), context, arg);
        g.translate(body.width, 0);
        font.drawDelimiter(')', g, paint, new PointF(0.0f, 0.0f), body.top, body.bottom, font.charWidth('('), context.glyphOverrides);
        g.translate(-bodyWidth - font.charWidth(' ') * 0.125f - body.width - font.charWidth('('), 0.0f);

        float bodyBottom = font.descent - Math.max(variable.top, lowerLimit.top) * scale;
        startNode.value = n.values.get(1).intValue() + 1;
        endPos = n.values.get(2).intValue();
        float limitsOffset = bodyWidth - innerWidth;

        g.translate(limitsOffset * 0.5f, -bodyBottom);
        g.scale(scale, scale);
        drawNodes(g, paint, startNode, endPos, nodes.get(startNode.value - 1), context, arg);
        g.translate(variable.width, 0.0f);
        font.drawChar('=', g, paint, new PointF(0.0f, 0.0f), context.glyphOverrides);
        g.translate(font.charWidth('='), 0.0f);
        startNode.value = n.values.get(2).intValue() + 1;
        drawNodes(g, paint, startNode, n.values.get(3).intValue(), nodes.get(startNode.value - 1), context, arg);
        g.scale(1.0f / scale, 1.0f / scale);

        g.translate(-limitsOffset * 0.5f - variable.width * scale - font.charWidth('=') * scale, bodyBottom);
        startNode.value = n.values.get(3).intValue() + 1;
        endPos = n.values.get(4).intValue();
        g.translate((bodyWidth - upperLimit.width * scale) * 0.5f, -font.totalHeight + upperLimit.bottom * scale);
        g.scale(scale, scale);
        drawNodes(g, paint, startNode, endPos, nodes.get(startNode.value - 1), context, arg);
        g.restore();
    }

    protected void mergeList(ArrayList<MathLayoutState> list, MathLayoutState child) {
        if (list != null && list.size() > 0) {
            for (MathLayoutState n : list) {
                mergeBounds(n, child);
            }
        }
    }

    public void drawRadicalBar(Canvas g, Paint paint, MutableInt nodeStart, int nodeEnd, MathLayoutState n, RenderConfig context, Object arg) {
        MathFont font = context.font;
        float symbolWidth = (1 / font.sqrtScale) * font.sqrtWidth;

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dpToPx(font.radicalStroke));
        Path path = new Path();
        path.moveTo(symbolWidth * 0.065f, -n.bottom + font.descent - font.capHeight * 0.575f);
        path.lineTo(symbolWidth * 0.2f, -n.bottom + font.descent - font.capHeight * 0.575f);
        path.lineTo(symbolWidth * 0.55f, -n.bottom + font.descent * 0.625f);
        path.lineTo(symbolWidth * 1.0f, -n.top + font.minPaddingPx * 0.55f);
        path.lineTo(n.width - (font.sqrtScale - 1) * 0.1f * symbolWidth, -n.top + font.minPaddingPx * 0.55f);
        g.drawPath(path, paint);

        MutableInt startNode = new MutableInt(n.values.get(0).intValue() + 1);
        int endPos = n.values.get(1).intValue();
        g.translate(symbolWidth * 1.05f, 0);
        drawNodes(g, paint, startNode, endPos, nodes.get(startNode.value - 1), context, arg);
        g.translate(-symbolWidth * 1.05f, 0);
    }

    protected void applyGlyphMetrics(MathLayoutState other, MathFont font, char chr, RenderConfig context) {
        if (other == null) return;
        other.top = font.totalHeight;
        other.bottom = font.descent;
        other.height = font.boxHeight;
        other.width = font.charWidth(chr);
        other.spacing = context.scaleFactor;
        other.style = context.baseSize;
    }

    public void drawFunctionName(Canvas g, Paint paint, MutableInt nodeStart, int nodeEnd, MathLayoutState n, RenderConfig context, Object arg) {
        MathFont font = context.font;
        float scale = (n.spacing * font.superscriptScale >= font.superscriptThreshold && font.superscriptScale != 0 ? font.superscriptScale : 1);
        g.translate(0, -n.top + (font.boxHeight + font.descent) * scale);
        g.scale(scale, scale);
        Object pow = tokenSet.getPowerSuffixes().get(n.token.desc);
        String powerSuffix = (pow instanceof String ? (String) pow : "");
        paint.setStyle(Paint.Style.FILL);
        font.drawString(powerSuffix, g, paint, new PointF(0, 0), context.glyphOverrides);
        g.scale(1 / scale, 1 / scale);
        g.translate(0, n.top - (font.boxHeight + font.descent) * scale);
    }

    protected void accumulateBounds(MathLayoutState another, MathLayoutState it) {
        if (it != null && another != null) {
            another.top = Math.max(another.top, it.top);
            another.bottom = Math.min(another.bottom, it.bottom);
            another.height = Math.max(another.height, it.height);
            another.height = Math.max(another.height, another.top - another.bottom);
            another.width += it.width;
        }
    }

    public void draw(Canvas canvas, Paint paint, RenderConfig config) {
        if (tokenSet == null) tokenSet = CTokenSet.getInstance();
        MathFont font = config.font;
        canvas.save();
        if (paint == null) {
            if (this.paint == null) {
                this.paint = new Paint();
            }
            if (font != null && font.getPaint() != null) {
                this.paint.set(font.getPaint());
            }
            paint = this.paint;
            paint.setStyle(Paint.Style.FILL);
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        }

        if (font != null && font.getPaint() != null) {
            paint.setTypeface(font.getPaint().getTypeface());
            paint.setTextSize(font.getPaint().getTextSize());
        } else {
            paint.setTextSize(dpToPx(20));
        }

        if (config.drawingType == GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic) {
            drawClassic(canvas, paint, config);
        } else {
            drawMath(canvas, paint, config);
        }
        canvas.restore();
    }

    protected void mergeBounds(MathLayoutState other, MathLayoutState it) {
        if (it != null && other != null) {
            other.top = Math.max(other.top, it.top);
            other.bottom = Math.min(other.bottom, it.bottom);
            other.height = Math.max(other.height, it.height);
            other.height = Math.max(other.height, other.top - other.bottom);
        }
    }

    public void drawIntegral(Canvas g, Paint paint, MutableInt nodeStart, int nodeEnd, MathLayoutState n, RenderConfig context, Object arg) {
        MathFont font = context.font;

        float scale = (n.spacing * font.integralScale >= font.integralThreshold ? font.integralScale : 1);
        g.save();

        float symbolLength = font.charWidth('S');
        font.drawRadicalSign(g, paint, new PointF(0, 0), n.top, n.bottom, symbolLength, context.glyphOverrides);
        g.translate(symbolLength, 0);
        MutableInt startNode = new MutableInt(n.values.get(0).intValue() + 1);
        int endPos = n.values.get(1).intValue();
        MathLayoutState n2 = nodes.get(startNode.value - 1);
        drawNodes(g, paint, startNode, endPos, nodes.get(startNode.value - 1), context, arg);
        g.translate(n2.width + font.charWidth(' ') * 0.5f, 0);
        startNode.value = n.values.get(1).intValue() + 1;
        endPos = n.values.get(2).intValue();
        MathLayoutState n3 = nodes.get(startNode.value - 1);
        paint.setStyle(Paint.Style.FILL);
        font.drawChar('d', g, paint, new PointF(0.0f, 0.0f), context.glyphOverrides);
        g.translate(font.charWidth('d'), 0.0f);
        float smallVerticalScale = scale + (1.0f - scale) * 0.5f;
        g.scale(smallVerticalScale, smallVerticalScale);
        drawNodes(g, paint, startNode, endPos, nodes.get(startNode.value - 1), context, arg);
        g.scale(1.0f / smallVerticalScale, 1.0f / smallVerticalScale);
        g.translate(-font.charWidth('d') - n2.width - font.charWidth(' ') * 0.5f, 0.0f);
        startNode.value = n.values.get(2).intValue() + 1;
        endPos = n.values.get(3).intValue();
        MathLayoutState n4 = nodes.get(startNode.value - 1);
        g.translate(0, -Math.min(n2.bottom, n3.bottom * smallVerticalScale) + n4.top * scale);
        g.scale(scale, scale);
        drawNodes(g, paint, startNode, endPos, nodes.get(startNode.value - 1), context, arg);
        g.scale(1.0f / scale, 1.0f / scale);
        g.translate(0, Math.min(n2.bottom, n3.bottom * smallVerticalScale) - n4.top * scale);
        startNode.value = n.values.get(3).intValue() + 1;
        endPos = n.values.get(4).intValue();
        MathLayoutState n5 = nodes.get(startNode.value - 1);
        g.translate(0, -Math.max(n2.top, n3.top * smallVerticalScale) + n5.bottom * scale);
        g.scale(scale, scale);
        drawNodes(g, paint, startNode, endPos, nodes.get(startNode.value - 1), context, arg);
        g.restore();
    }

    @Override
    public MathExpression clone() {
        MathExpression clone;
        try {
            clone = (MathExpression) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            clone = null;
        }
        try {
            clone.rootNode = rootNode.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        clone.nodes = new ArrayList<MathLayoutState>();
        clone.tokenEndLengths = new ArrayList<MutableInt>(clone.tokenEndLengths);
        clone.tokenStartLengths = new ArrayList<MutableInt>(clone.tokenStartLengths);
        clone.layoutValid = false;
        clone.tokensValid = this.tokensValid;
        clone.tokenStartLengths.clear();
        for (MutableInt m : tokenStartLengths)
            clone.tokenStartLengths.add(new MutableInt(m.value));
        clone.tokenEndLengths.clear();
        for (MutableInt m : tokenEndLengths)
            clone.tokenEndLengths.add(new MutableInt(m.value));

        return clone;
    }

    public void drawIntegralX(Canvas g, Paint paint, MutableInt nodeStart, int nodeEnd, MathLayoutState n, RenderConfig context, Object arg) {
        MathFont font = context.font;

        float scale = (n.spacing * font.integralScale >= font.integralThreshold ? font.integralScale : 1);
        g.save();

        float symbolLength = font.charWidth('S');
        font.drawRadicalSign(g, paint, new PointF(0, 0), n.top, n.bottom, symbolLength, context.glyphOverrides);
        g.translate(symbolLength, 0);
        MutableInt startNode = new MutableInt(n.values.get(0).intValue() + 1);
        int endPos = n.values.get(1).intValue();
        MathLayoutState n2 = nodes.get(startNode.value - 1);
        drawNodes(g, paint, startNode, endPos, nodes.get(startNode.value - 1), context, arg);
        g.translate(n2.width + font.charWidth(' ') * 0.5f, 0);
        paint.setStyle(Paint.Style.FILL);
        font.drawChar('d', g, paint, new PointF(0.0f, 0.0f), context.glyphOverrides);
        g.translate(font.charWidth('d'), 0.0f);
        float smallVerticalScale = scale + (1.0f - scale) * 0.5f;
        g.scale(smallVerticalScale, smallVerticalScale);
        font.drawChar('x', g, paint, new PointF(0.0f, 0.0f), context.glyphOverrides);
        g.scale(1.0f / smallVerticalScale, 1.0f / smallVerticalScale);
        g.translate(-font.charWidth('d') - n2.width - font.charWidth(' ') * 0.5f, 0.0f);
        startNode.value = n.values.get(1).intValue() + 1;
        endPos = n.values.get(2).intValue();
        MathLayoutState n4 = nodes.get(startNode.value - 1);
        g.translate(0, -Math.min(n2.bottom, font.descent * smallVerticalScale) + n4.top * scale);
        g.scale(scale, scale);
        drawNodes(g, paint, startNode, endPos, nodes.get(startNode.value - 1), context, arg);
        g.scale(1.0f / scale, 1.0f / scale);
        g.translate(0, Math.min(n2.bottom, font.descent * smallVerticalScale) - n4.top * scale);
        startNode.value = n.values.get(2).intValue() + 1;
        endPos = n.values.get(3).intValue();
        MathLayoutState n5 = nodes.get(startNode.value - 1);
        g.translate(0, -Math.max(n2.top, font.totalHeight * smallVerticalScale) + n5.bottom * scale);
        g.scale(scale, scale);
        drawNodes(g, paint, startNode, endPos, nodes.get(startNode.value - 1), context, arg);
        g.restore();
    }

    public void setTokenEndLengths(ArrayList<MutableInt> other) {
        tokenEndLengths = new ArrayList<MutableInt>(other.size());
        for (int i = 0; i < other.size(); i++) {
            tokenEndLengths.add(new MutableInt(other.get(i).value));
        }
    }

    public void drawPermutation(Canvas g, Paint paint, MutableInt nodeStart, int nodeEnd, MathLayoutState n, RenderConfig context, Object arg) {
        MathFont font = context.font;
        float focalScale;
        boolean useFocused = n.spacing * font.combinationScale >= font.combinationThreshold;
        if (useFocused) {
            g.save();
            focalScale = font.combinationScale;
            g.scale(focalScale, focalScale);
        } else {
            focalScale = 1;
        }
        float scaledSpacing = font.charWidth(' ') * 0.225f / focalScale;
        g.scale(1 / focalScale, 1 / focalScale);

        paint.setStyle(Paint.Style.FILL);
        float termWidth;
        if (n.token.desc == CTokenDesc.CTk_LF_nPr) {
            termWidth = font.charWidth('P') / focalScale;
            font.drawChar('P', g, paint, new PointF(0, 0), context.glyphOverrides);
        } else {
            termWidth = font.charWidth('C') / focalScale;
            font.drawChar('C', g, paint, new PointF(0, 0), context.glyphOverrides);
        }

        g.scale(focalScale, focalScale);
        g.translate(0, -font.combinationOffset);

        MutableInt start = new MutableInt(n.values.get(0).intValue() + 1);
        int end = n.values.get(1).intValue();
        MathLayoutState childNode = nodes.get(start.value - 1);
        float offset = termWidth + scaledSpacing;
        g.translate(offset, childNode.bottom);
        drawNodes(g, paint, start, end, nodes.get(start.value - 1), context, arg);
        g.translate(-offset, -childNode.bottom);

        MutableInt start2 = new MutableInt(n.values.get(1).intValue() + 1);
        int end2 = n.values.get(2).intValue();
        MathLayoutState childNode2 = nodes.get(start2.value - 1);
        g.translate(offset, childNode2.top);
        drawNodes(g, paint, start2, end2, nodes.get(start2.value - 1), context, arg);
        g.translate(-offset, -childNode2.top);
        g.translate(0, font.combinationOffset);

        if (useFocused) {
            g.restore();
        }
    }

    public void setTokenStartLengths(ArrayList<MutableInt> other) {
        tokenStartLengths = new ArrayList<MutableInt>(other.size());
        for (int i = 0; i < other.size(); i++) {
            tokenStartLengths.add(new MutableInt(other.get(i).value));
        }
    }

    public void drawDerivativeFractionAlt(Canvas g, Paint paint, MutableInt nodeStart, int nodeEnd, MathLayoutState n, RenderConfig context, Object arg) {
        MathFont font = context.font;

        float scale = (n.spacing * font.derivativeScale >= font.derivativeThreshold ? font.derivativeScale : 1);
        g.save();

        int p1 = n.values.get(0).intValue() + 1;
        int p2 = n.values.get(1).intValue() + 1;
        MathLayoutState n1 = nodes.get(p1 - 1);
        MathLayoutState n2 = nodes.get(p2 - 1);

        float leftWidth = (font.charWidth('d') + n2.width) * scale;
        float rightSection = font.charWidth('(') + n1.width + font.charWidth(')') + font.charWidth(' ') * 0.2f;

        g.scale(scale, scale);
        float spaceWidth = font.charWidth(' ');
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dpToPx(font.fractionBarStrokeWidth));
        float barWidth = leftWidth / scale;
        g.drawLine(spaceWidth * 0.1f, -font.fractionGap, barWidth - spaceWidth * 0.1f, -font.fractionGap, paint);

        g.translate(0, -font.fractionGap);
        paint.setStyle(Paint.Style.FILL);
        g.translate((barWidth - font.charWidth('d')) * 0.5f, -font.fractionGap * 0.5f);
        font.drawChar('d', g, paint, new PointF(0, 0), context.glyphOverrides);
        g.translate(-(barWidth - font.charWidth('d')) * 0.5f, font.fractionGap * 0.5f);

        MutableInt startNode = new MutableInt(n.values.get(1).intValue() + 1);
        int endPos = n.values.get(2).intValue();
        MathLayoutState childNode = nodes.get(startNode.value - 1);
        g.translate((barWidth - childNode.width + font.charWidth('d')) * 0.5f, childNode.top);
        font.drawChar('d', g, paint, new PointF(-font.charWidth('d'), 0), context.glyphOverrides);
        drawNodes(g, paint, startNode, endPos, nodes.get(startNode.value - 1), context, arg);
        g.translate(-(barWidth - childNode.width + font.charWidth('d')) * 0.5f, -childNode.top);
        g.translate(0, font.fractionGap);

        g.scale(1.0f / scale, 1.0f / scale);

        startNode.value = n.values.get(0).intValue() + 1;
        endPos = n.values.get(1).intValue();
        g.translate(leftWidth + font.charWidth(' ') * 0.1f, 0);
        font.drawDelimiter('(', g, paint, new PointF(0.0f, 0.0f), n1.top, n1.bottom, font.charWidth('('), context.glyphOverrides);
        g.translate(font.charWidth('('), 0);
        drawNodes(g, paint, startNode, endPos, nodes.get(startNode.value - 1), context, arg);
        g.translate(n1.width, 0);
        font.drawDelimiter(')', g, paint, new PointF(0.0f, 0.0f), n1.top, n1.bottom, font.charWidth('('), context.glyphOverrides);
        g.translate(-leftWidth - font.charWidth(' ') * 0.1f - n1.width - font.charWidth('('), 0);

        startNode.value = n.values.get(1).intValue() + 1;
        endPos = n.values.get(2).intValue();
        g.translate(leftWidth + rightSection, font.totalHeight * scale);
        paint.setStrokeWidth(dpToPx(font.derivativeBarStrokeWidth));
        paint.setStyle(Paint.Style.STROKE);
        float glyphTop = font.totalHeight;
        g.drawLine(font.charWidth('|') * 0.35f, -glyphTop + font.minPaddingPx * 0.5f - glyphTop * scale,
                0.35f * font.charWidth('|'), 0, paint);
        paint.setStyle(Paint.Style.FILL);
        g.translate(font.charWidth('|'), 0);
        g.scale(scale, scale);
        drawNodes(g, paint, startNode, endPos, nodes.get(startNode.value - 1), context, arg);
        g.translate(n2.width, 0);
        paint.setStyle(Paint.Style.FILL);
        font.drawChar('=', g, paint, new PointF(0.0f, 0.0f), context.glyphOverrides);
        g.translate(font.charWidth('='), 0.0f);
        startNode.value = n.values.get(2).intValue() + 1;
        drawNodes(g, paint, startNode, n.values.get(3).intValue(), nodes.get(startNode.value - 1), context, arg);

        g.restore();
    }

    public MathLayoutState getNode(int index) {
        if (index >= 0 && index < nodes.size()) {
            return nodes.get(index);
        }
        return null;
    }

    public ArrayList<MutableInt> getTokenEndLengths() {
        return tokenEndLengths;
    }

    public ArrayList<MutableInt> getTokenStartLengths() {
        return tokenStartLengths;
    }

    public void shiftTokens(int delta, int anchor) {
        shiftTokenRange(delta, anchor, getSourceText().length());
    }

    public void shiftTokenRange(int delta, int anchor, int count) {
        if (delta != 0 && tokenStartLengths.size() >= count && tokenEndLengths.size() >= count) {
            for (int i = anchor; i < count; i++) {
                if (tokenEndLengths.get(i).value != 1) {
                    int j = i - (tokenEndLengths.get(i).value - 1);
                    if (j < anchor) {
                        if (tokenStartLengths.get(j).value != 1) {
                            tokenStartLengths.get(j).value += delta;
                        }
                        tokenEndLengths.get(i).value += delta;
                    }
                }
            }

            if (delta < 0) {
                for (int i = anchor; i < count; i++) {
                    int target = i + delta;
                    tokenStartLengths.get(target).value = tokenStartLengths.get(i).value;
                    tokenEndLengths.get(target).value = tokenEndLengths.get(i).value;
                }
            } else {
                int totalTokenLength = count + delta;
                allocate(totalTokenLength);
                for (int i = totalTokenLength - 1; i >= anchor + delta; i--) {
                    int source = i - delta;
                    tokenStartLengths.get(i).value = tokenStartLengths.get(source).value;
                    tokenEndLengths.get(i).value = tokenEndLengths.get(source).value;
                }
            }
        }
    }

    public Object layoutAbs(MutableInt index, int end, MathLayoutState node, RenderConfig context, Object arg) {
        context.baseSize++;
        MathFont font = context.font;
        MathLayoutState n0 = nodes.get(index.value);
        MutableBoolean isMatrix = new MutableBoolean(false);
        MutableInt i0 = new MutableInt(index.value + node.token.text.length() - 1);

        n0.spacing = context.scaleFactor;

        if (i0.value >= end - 1) {
            n0.token = null;
        } else {
            ArrayList<Number> positions = collectPositions(i0, end, 1, tokenStartLengths, isMatrix);
            if (positions == null) {
                n0.token = null;
            } else {
                n0.values = positions;
                linkChildNodes(index.value, positions);
                n0.level = positions.get(0).intValue();
                n0.count = positions.get(positions.size() - 1).intValue();
                MutableInt i1 = new MutableInt(positions.get(0).intValue() + 1);
                MathLayoutState n1 = nodes.get(i1.value - 1);

                if (i1.value == n0.count) {
                    applyGlyphMetrics(n1, font, font.placeholderChar, context);
                } else {
                    parseRange(i1, n0.count, n1, context, arg);
                }

                n0.height = n1.height;
                n0.width = n1.width + font.charWidth('|') * 2;
                n0.top = n1.top;
                n0.bottom = n1.bottom;
                n0.style = context.baseSize - 1;
                MathLayoutState n2 = nodes.get(positions.get(1).intValue());
                n2.copyFrom(n0);
                n2.row = index.value;
                index.value = n0.count;
            }
        }
        context.baseSize--;
        return null;
    }

    public Object parseRange(MutableInt index, int end, MathLayoutState node, RenderConfig context, Object arg) {
        MutableInt status = new MutableInt(successStatus.getCode());
        MathFont font = context.font;
        if (tokenSet == null) tokenSet = CTokenSet.getInstance();
        CTokenSet tokens = tokenSet;
        String text = getSourceText();

        node.top = font.totalHeight;
        node.bottom = font.descent;
        node.height = font.boxHeight;

        if (node.style <= 0) {
            node.style = context.baseSize;
        }

        int i = index.value;
        ArrayList<MathLayoutState> lbrackets = null;
        ArrayList<MathLayoutState> lbraces = null;
        ArrayList<MathLayoutState> lparens = null;
        for (; i < end; i = 1 + i) {
            char c = text.charAt(i);
            if (context.baseSize > 0 && c == tokens.endExpChar) {
                break;
            }
            MathLayoutState n0 = nodes.get(i);
            MutableInt i0 = new MutableInt(i);
            Token token = tokens.readGmToken(this, i0, status, false);
            n0.token = token;
            boolean composite;
            if (token != null && parseRules[token.desc.ordinal()] != null) {
                MathStringOp op = parseRules[token.desc.ordinal()];
                i0.value = i;
                op.invoke(this, i0, end, n0, context, arg);

                for (int j = i + 1; j < token.text.length() + i; j++) {
                    MathLayoutState other = nodes.get(j);
                    if (other.style <= 0) other.style = context.baseSize + 1;
                }

                i = i0.value;
                if (n0.token == null) {
                    applyGlyphMetrics(n0, font, c, context);
                }
                composite = true;
            } else if (text.charAt(i) != tokens.matrixOpenChar || i + 1 >= text.length() || !isDoubleMarkAt(i)) {
                applyGlyphMetrics(n0, font, c, context);
                if (c < '\u0100') {
                    char[] pairs = tokens.bracketPairs;
                    if (pairs[c] == '\u0001') {
                        if (c == '(') {
                            lparens = addToList(lparens, n0);
                        } else if (c == '{') {
                            lbraces = addToList(lbraces, n0);
                        } else if (c == '[') {
                            lbrackets = addToList(lbrackets, n0);
                        }
                    } else if (pairs[c] != '\0') {
                        if (c == ')') {
                            closeBracket(lparens, node, n0);
                        } else if (c == '}') {
                            closeBracket(lbraces, node, n0);
                        } else if (c == ']') {
                            closeBracket(lbrackets, node, n0);
                        }
                    }
                }
                composite = false;
            } else {
                n0 = nodes.get(i);
                MutableInt i1 = new MutableInt(i);
                n0.token = tokens.readTableToken(this, i1, status, false);
                i1.value = i;
                layoutMatrix(i1, end, n0, context, arg);
                i = i1.value;
                if (n0.token == null) {
                    applyGlyphMetrics(n0, font, c, context);
                }
                composite = true;
            }

            if (c < '\u0100' && tokens.bracketPairs[c] == '\0' || composite) {
                mergeList(lparens, n0);
                mergeList(lbraces, n0);
                mergeList(lbrackets, n0);
            }
            accumulateBounds(node, n0);
        }
        index.value = i;
        return null;
    }

    public Object layoutCubeRoot(MutableInt index, int end, MathLayoutState node, RenderConfig context, Object arg) {
        context.baseSize++;
        MathFont font = context.font;
        float widthSpy = (1 / font.radicalScale) * font.radicalWidth;
        MathLayoutState n0 = nodes.get(index.value);
        MutableBoolean isMatrix = new MutableBoolean(false);
        MutableInt i0 = new MutableInt(index.value + node.token.text.length() - 1);

        n0.spacing = context.scaleFactor;
        float scale = (n0.spacing * font.rootIndexScale >= font.rootIndexThreshold ? font.rootIndexScale : 1);

        if (i0.value >= end - 1) {
            n0.token = null;
        } else {
            ArrayList<Number> positions = collectPositions(i0, end, 1, tokenStartLengths, isMatrix);
            if (positions == null) {
                n0.token = null;
            } else {
                n0.values = positions;
                linkChildNodes(index.value, positions);
                n0.level = positions.get(0).intValue();
                n0.count = positions.get(positions.size() - 1).intValue();
                MutableInt i1 = new MutableInt(positions.get(0).intValue() + 1);
                MathLayoutState n1 = nodes.get(i1.value - 1);

                if (i1.value == n0.count) {
                    applyGlyphMetrics(n1, font, font.placeholderChar, context);
                } else {
                    parseRange(i1, n0.count, n1, context, arg);
                }

                float height = n0.height = n1.height + font.minPaddingPx;
                float glyphHeight = font.boxHeight;
                float offset = font.rootIndexOffset;
                float raise = 0;
                if (scale * glyphHeight - offset > 0) {
                    raise = glyphHeight * scale - offset;
                    n0.height = height + raise;
                }
                float indexWidth = scale * font.charWidth('3');
                float width = n0.width = font.radicalWidth + indexWidth + n1.width;
                double overlap = widthSpy * 0.3;
                if (indexWidth >= overlap) {
                    n0.width = (float) (width - overlap);
                }
                n0.top = raise + n1.top + font.minPaddingPx;
                n0.bottom = n1.bottom;
                n0.style = context.baseSize - 1;
                MathLayoutState n2 = nodes.get(positions.get(1).intValue());
                n2.copyFrom(n0);
                n2.row = index.value;
                index.value = n0.count;
            }
        }
        context.baseSize--;
        return null;
    }

    public boolean ensureLayout(RenderConfig context) {
        if (layoutValid) return true;
        synchronized (this) {
            layoutValid = true;
            int capacity = getSourceText().length();
            for (int i = nodes.size(); i < capacity; i++) {
                nodes.add(new MathLayoutState());
            }
            if (nodes.size() < capacity) return false;
            int i = 0;
            for (MathLayoutState n : nodes) {
                n.token = null;
                n.tag = null;
                n.values = null;
                n.width = 0;
                n.bottom = 0;
                n.top = 0;
                n.height = 0;
                n.column = i;
                n.level = i;
                n.style = 0;
                n.row = i;
                n.count = i;
                n.bounds.bottom = n.bounds.top;
                i++;
            }
            MutableInt index = new MutableInt(0);
            context.baseSize = 0;
            context.scaleFactor = 1;
            rootNode = new MathLayoutState();
            parseRange(index, getSourceText().length(), rootNode, context, null);
            return true;
        }
    }

    public Object layoutFraction(MutableInt index, int end, MathLayoutState node, RenderConfig context, Object arg) {
        context.baseSize++;
        MathFont font = context.font;
        MathLayoutState n0 = nodes.get(index.value);
        MutableBoolean isMatrix = new MutableBoolean(false);
        MutableInt i0 = new MutableInt(index.value + node.token.text.length() - 1);

        float scaleFactor = context.scaleFactor;
        n0.spacing = scaleFactor;
        boolean restoreScale;
        if (scaleFactor * font.fractionScale >= font.fractionOffset) {
            context.scaleFactor = scaleFactor * font.fractionScale;
            restoreScale = true;
        } else {
            restoreScale = false;
        }

        if (i0.value >= end - 1) {
            n0.token = null;
        } else {
            ArrayList<Number> positions = collectPositions(i0, end, 2, tokenStartLengths, isMatrix);
            if (positions != null && positions.size() > 0) {
                n0.values = positions;
                linkChildNodes(index.value, positions);

                n0.level = positions.get(0).intValue();
                n0.count = positions.get(positions.size() - 1).intValue();

                MutableInt i1 = new MutableInt(positions.get(0).intValue() + 1);
                MutableInt i2 = new MutableInt(positions.get(1).intValue() + 1);
                MathLayoutState n1 = nodes.get(i1.value - 1);
                MathLayoutState n2 = nodes.get(i2.value - 1);

                if (i1.value == (i2.value - 1)) {
                    applyGlyphMetrics(n1, font, font.placeholderChar, context);
                } else {
                    parseRange(i1, i2.value - 1, n1, context, arg);
                }

                if (i2.value == n0.count) {
                    applyGlyphMetrics(n2, font, font.placeholderChar, context);
                } else {
                    parseRange(i2, n0.count, n2, context, arg);
                }

                n0.height = n1.height + n2.height;
                n0.width = Math.max(n1.width, n2.width) + font.charWidth(' ') * 1.3f;
                n0.top = n1.height + font.fractionGap;
                n0.bottom = -(n2.height - font.fractionGap);

                if (restoreScale)
                    n0.scale(font.fractionScale);

                n0.style = context.baseSize - 1;

                MathLayoutState n3 = nodes.get(positions.get(2).intValue());
                n3.copyFrom(n0);
                n3.row = index.value;

                index.value = n0.count;
            } else {
                n0.token = null;
            }
        }
        if (restoreScale) {
            context.scaleFactor /= font.fractionScale;
        }
        context.baseSize--;
        return null;
    }

    @Override
    public int retreatCursor() {
        if (tokenStartLengths.size() < getSourceText().length()) return super.retreatCursor();
        if (tokenEndLengths.size() < getSourceText().length()) return super.retreatCursor();
        int temp = cursor - 1;
        if (temp < 1) return super.retreatCursor();

        String str = getSourceText();
        char r;
        char l = 0;

        if (temp < text.length()) {
            r = str.charAt(temp);
        } else {
            r = 0;
        }
        temp--;
        if (temp < text.length()) {
            l = str.charAt(temp);
        }

        if (l == ']' && r == ']') super.retreatCursor();
        if (l == ']' && r == '[') super.retreatCursor();
        if (l == '[' && r == '[') super.retreatCursor();
        return super.retreatCursor();
    }

    public Object layoutLogarithm(MutableInt index, int end, MathLayoutState node, RenderConfig context, Object arg) {
        context.baseSize++;
        MathFont font = context.font;
        MathLayoutState n0 = nodes.get(index.value);
        MutableBoolean isMatrix = new MutableBoolean(false);
        MutableInt i0 = new MutableInt(index.value + node.token.text.length() - 1);

        n0.spacing = context.scaleFactor;
        float scale = (n0.spacing * font.logBaseScale >= font.logBaseThreshold ? font.logBaseScale : 1);

        if (i0.value >= end - 1) {
            n0.token = null;
        } else {
            ArrayList<Number> positions = collectPositions(i0, end, 2, tokenStartLengths, isMatrix);
            if (positions == null) {
                n0.token = null;
            } else {
                n0.values = positions;
                linkChildNodes(index.value, positions);

                n0.level = positions.get(0).intValue();
                n0.count = positions.get(positions.size() - 1).intValue();
                MutableInt i1 = new MutableInt(positions.get(0).intValue() + 1);
                MutableInt i2 = new MutableInt(positions.get(1).intValue() + 1);
                MathLayoutState n1 = nodes.get(i1.value - 1);
                MathLayoutState n2 = nodes.get(i2.value - 1);

                context.scaleFactor *= scale;
                if (i1.value == i2.value - 1) {
                    applyGlyphMetrics(n1, font, font.placeholderChar, context);
                } else {
                    parseRange(i1, i2.value - 1, n1, context, arg);
                }
                context.scaleFactor /= scale;

                if (i2.value == n0.count) {
                    applyGlyphMetrics(n2, font, font.placeholderChar, context);
                } else {
                    parseRange(i2, n0.count, n2, context, arg);
                }

                n0.width = font.measureTextWidth("log", font.textSize) + n1.width * scale + font.charWidth('(') + n2.width + font.charWidth(')');
                n0.top = n2.top;
                n0.bottom = Math.min(-n1.height * scale, n2.bottom);
                n0.height = n0.top - n0.bottom;
                n0.style = context.baseSize - 1;
                MathLayoutState n3 = nodes.get(positions.get(2).intValue());
                n3.copyFrom(n0);
                n3.row = index.value;
                index.value = n0.count;
            }
        }

        context.baseSize--;
        return null;
    }

    @Override
    public int advanceCursor() {
        if (tokenStartLengths.size() < getSourceText().length()) return super.advanceCursor();
        if (tokenEndLengths.size() < getSourceText().length()) return super.advanceCursor();
        int current = cursor;
        int next = current + 1;
        if (next >= getSourceText().length()) return super.advanceCursor();

        String str = getSourceText();
        char r = str.charAt(next);
        char l = str.charAt(current);
        if (l == '[' && r == '[') super.advanceCursor();
        if (l == ']' && r == '[') super.advanceCursor();
        if (l == ']' && r == ']') super.advanceCursor();
        return super.advanceCursor();
    }

    public Object layoutMatrix(MutableInt index, int end, MathLayoutState node, RenderConfig context, Object arg) {
        context.baseSize++;
        String str = getSourceText();
        CTokenSet tk = tokenSet;
        MathFont font = context.font;
        MathLayoutState n0 = nodes.get(index.value);
        MutableBoolean isMatrix = new MutableBoolean(false);
        MutableInt i0 = new MutableInt(index.value + node.token.text.length() * 2 - 1);
        n0.spacing = context.scaleFactor;
        float scale = (n0.spacing * font.matrixScale >= font.matrixThreshold ? font.matrixScale : 1);

        MutableInt rows = new MutableInt(0);
        MutableInt cols = new MutableInt(0);

        if (i0.value >= end - 1) {
            n0.token = null;
        } else {
            ArrayList<Number> positions = collectOperatorPositions(i0, end, 0, tokenStartLengths, rows, cols, isMatrix);

            if (positions != null && rows.value > 0 && cols.value > 0
                    && positions.size() == rows.value * (cols.value + 1) + 1) {
                n0.values = positions;
                linkChildNodes(index.value, positions);

                n0.level = positions.get(0).intValue();
                n0.count = positions.get(positions.size() - 1).intValue();
                ArrayList<Float> cw = new ArrayList<Float>(cols.value);
                ArrayList<Float> rh = new ArrayList<Float>(rows.value);
                n0.height = 0;
                n0.width = 0;

                int last = positions.size() - 1;
                int i = 0;
                int cell = 0;
                float vSoFar = 0;
                while (i < last) {
                    MutableInt i2 = new MutableInt(positions.get(i).intValue() + 1);
                    i++;
                    MutableInt end3 = new MutableInt(positions.get(i).intValue() + 1);

                    if (str.charAt(i2.value - 1) == tk.matrixCloseChar
                            && (str.charAt(end3.value - 1) == tk.matrixOpenChar
                            || str.charAt(end3.value - 1) == tk.matrixCloseChar)) {
                        nodes.get(i2.value - 1).style = context.baseSize;
                        nodes.get(end3.value - 1).style = context.baseSize;
                    } else {
                        MathLayoutState n1 = nodes.get(i2.value - 1);
                        n1.style = context.baseSize;
                        context.scaleFactor *= scale;
                        if (i2.value == end3.value - 1) {
                            applyGlyphMetrics(n1, font, font.placeholderChar, context);
                        } else {
                            parseRange(i2, end3.value - 1, n1, context, arg);
                        }
                        context.scaleFactor /= scale;
                        int col = cell % cols.value;
                        while (col >= cw.size()) {
                            cw.add(0.0f);
                        }
                        cw.set(col, Math.max(cw.get(col).floatValue(), n1.width));
                        float columnWidth = cell % cols.value == 0 ? 0.0f : vSoFar;
                        int row = cell / cols.value;
                        while (row >= rh.size()) {
                            rh.add(0.0f);
                        }
                        float rowHeight = Math.max(rh.get(row).floatValue(), n1.top);
                        vSoFar = Math.max(columnWidth, n1.height);
                        rh.set(row, rowHeight);
                        if (cell % cols.value == cols.value - 1) {
                            n0.height += vSoFar;
                        }
                        cell++;
                    }
                }

                for (int c = 0; c < cols.value; c++)
                    n0.width += cw.get(c).floatValue();

                n0.width += font.charWidth('[') + font.charWidth(']') + (cols.value - 1) * font.charWidth(' ') * 1.5f;

                float height = n0.height;
                n0.top = height * 0.5f + font.capHeight * 0.5f;
                n0.bottom = n0.top - height;

                if (scale != 1)
                    n0.scale(font.matrixScale);

                List<Serializable> tag = Arrays.asList(new Serializable[]{rows.value, cols.value, cw, rh});
                n0.tag = new ArrayList<Serializable>(tag);

                n0.style = context.baseSize - 1;
                MathLayoutState n2 = nodes.get(positions.get(positions.size() - 1).intValue());
                n2.copyFrom(n0);
                n2.row = index.value;
                index.value = n0.count;
            } else {
                n0.token = null;
            }
        }

        context.baseSize--;
        return null;
    }

    public Object layoutMixedFraction(MutableInt index, int end, MathLayoutState node, RenderConfig context, Object arg) {
        context.baseSize++;
        MathFont font = context.font;
        MathLayoutState n0 = nodes.get(index.value);
        MutableBoolean isMatrix = new MutableBoolean(false);
        MutableInt i0 = new MutableInt(index.value + node.token.text.length() - 1);

        float scaleFactor = context.scaleFactor;
        n0.spacing = scaleFactor;
        boolean restoreScale;
        if (scaleFactor * font.fractionScale >= font.fractionOffset) {
            context.scaleFactor = scaleFactor * font.fractionScale;
            restoreScale = true;
        } else {
            restoreScale = false;
        }

        if (i0.value >= end - 1) {
            n0.token = null;
        } else {
            ArrayList<Number> positions = collectPositions(i0, end, 3, tokenStartLengths, isMatrix);
            if (positions == null) {
                n0.token = null;
            } else {
                n0.values = positions;
                linkChildNodes(index.value, positions);

                n0.level = positions.get(0).intValue();
                n0.count = positions.get(positions.size() - 1).intValue();

                MutableInt i1 = new MutableInt(positions.get(0).intValue() + 1);
                MutableInt i2 = new MutableInt(positions.get(1).intValue() + 1);
                MutableInt i3 = new MutableInt(positions.get(2).intValue() + 1);
                MathLayoutState n1 = nodes.get(i1.value - 1);
                MathLayoutState n2 = nodes.get(i2.value - 1);
                MathLayoutState n3 = nodes.get(i3.value - 1);

                if (i1.value == (i2.value - 1)) {
                    applyGlyphMetrics(n1, font, font.placeholderChar, context);
                } else {
                    parseRange(i1, i2.value - 1, n1, context, arg);
                }

                if (i2.value == (i3.value - 1)) {
                    applyGlyphMetrics(n2, font, font.placeholderChar, context);
                } else {
                    parseRange(i2, i3.value - 1, n2, context, arg);
                }

                if (i3.value == n0.count) {
                    applyGlyphMetrics(n3, font, font.placeholderChar, context);
                } else {
                    parseRange(i3, n0.count, n3, context, arg);
                }

                n0.width = n1.width + Math.max(n2.width, n3.width) + font.charWidth(' ') * 1.3f;
                n0.top = Math.max(n1.top, n2.height + font.fractionGap);
                n0.bottom = Math.min(n1.bottom, -(n3.height - font.fractionGap));
                n0.height = n0.top - n0.bottom;

                if (restoreScale)
                    n0.scale(font.fractionScale);

                n0.style = context.baseSize - 1;

                MathLayoutState n4 = nodes.get(positions.get(3).intValue());
                n4.copyFrom(n0);
                n4.row = index.value;

                index.value = n0.count;
            }
        }
        if (restoreScale) {
            context.scaleFactor /= font.fractionScale;
        }
        context.baseSize--;
        return null;
    }

    public Object layoutPower(MutableInt index, int end, MathLayoutState node, RenderConfig context, Object arg) {
        context.baseSize++;
        MathFont font = context.font;
        MathLayoutState n0 = nodes.get(index.value);
        MutableBoolean isMatrix = new MutableBoolean(false);
        float top = font.totalHeight;
        float bottom = font.descent;
        float height = font.boxHeight;
        MutableInt i0 = new MutableInt(index.value + node.token.text.length() - 1);

        n0.spacing = context.scaleFactor;
        float scale = (n0.spacing * font.superscriptScale >= font.superscriptThreshold ? font.superscriptScale : 1);

        if (i0.value >= end - 1) {
            n0.token = null;
        } else {
            ArrayList<Number> positions = collectPositions(i0, end, 1, tokenStartLengths, isMatrix);
            if (positions == null) {
                n0.token = null;
            } else {
                n0.values = positions;
                linkChildNodes(index.value, positions);

                n0.level = positions.get(0).intValue();
                n0.count = positions.get(positions.size() - 1).intValue();

                if (index.value > 0) {
                    char precedingChar = getSourceText().charAt(index.value - 1);
                    if (precedingChar != '(' && precedingChar != '{' && precedingChar != '[') {
                        MathLayoutState previous = nodes.get(index.value - 1);
                        int row = previous.row;
                        if (row >= 0 && row < index.value - 1) previous = nodes.get(row);
                        top = previous.top;
                        bottom = previous.bottom;
                        height = previous.height;
                    }
                }

                MutableInt i1 = new MutableInt(positions.get(0).intValue() + 1);
                MathLayoutState n1 = nodes.get(i1.value - 1);

                context.scaleFactor *= scale;
                if (i1.value == n0.count) {
                    applyGlyphMetrics(n1, font, font.placeholderChar, context);
                } else {
                    parseRange(i1, n0.count, n1, context, arg);
                }
                context.scaleFactor /= scale;

                n0.height = height;
                float childHeight = n1.height;
                float offset = font.superscriptOffset;
                float raise = 0;
                if (scale * childHeight - offset > 0) {
                    raise = childHeight * scale - offset;
                    n0.height = height + raise;
                }
                n0.width = n1.width * scale;
                n0.top = top + raise;
                n0.bottom = bottom;
                n0.style = context.baseSize - 1;
                MathLayoutState n2 = nodes.get(positions.get(1).intValue());
                n2.copyFrom(n0);
                n2.row = index.value;
                index.value = n0.count;
            }
        }

        context.baseSize--;
        return null;
    }

    @Override
    public void replaceText(String newText) {
        if (newText == getSourceText()) return;
        super.replaceText(newText);
        tokenStartLengths.clear();
        tokenEndLengths.clear();
        tokensValid = false;
        layoutValid = false;
        if (newText.length() <= 0) tokensValid = true;
    }

    public Object layoutScientific(MutableInt index, int end, MathLayoutState node, RenderConfig context, Object arg) {
        context.baseSize++;
        MathFont font = context.font;
        MathLayoutState n0 = nodes.get(index.value);
        MutableBoolean isMatrix = new MutableBoolean(false);
        float top = font.totalHeight;
        float bottom = font.descent;
        float height = font.boxHeight;
        MutableInt i0 = new MutableInt(index.value + node.token.text.length() - 1);
        n0.spacing = context.scaleFactor;
        float scale = (n0.spacing * font.superscriptScale >= font.superscriptThreshold ? font.superscriptScale : 1);
        float baseScale = 1;

        if (i0.value >= end - 1) {
            n0.token = null;
        } else {
            ArrayList<Number> positions = collectPositions(i0, end, 1, tokenStartLengths, isMatrix);
            if (positions == null) {
                n0.token = null;
            } else {
                n0.values = positions;
                linkChildNodes(index.value, positions);

                n0.level = positions.get(0).intValue();
                n0.count = positions.get(positions.size() - 1).intValue();
                MutableInt i1 = new MutableInt(positions.get(0).intValue() + 1);
                MathLayoutState n1 = nodes.get(i1.value - 1);

                context.scaleFactor *= scale;
                if (i1.value == n0.count) {
                    applyGlyphMetrics(n1, font, font.placeholderChar, context);
                } else {
                    parseRange(i1, n0.count, n1, context, arg);
                }
                context.scaleFactor /= scale;

                n0.height = height;
                float childHeight = n1.height;
                float offset = font.superscriptOffset;
                float raise = 0;
                if (scale * childHeight - offset > 0) {
                    raise = scale * childHeight - offset;
                    n0.height = height + raise;
                }
                n0.width = scale * n1.width;
                if (scale < 1.0) {
                    baseScale = 0.85f;
                }

                if (node.token.desc == CTokenDesc.CTk_LF_EPow) {
                    n0.width += (font.charWidth(' ') * 0.5f + font.charWidth('e')) * baseScale;
                } else if (node.token.desc == CTokenDesc.CTk_LF_10Pow) {
                    n0.width += (font.charWidth(' ') * 0.5f + font.charWidth('1') + font.charWidth('0')) * baseScale;
                }

                n0.top = top + raise;
                n0.bottom = bottom;
                n0.style = context.baseSize - 1;
                MathLayoutState n2 = nodes.get(positions.get(1).intValue());
                n2.copyFrom(n0);
                n2.row = index.value;
                index.value = n0.count;
            }
        }

        context.baseSize--;
        return null;
    }

    public Object layoutFractionLimits(MutableInt index, int end, MathLayoutState node, RenderConfig context, Object arg) {
        context.baseSize++;
        MathFont font = context.font;
        float widthSpy = (1 / font.radicalScale) * font.radicalWidth;
        MathLayoutState n0 = nodes.get(index.value);
        MutableBoolean isMatrix = new MutableBoolean(false);
        MutableInt i0 = new MutableInt(index.value + node.token.text.length() - 1);

        n0.spacing = context.scaleFactor;
        float scale = (n0.spacing * font.rootIndexScale >= font.rootIndexThreshold ? font.rootIndexScale : 1);

        if (i0.value >= end - 1) {
            n0.token = null;
        } else {
            ArrayList<Number> positions = collectPositions(i0, end, 2, tokenStartLengths, isMatrix);
            if (positions == null) {
                n0.token = null;
            } else {
                n0.values = positions;
                linkChildNodes(index.value, positions);

                n0.level = positions.get(0).intValue();
                n0.count = positions.get(positions.size() - 1).intValue();
                MutableInt i1 = new MutableInt(positions.get(0).intValue() + 1);
                MutableInt i2 = new MutableInt(positions.get(1).intValue() + 1);
                MathLayoutState n1 = nodes.get(i1.value - 1);
                MathLayoutState n2 = nodes.get(i2.value - 1);

                context.scaleFactor *= scale;
                if (i1.value == i2.value - 1) {
                    applyGlyphMetrics(n1, font, font.placeholderChar, context);
                } else {
                    parseRange(i1, i2.value - 1, n1, context, arg);
                }
                context.scaleFactor /= scale;

                if (i2.value == n0.count) {
                    applyGlyphMetrics(n2, font, font.placeholderChar, context);
                } else {
                    parseRange(i2, n0.count, n2, context, arg);
                }

                float height = n0.height = n2.height + font.minPaddingPx;
                float indexHeight = n1.height;
                float offset = font.rootIndexOffset;
                float raise = 0;
                if (scale * indexHeight - offset > 0) {
                    raise = indexHeight * scale - offset;
                    n0.height = height + raise;
                }
                float width = n0.width = n1.width * scale + font.radicalWidth + n2.width;
                double indexWidth = scale * n1.width;
                double overlap = widthSpy * 0.3;
                if (indexWidth >= overlap) {
                    n0.width = (float) (width - overlap);
                }
                n0.top = raise + n2.top + font.minPaddingPx;
                n0.bottom = n2.bottom;
                n0.style = context.baseSize - 1;
                MathLayoutState n3 = nodes.get(positions.get(2).intValue());
                n3.copyFrom(n0);
                n3.row = index.value;
                index.value = n0.count;
            }
        }

        context.baseSize--;
        return null;
    }

    public MathExpression(String text) {
        super(text);
    }

    public void drawClassic(Canvas g, Paint paint, RenderConfig config) {
        MathFont font = config.font;
        g.scale(config.pageSize.getWidth(), config.pageSize.getHeight());
        g.translate(-config.bounds.left, -config.bounds.top);

        // Classic is the plain linear source text on one line, its baseline one glyph top below.
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(config.color);
        font.drawString(getSourceText(), g, paint, new PointF(0, font.totalHeight), config.glyphOverrides);
    }
}
