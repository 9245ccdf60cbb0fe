package com.ralrotec.mathcore;

import com.ralrotec.cfoundation.CUtility;
import com.ralrotec.cfoundation.CalcResult.ComplexResult;
import com.ralrotec.cfoundation.CalcResult.RealResult;
import com.ralrotec.mcfoundation.MCObject;

import java.util.ArrayList;

/**
 * The library functions the calculation core stores in its functionSlots table. Each one takes
 * the evaluated arguments of its token and returns the result object, or an object whose Status
 * carries the error code.
 */
public class LibraryFunctions {

    /**
     * One argument, applied to its complex number. Arguments that are not a single scalar give
     * ARGUMENT or DATA TYPE.
     */
    static CoreOwner.UnaryFunctionHandler complexFunction(final CoreOwner.ComplexOperation operation) {
        return new CoreOwner.UnaryFunctionHandler() {
            @Override
            public MCObject apply(Object core, ArrayList<MCObject> args, MCObject.ModeSettings settings, Object state) {
                if (args == null || args.size() != 1)
                    return MCObject.ofError(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
                MCObject arg = args.get(0);
                if (arg == null || !arg.isReal())
                    return MCObject.ofError(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
                ComplexResult result = operation.apply(arg.Number);
                if (result.getErrorCode() != CUtility.ErrorCondition.TI_SUCCESS.getCode())
                    return MCObject.ofStatus(result.getErrorCode());
                return MCObject.ofComplex(result.getValue());
            }
        };
    }

    /**
     * Two real arguments (the second defaults to 0 when only one is given, as for factorial and
     * percent). Complex or non-scalar arguments give DATA TYPE.
     */
    static CoreOwner.UnaryFunctionHandler realFunction(final CoreOwner.RealOperation operation) {
        return new CoreOwner.UnaryFunctionHandler() {
            @Override
            public MCObject apply(Object core, ArrayList<MCObject> args, MCObject.ModeSettings settings, Object state) {
                if (args == null || args.size() < 1 || args.size() > 2)
                    return MCObject.ofError(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
                for (MCObject arg : args) {
                    if (arg == null || !arg.isRealValue())
                        return MCObject.ofError(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
                }
                double second = args.size() > 1 ? args.get(1).Number.getRealPart() : 0.0;
                RealResult result = operation.apply(args.get(0).Number.getRealPart(), second);
                if (result.getErrorCode() != CUtility.ErrorCondition.TI_SUCCESS.getCode())
                    return MCObject.ofStatus(result.getErrorCode());
                return MCObject.ofReal(result.getValue());
            }
        };
    }

    public static CoreOwner.UnaryFunctionHandler abs = complexFunction(ComplexFunctions.absOp);
    public static CoreOwner.UnaryFunctionHandler round = complexFunction(ComplexFunctions.roundOp);
    public static CoreOwner.UnaryFunctionHandler iPart = complexFunction(RealFunctions.truncateOp);
    public static CoreOwner.UnaryFunctionHandler fPart = complexFunction(RealFunctions.fractionalOp);
    public static CoreOwner.UnaryFunctionHandler floor = complexFunction(RealFunctions.floorOp);
    public static CoreOwner.UnaryFunctionHandler min = realFunction((x, y) -> new RealResult(Math.min(x, y), CUtility.ErrorCondition.TI_SUCCESS));
    public static CoreOwner.UnaryFunctionHandler max = realFunction((x, y) -> new RealResult(Math.max(x, y), CUtility.ErrorCondition.TI_SUCCESS));
    public static CoreOwner.UnaryFunctionHandler lcm = realFunction(RealFunctions.lcmOp);
    public static CoreOwner.UnaryFunctionHandler gcd = realFunction(RealFunctions.gcdOp);
    public static CoreOwner.UnaryFunctionHandler remainder = realFunction(MathFunctions::realRemainder);
    public static CoreOwner.UnaryFunctionHandler ceiling = complexFunction(RealFunctions.ceilOp);
    public static CoreOwner.UnaryFunctionHandler sign = complexFunction(RealFunctions.signOp);
    public static CoreOwner.UnaryFunctionHandler shift = realFunction(RealFunctions.shiftOp);
    public static CoreOwner.UnaryFunctionHandler hypot = realFunction((x, y) -> new RealResult(Math.hypot(x, y), CUtility.ErrorCondition.TI_SUCCESS));
    public static CoreOwner.UnaryFunctionHandler real = complexFunction(ComplexFunctions.realPartOp);
    public static CoreOwner.UnaryFunctionHandler imag = complexFunction(ComplexFunctions.imagPartOp);
    public static CoreOwner.UnaryFunctionHandler randInt = realFunction(ProbabilityFunctions.randIntFn);
    public static CoreOwner.UnaryFunctionHandler randNorm = realFunction(ProbabilityFunctions.randNormFn);
    public static CoreOwner.UnaryFunctionHandler randBin = realFunction(ProbabilityFunctions.randBinomialFn);
    public static CoreOwner.UnaryFunctionHandler nPr = realFunction(ProbabilityFunctions.permutationFn);
    public static CoreOwner.UnaryFunctionHandler nCr = realFunction(ProbabilityFunctions.combinationFn);
    public static CoreOwner.UnaryFunctionHandler factorial = realFunction((x, y) -> ProbabilityFunctions.factorialFn.apply(x));
    public static CoreOwner.UnaryFunctionHandler percent = realFunction((x, y) -> new RealResult(x / 100.0, CUtility.ErrorCondition.TI_SUCCESS));

    // Not written yet: the core reports these tokens as not implemented (SYNTAX) while they are
    // null.
    public static CoreOwner.UnaryFunctionHandler conj,
            angle,
            rand,
            randIntNoRep,
            sortA,
            sortD,
            fill,
            cumSum,
            deltaList,
            augment,
            listToMatr,
            matrToList,
            mean,
            median,
            sum,
            prod,
            stdDev,
            variance,
            normalPdf,
            normalCdf,
            invNorm,
            invT,
            tPdf,
            tCdf,
            chiSquarePdf,
            chiSquareCdf,
            fPdf,
            fCdf,
            binomPdf,
            binomCdf,
            poissonPdf,
            poissonCdf,
            geometPdf,
            geometCdf,
            det,
            identity,
            randM,
            ref,
            rref,
            rowSwap,
            rowPlus,
            mulRow,
            mulRowPlus,
            anova,
            dayOfWeek,
            rToPr,
            rToPTheta,
            pToRx,
            pToRy,
            npv,
            irr,
            bal,
            sumPrn,
            sumInt,
            toNom,
            toEff,
            dbd,
            chemName,
            chemAtomNum,
            chemGroupNum,
            chemPeriod,
            chemAtomMass,
            chemMeltPt,
            chemBoilPt,
            chemMeltPtK,
            chemBoilPtK,
            chemMeltPtF,
            chemBoilPtF,
            chemDensity,
            chemMolMass,
            chemMassInfo,
            chemMassIndex,
            polySolve,
            timeConvert,
            transpose,
            oneVarStats,
            twoVarStats,
            medMed,
            linRegAxb,
            quadReg,
            cubicReg,
            quartReg,
            linRegAbx,
            lnReg,
            expReg,
            pwrReg,
            logistic,
            sinReg,
            zTest,
            tTest,
            twoSampZTest,
            twoSampTTest,
            onePropZTest,
            twoPropZTest,
            zInterval,
            tInterval,
            twoSampZInt,
            twoSampTInt,
            onePropZInt,
            twoPropZInt,
            chiSquareTest,
            chiSquareGofTest,
            twoSampFTest,
            linRegTTest,
            linRegTInt,
            tvmPmt,
            tvmIPer,
            tvmPV,
            tvmN,
            tvmFV,
            cross,
            dot,
            correlation,
            inf1VarStats,
            not,
            notBit,
            twosComplement,
            mixedFraction,
            inString,
            length,
            substring,
            dictToList,
            valueForKey,
            convert,
            degree,
            radian,
            angleSymbol;
}
