/*
 * Holds one shared, stateless step object for each evaluator or program-command operation, so a
 * caller holding such an object can run that operation through invoke without naming the target
 * method. Each step casts the core it receives and passes the arguments, in the order received, to
 * exactly one method, and returns that method's result unchanged. Expression steps implement
 * CalculationStep and, except for assignStep, require the core to be a CalculationEvaluator.
 * Program handlers implement IndexedCalculationStep, take an extra MutableInt counter and int
 * index, and require a CommandExecutor. No step has fields, so one instance can serve any number
 * of calls; any state lives in the core object passed in.
 */
package com.ralrotec.calculationcore;

import android.util.MutableInt;

/**
 * Shared step instances; each one forwards its arguments to a single evaluation
 * or command method of the calculation core.
 */
public class CalculationOperations {
    /**
     * Each field below is assigned once during static initialization of this class, in declaration
     * order. No initializer reads another field, so moving a declaration changes no value. Being
     * final, each name keeps the same instance for as long as the class is loaded.
     */
    public static final BinaryOpStep binaryOpStep = new BinaryOpStep();
    public static final UnaryFunctionStep unaryFunctionStep = new UnaryFunctionStep();
    /**
     * solveOrDeriveStep forwards to evalSolveOrDerive and polyRootsStep to evalPolyRoots; each
     * class does nothing beyond the CalculationEvaluator cast and the call.
     */
    public static final SolveOrDeriveStep solveOrDeriveStep = new SolveOrDeriveStep();
    public static final PolyRootsStep polyRootsStep = new PolyRootsStep();
    /**
     * integralOrSumStep and integralXStep reach two different evaluator methods, evalIntegralOrSum
     * and evalIntegralX, so swapping these fields changes which evaluation runs.
     */
    public static final IntegralOrSumStep integralOrSumStep = new IntegralOrSumStep();
    public static final IntegralXStep integralXStep = new IntegralXStep();
    /**
     * dmsConversionStep forwards to convertDms and listValueStep to toListValue; neither class
     * converts anything itself.
     */
    public static final DmsConversionStep dmsConversionStep = new DmsConversionStep();
    public static final ListValueStep listValueStep = new ListValueStep();
    public static final StatsCommandStep statsCommandStep = new StatsCommandStep();
    /**
     * operatorCallStep forwards to callMatrixFunction on the evaluator, a different target from
     * evalBinaryOp, which binaryOpStep uses.
     */
    public static final OperatorCallStep operatorCallStep = new OperatorCallStep();
    public static final StringFunctionStep stringFunctionStep = new StringFunctionStep();
    /**
     * valueEntryStep holds an instance of a public named class, so other code may create more
     * instances. Because the class has no fields, a new instance behaves exactly like this shared
     * one.
     */
    public static final ValueEntryStep valueEntryStep = new ValueEntryStep();
    public static final VariableRefStep variableRefStep = new VariableRefStep();
    /**
     * userFunctionStep forwards to evalUserFunction on the evaluator with the arguments unchanged.
     */
    public static final UserFunctionStep userFunctionStep = new UserFunctionStep();
    public static final ListSummaryStep listSummaryStep = new ListSummaryStep();
    /**
     * assignStep is the one expression step that needs no cast: evalAssign is called on
     * CalculationCoreBase itself, so this step accepts any core, not only a CalculationEvaluator.
     */
    public static final AssignStep assignStep = new AssignStep();
    /**
     * statFunctionStep, oneVarStatsStep, twoVarStatsStep, regressionStep and percentileStep
     * forward, in that order, to callStatFunction, evalOneVarStats, evalTwoVarStats,
     * evalRegression and evalPercentile.
     */
    public static final StatFunctionStep statFunctionStep = new StatFunctionStep();
    public static final OneVarStatsStep oneVarStatsStep = new OneVarStatsStep();
    public static final TwoVarStatsStep twoVarStatsStep = new TwoVarStatsStep();
    public static final RegressionStep regressionStep = new RegressionStep();
    public static final PercentileStep percentileStep = new PercentileStep();
    /**
     * From here, many steps are anonymous CalculationStep classes rather than named nested
     * classes. Their static type is only CalculationStep, so other code can reach them only
     * through these fields. testOneStep runs runZTest.
     */
    public static final CalculationStep testOneStep = new CalculationStep() {
        // invoke hands node, parseResult, flags and scope to runZTest in the order received. It
        // reads none of them itself.
        @Override
        public Object invoke(CalculationCoreBase base, CObject.ExprNode node, CObject.ParseResult parseResult,
                CalculationCoreBase.FlagState flags, Object scope) {
            // The cast throws ClassCastException when base is any other kind of
            // CalculationCoreBase. Whatever runZTest returns, null included, goes back to the
            // caller as is.
            return ((CalculationEvaluator) base).runZTest(node, parseResult, flags, scope);
        }
    };
    /**
     * The test series is numbered by its own order, not by position in the file. Two runs
     * runTTest, Three runTwoSampZTest, Four runTwoSampTTest, Five runOnePropZTest, Six
     * runTwoPropZTest, Seven runChiSquareTest and Eight runChiSquareGofTest.
     */
    public static final CalculationStep testTwoStep = new CalculationStep() {
        @Override
        public Object invoke(CalculationCoreBase base, CObject.ExprNode node, CObject.ParseResult parseResult,
                CalculationCoreBase.FlagState flags, Object scope) {
            // This is the same cast-and-forward as testOneStep, with runTTest as the target.
            return ((CalculationEvaluator) base).runTTest(node, parseResult, flags, scope);
        }
    };
    /**
     * The interval series is numbered separately from the test series and interleaved with it in
     * the file. One runs runZInterval, Two runTInterval, Three runTwoSampZInterval, Four
     * runTwoSampTInterval, Five runOnePropZInterval, Six runTwoPropZInterval and Seven
     * runLinRegTInterval.
     */
    public static final CalculationStep intervalOneStep = new CalculationStep() {
        @Override
        public Object invoke(CalculationCoreBase base, CObject.ExprNode node, CObject.ParseResult parseResult,
                CalculationCoreBase.FlagState flags, Object scope) {
            return ((CalculationEvaluator) base).runZInterval(node, parseResult, flags, scope);
        }
    };
    /**
     * intervalTwoStep forwards to runTInterval, the interval counterpart of the target of
     * testTwoStep.
     */
    public static final CalculationStep intervalTwoStep = new CalculationStep() {
        @Override
        public Object invoke(CalculationCoreBase base, CObject.ExprNode node, CObject.ParseResult parseResult,
                CalculationCoreBase.FlagState flags, Object scope) {
            return ((CalculationEvaluator) base).runTInterval(node, parseResult, flags, scope);
        }
    };
    /**
     * testThreeStep is the first two-sample test; it forwards to runTwoSampZTest.
     */
    public static final CalculationStep testThreeStep = new CalculationStep() {
        @Override
        public Object invoke(CalculationCoreBase base, CObject.ExprNode node, CObject.ParseResult parseResult,
                CalculationCoreBase.FlagState flags, Object scope) {
            return ((CalculationEvaluator) base).runTwoSampZTest(node, parseResult, flags, scope);
        }
    };
    /**
     * testFourStep forwards to runTwoSampTTest with all four arguments unchanged.
     */
    public static final CalculationStep testFourStep = new CalculationStep() {
        @Override
        public Object invoke(CalculationCoreBase base, CObject.ExprNode node, CObject.ParseResult parseResult,
                CalculationCoreBase.FlagState flags, Object scope) {
            return ((CalculationEvaluator) base).runTwoSampTTest(node, parseResult, flags, scope);
        }
    };
    /**
     * intervalThreeStep sits between testFourStep and testFiveStep in the file but belongs to the
     * interval series; its target is runTwoSampZInterval.
     */
    public static final CalculationStep intervalThreeStep = new CalculationStep() {
        @Override
        public Object invoke(CalculationCoreBase base, CObject.ExprNode node, CObject.ParseResult parseResult,
                CalculationCoreBase.FlagState flags, Object scope) {
            return ((CalculationEvaluator) base).runTwoSampZInterval(node, parseResult, flags, scope);
        }
    };
    /**
     * testFiveStep forwards to runOnePropZTest.
     */
    public static final CalculationStep testFiveStep = new CalculationStep() {
        @Override
        public Object invoke(CalculationCoreBase base, CObject.ExprNode node, CObject.ParseResult parseResult,
                CalculationCoreBase.FlagState flags, Object scope) {
            return ((CalculationEvaluator) base).runOnePropZTest(node, parseResult, flags, scope);
        }
    };
    /**
     * intervalFourStep forwards to runTwoSampTInterval, even though it is declared after
     * testFiveStep.
     */
    public static final CalculationStep intervalFourStep = new CalculationStep() {
        @Override
        public Object invoke(CalculationCoreBase base, CObject.ExprNode node, CObject.ParseResult parseResult,
                CalculationCoreBase.FlagState flags, Object scope) {
            return ((CalculationEvaluator) base).runTwoSampTInterval(node, parseResult, flags, scope);
        }
    };
    /**
     * intervalFiveStep forwards to runOnePropZInterval.
     */
    public static final CalculationStep intervalFiveStep = new CalculationStep() {
        @Override
        public Object invoke(CalculationCoreBase base, CObject.ExprNode node, CObject.ParseResult parseResult,
                CalculationCoreBase.FlagState flags, Object scope) {
            return ((CalculationEvaluator) base).runOnePropZInterval(node, parseResult, flags, scope);
        }
    };
    /**
     * intervalSixStep forwards to runTwoPropZInterval, and testSixStep further down forwards to
     * the matching runTwoPropZTest.
     */
    public static final CalculationStep intervalSixStep = new CalculationStep() {
        @Override
        public Object invoke(CalculationCoreBase base, CObject.ExprNode node, CObject.ParseResult parseResult,
                CalculationCoreBase.FlagState flags, Object scope) {
            return ((CalculationEvaluator) base).runTwoPropZInterval(node, parseResult, flags, scope);
        }
    };
    /**
     * intervalSevenStep is the last interval entry; it forwards to runLinRegTInterval, not to
     * runLinRegTTest, which ListSummaryStep uses.
     */
    public static final CalculationStep intervalSevenStep = new CalculationStep() {
        @Override
        public Object invoke(CalculationCoreBase base, CObject.ExprNode node, CObject.ParseResult parseResult,
                CalculationCoreBase.FlagState flags, Object scope) {
            return ((CalculationEvaluator) base).runLinRegTInterval(node, parseResult, flags, scope);
        }
    };
    /**
     * testSixStep forwards to runTwoPropZTest.
     */
    public static final CalculationStep testSixStep = new CalculationStep() {
        @Override
        public Object invoke(CalculationCoreBase base, CObject.ExprNode node, CObject.ParseResult parseResult,
                CalculationCoreBase.FlagState flags, Object scope) {
            return ((CalculationEvaluator) base).runTwoPropZTest(node, parseResult, flags, scope);
        }
    };
    /**
     * testSevenStep and testEightStep target two separate chi-square methods, runChiSquareTest and
     * runChiSquareGofTest.
     */
    public static final CalculationStep testSevenStep = new CalculationStep() {
        @Override
        public Object invoke(CalculationCoreBase base, CObject.ExprNode node, CObject.ParseResult parseResult,
                CalculationCoreBase.FlagState flags, Object scope) {
            return ((CalculationEvaluator) base).runChiSquareTest(node, parseResult, flags, scope);
        }
    };
    /**
     * testEightStep forwards to runChiSquareGofTest; the result passes through unchanged.
     */
    public static final CalculationStep testEightStep = new CalculationStep() {
        @Override
        public Object invoke(CalculationCoreBase base, CObject.ExprNode node, CObject.ParseResult parseResult,
                CalculationCoreBase.FlagState flags, Object scope) {
            return ((CalculationEvaluator) base).runChiSquareGofTest(node, parseResult, flags, scope);
        }
    };
    /**
     * The plot series runs from One to Twelve. One runs drawRectangle, Two drawLineFromPoints,
     * Three drawConnectingLine, Four drawCircle, Five drawText, Six drawPointList, Seven
     * drawPolygonPoints, Eight drawPointsOn, Nine drawPointOffsets, Ten drawPlotPointsBis, Eleven
     * drawPlotPoints and Twelve drawPointOffsetsAlt.
     */
    public static final CalculationStep plotOneStep = new CalculationStep() {
        @Override
        public Object invoke(CalculationCoreBase base, CObject.ExprNode node, CObject.ParseResult parseResult,
                CalculationCoreBase.FlagState flags, Object scope) {
            // The drawing method receives the same parseResult, flags and scope as every other
            // step; this step adds nothing of its own.
            return ((CalculationEvaluator) base).drawRectangle(node, parseResult, flags, scope);
        }
    };
    /**
     * plotTwoStep forwards to drawLineFromPoints. plotThreeStep, which forwards to
     * drawConnectingLine, is declared later, after the four named-class fields.
     */
    public static final CalculationStep plotTwoStep = new CalculationStep() {
        @Override
        public Object invoke(CalculationCoreBase base, CObject.ExprNode node, CObject.ParseResult parseResult,
                CalculationCoreBase.FlagState flags, Object scope) {
            return ((CalculationEvaluator) base).drawLineFromPoints(node, parseResult, flags, scope);
        }
    };
    /**
     * These four named-class fields sit between plotTwoStep and plotThreeStep. Because no
     * initializer reads another field, this placement has no effect on the values.
     */
    public static final ListCommandStep listCommandStep = new ListCommandStep();
    /**
     * deleteVariablesStep forwards to deleteVariables and clearCommandStep to runClearCommand; the
     * two are separate evaluator methods.
     */
    public static final DeleteVariablesStep deleteVariablesStep = new DeleteVariablesStep();
    public static final ClearCommandStep clearCommandStep = new ClearCommandStep();
    /**
     * variableLookupStep holds a VariableLookupStep, which calls evalVariable. The variableRefStep
     * field near the top holds a different class.
     */
    public static final VariableLookupStep variableLookupStep = new VariableLookupStep();
    /**
     * plotThreeStep forwards to drawConnectingLine, which is a different method from
     * drawLineFromPoints used by plotTwoStep.
     */
    public static final CalculationStep plotThreeStep = new CalculationStep() {
        @Override
        public Object invoke(CalculationCoreBase base, CObject.ExprNode node, CObject.ParseResult parseResult,
                CalculationCoreBase.FlagState flags, Object scope) {
            return ((CalculationEvaluator) base).drawConnectingLine(node, parseResult, flags, scope);
        }
    };
    /**
     * plotFourStep forwards to drawCircle.
     */
    public static final CalculationStep plotFourStep = new CalculationStep() {
        @Override
        public Object invoke(CalculationCoreBase base, CObject.ExprNode node, CObject.ParseResult parseResult,
                CalculationCoreBase.FlagState flags, Object scope) {
            return ((CalculationEvaluator) base).drawCircle(node, parseResult, flags, scope);
        }
    };
    /**
     * plotFiveStep forwards to drawText on the evaluator.
     */
    public static final CalculationStep plotFiveStep = new CalculationStep() {
        @Override
        public Object invoke(CalculationCoreBase base, CObject.ExprNode node, CObject.ParseResult parseResult,
                CalculationCoreBase.FlagState flags, Object scope) {
            return ((CalculationEvaluator) base).drawText(node, parseResult, flags, scope);
        }
    };
    /**
     * plotSixStep and plotSevenStep target drawPointList and drawPolygonPoints respectively.
     */
    public static final CalculationStep plotSixStep = new CalculationStep() {
        @Override
        public Object invoke(CalculationCoreBase base, CObject.ExprNode node, CObject.ParseResult parseResult,
                CalculationCoreBase.FlagState flags, Object scope) {
            return ((CalculationEvaluator) base).drawPointList(node, parseResult, flags, scope);
        }
    };
    public static final CalculationStep plotSevenStep = new CalculationStep() {
        @Override
        public Object invoke(CalculationCoreBase base, CObject.ExprNode node, CObject.ParseResult parseResult,
                CalculationCoreBase.FlagState flags, Object scope) {
            return ((CalculationEvaluator) base).drawPolygonPoints(node, parseResult, flags, scope);
        }
    };
    /**
     * plotEightStep forwards to drawPointsOn.
     */
    public static final CalculationStep plotEightStep = new CalculationStep() {
        @Override
        public Object invoke(CalculationCoreBase base, CObject.ExprNode node, CObject.ParseResult parseResult,
                CalculationCoreBase.FlagState flags, Object scope) {
            return ((CalculationEvaluator) base).drawPointsOn(node, parseResult, flags, scope);
        }
    };
    /**
     * plotNineStep and plotTwelveStep reach two separate methods, drawPointOffsets and
     * drawPointOffsetsAlt.
     */
    public static final CalculationStep plotNineStep = new CalculationStep() {
        @Override
        public Object invoke(CalculationCoreBase base, CObject.ExprNode node, CObject.ParseResult parseResult,
                CalculationCoreBase.FlagState flags, Object scope) {
            return ((CalculationEvaluator) base).drawPointOffsets(node, parseResult, flags, scope);
        }
    };
    /**
     * plotTenStep forwards to drawPlotPointsBis, and plotElevenStep to drawPlotPoints. drawOneStep
     * below uses a third variant, drawPlotPointsAlt.
     */
    public static final CalculationStep plotTenStep = new CalculationStep() {
        @Override
        public Object invoke(CalculationCoreBase base, CObject.ExprNode node, CObject.ParseResult parseResult,
                CalculationCoreBase.FlagState flags, Object scope) {
            return ((CalculationEvaluator) base).drawPlotPointsBis(node, parseResult, flags, scope);
        }
    };
    public static final CalculationStep plotElevenStep = new CalculationStep() {
        @Override
        public Object invoke(CalculationCoreBase base, CObject.ExprNode node, CObject.ParseResult parseResult,
                CalculationCoreBase.FlagState flags, Object scope) {
            return ((CalculationEvaluator) base).drawPlotPoints(node, parseResult, flags, scope);
        }
    };
    /**
     * plotTwelveStep forwards to drawPointOffsetsAlt with the arguments unchanged.
     */
    public static final CalculationStep plotTwelveStep = new CalculationStep() {
        @Override
        public Object invoke(CalculationCoreBase base, CObject.ExprNode node, CObject.ParseResult parseResult,
                CalculationCoreBase.FlagState flags, Object scope) {
            return ((CalculationEvaluator) base).drawPointOffsetsAlt(node, parseResult, flags, scope);
        }
    };
    /**
     * The draw series runs from One to Twelve, each forwarding to one StatisticsCommands drawing
     * command (drawTwelveStep to runTwoSampFTest) with the arguments unchanged.
     */
    public static final CalculationStep drawOneStep = new CalculationStep() {
        // drawOneStep forwards to drawPlotPointsAlt, not to drawPlotPoints, which plotElevenStep
        // uses.
        @Override
        public Object invoke(CalculationCoreBase base, CObject.ExprNode node, CObject.ParseResult parseResult,
                CalculationCoreBase.FlagState flags, Object scope) {
            return ((CalculationEvaluator) base).drawPlotPointsAlt(node, parseResult, flags, scope);
        }
    };
    /**
     * drawTwoStep forwards to checkPointsInside and returns whatever that method yields.
     */
    public static final CalculationStep drawTwoStep = new CalculationStep() {
        @Override
        public Object invoke(CalculationCoreBase base, CObject.ExprNode node, CObject.ParseResult parseResult,
                CalculationCoreBase.FlagState flags, Object scope) {
            return ((CalculationEvaluator) base).checkPointsInside(node, parseResult, flags, scope);
        }
    };
    /**
     * drawThreeStep, drawFourStep, drawFiveStep and drawSixStep reach four distinct methods:
     * drawShadedBox, drawShadeOrFill, drawShade and drawShadedRegion.
     */
    public static final CalculationStep drawThreeStep = new CalculationStep() {
        @Override
        public Object invoke(CalculationCoreBase base, CObject.ExprNode node, CObject.ParseResult parseResult,
                CalculationCoreBase.FlagState flags, Object scope) {
            return ((CalculationEvaluator) base).drawShadedBox(node, parseResult, flags, scope);
        }
    };
    public static final CalculationStep drawFourStep = new CalculationStep() {
        @Override
        public Object invoke(CalculationCoreBase base, CObject.ExprNode node, CObject.ParseResult parseResult,
                CalculationCoreBase.FlagState flags, Object scope) {
            return ((CalculationEvaluator) base).drawShadeOrFill(node, parseResult, flags, scope);
        }
    };
    public static final CalculationStep drawFiveStep = new CalculationStep() {
        @Override
        public Object invoke(CalculationCoreBase base, CObject.ExprNode node, CObject.ParseResult parseResult,
                CalculationCoreBase.FlagState flags, Object scope) {
            return ((CalculationEvaluator) base).drawShade(node, parseResult, flags, scope);
        }
    };
    public static final CalculationStep drawSixStep = new CalculationStep() {
        @Override
        public Object invoke(CalculationCoreBase base, CObject.ExprNode node, CObject.ParseResult parseResult,
                CalculationCoreBase.FlagState flags, Object scope) {
            return ((CalculationEvaluator) base).drawShadedRegion(node, parseResult, flags, scope);
        }
    };
    /**
     * drawSevenStep forwards to clearDrawings; like every step here, it passes node, parseResult,
     * flags and scope through even if the target uses none of them.
     */
    public static final CalculationStep drawSevenStep = new CalculationStep() {
        @Override
        public Object invoke(CalculationCoreBase base, CObject.ExprNode node, CObject.ParseResult parseResult,
                CalculationCoreBase.FlagState flags, Object scope) {
            return ((CalculationEvaluator) base).clearDrawings(node, parseResult, flags, scope);
        }
    };
    /**
     * drawEightStep forwards to drawAxisLine and drawNineStep to drawFunction.
     */
    public static final CalculationStep drawEightStep = new CalculationStep() {
        @Override
        public Object invoke(CalculationCoreBase base, CObject.ExprNode node, CObject.ParseResult parseResult,
                CalculationCoreBase.FlagState flags, Object scope) {
            return ((CalculationEvaluator) base).drawAxisLine(node, parseResult, flags, scope);
        }
    };
    public static final CalculationStep drawNineStep = new CalculationStep() {
        @Override
        public Object invoke(CalculationCoreBase base, CObject.ExprNode node, CObject.ParseResult parseResult,
                CalculationCoreBase.FlagState flags, Object scope) {
            return ((CalculationEvaluator) base).drawFunction(node, parseResult, flags, scope);
        }
    };
    /**
     * drawTenStep and drawElevenStep reach two separate methods, showBackgroundPhoto and
     * showBackgroundPhotoFill.
     */
    public static final CalculationStep drawTenStep = new CalculationStep() {
        @Override
        public Object invoke(CalculationCoreBase base, CObject.ExprNode node, CObject.ParseResult parseResult,
                CalculationCoreBase.FlagState flags, Object scope) {
            return ((CalculationEvaluator) base).showBackgroundPhoto(node, parseResult, flags, scope);
        }
    };
    public static final CalculationStep drawElevenStep = new CalculationStep() {
        @Override
        public Object invoke(CalculationCoreBase base, CObject.ExprNode node, CObject.ParseResult parseResult,
                CalculationCoreBase.FlagState flags, Object scope) {
            return ((CalculationEvaluator) base).showBackgroundPhotoFill(node, parseResult, flags, scope);
        }
    };
    public static final CalculationStep drawTwelveStep = new CalculationStep() {
        @Override
        public Object invoke(CalculationCoreBase base, CObject.ExprNode node, CObject.ParseResult parseResult,
                CalculationCoreBase.FlagState flags, Object scope) {
            // As in the other anonymous steps, the cast happens on every call, so a core of the
            // wrong type fails only when the step is invoked, not when the field is created.
            return ((CalculationEvaluator) base).runTwoSampFTest(node, parseResult, flags, scope);
        }
    };
    /**
     * This step targets finishResult, which is a different method from the evalUnaryFunction used
     * by unaryFunctionStep. The two fields are not interchangeable despite the similar names.
     */
    public static final CalculationStep unaryOpStep = new CalculationStep() {
        @Override
        public Object invoke(CalculationCoreBase base, CObject.ExprNode node, CObject.ParseResult parseResult,
                CalculationCoreBase.FlagState flags, Object scope) {
            // finishResult gets the four arguments in the order received, and its return value is
            // passed back without change.
            return ((CalculationEvaluator) base).finishResult(node, parseResult, flags, scope);
        }
    };
    /**
     * The handler fields hold IndexedCalculationStep objects. They are invoked with a MutableInt
     * counter and an int index in addition to the usual arguments, and each one casts the core to
     * CommandExecutor.
     */
    public static final DefineHandler defineHandler = new DefineHandler();
    public static final IfHandler ifHandler = new IfHandler();
    /**
     * loopEndHandler, forStartHandler and whileCheckHandler forward to handleLoopEnd,
     * handleForStart and handleWhileCheck, three separate CommandExecutor methods.
     */
    public static final LoopEndHandler loopEndHandler = new LoopEndHandler();
    public static final StoreHandler storeHandler = new StoreHandler();
    public static final ForStartHandler forStartHandler = new ForStartHandler();
    public static final WhileCheckHandler whileCheckHandler = new WhileCheckHandler();
    public static final SkipBlockHandler skipBlockHandler = new SkipBlockHandler();
    public static final PauseHandler pauseHandler = new PauseHandler();
    /**
     * noopHandler and noneHandler forward to two separate methods, handleNoop and handleNone.
     */
    public static final NoopHandler noopHandler = new NoopHandler();
    /**
     * gotoHandler forwards to handleGoto and receives the caller's own counter object, so any
     * change handleGoto makes to counter.value is seen by the caller after invoke returns.
     */
    public static final GotoHandler gotoHandler = new GotoHandler();
    public static final IncDecHandler incDecHandler = new IncDecHandler();
    public static final MenuHandler menuHandler = new MenuHandler();
    public static final SetWindowHandler setWindowHandler = new SetWindowHandler();
    public static final CallProgramHandler callProgramHandler = new CallProgramHandler();
    /**
     * inputHandler and promptHandler forward to handleInput and handlePrompt respectively.
     */
    public static final InputHandler inputHandler = new InputHandler();
    public static final PromptHandler promptHandler = new PromptHandler();
    public static final DispHandler dispHandler = new DispHandler();
    public static final GraphHandler graphHandler = new GraphHandler();
    public static final TableHandler tableHandler = new TableHandler();
    /**
     * plotPointHandler goes through CommandExecutor.handlePlotPoint; this is a different route
     * from the plot steps above, which call CalculationEvaluator methods.
     */
    public static final PlotPointHandler plotPointHandler = new PlotPointHandler();
    public static final CurrentTimeHandler currentTimeHandler = new CurrentTimeHandler();
    public static final NoneHandler noneHandler = new NoneHandler();
    public static final OutputHandler outputHandler = new OutputHandler();

    /**
     * OperatorCallStep casts the core to CalculationEvaluator and forwards to callMatrixFunction.
     */
    public static class OperatorCallStep implements CalculationStep  {
        @Override
        public Object invoke(CalculationCoreBase base, CObject.ExprNode node, CObject.ParseResult parseResult, CalculationCoreBase.FlagState flags, Object scope) {
            // A core that is not a CalculationEvaluator makes this cast throw ClassCastException
            // before callMatrixFunction is reached.
            return ((CalculationEvaluator) base).callMatrixFunction(node, parseResult, flags, scope);
        }
    }

    /**
     * VariableLookupStep and VariableRefStep call two different evaluator methods,
     * evalVariable and applyModeCommand. One must not be substituted for the other.
     */
    public static class VariableLookupStep implements CalculationStep  {
        @Override
        public Object invoke(CalculationCoreBase base, CObject.ExprNode node, CObject.ParseResult parseResult, CalculationCoreBase.FlagState flags, Object scope) {
            return ((CalculationEvaluator) base).evalVariable(node, parseResult, flags, scope);
        }
    }

    /**
     * ClearCommandStep forwards to runClearCommand and returns its result unchanged.
     */
    public static class ClearCommandStep implements CalculationStep  {
        @Override
        public Object invoke(CalculationCoreBase base, CObject.ExprNode node, CObject.ParseResult parseResult, CalculationCoreBase.FlagState flags, Object scope) {
            return ((CalculationEvaluator) base).runClearCommand(node, parseResult, flags, scope);
        }
    }

    /**
     * DeleteVariablesStep forwards to deleteVariables, a separate evaluator method from
     * runClearCommand.
     */
    public static class DeleteVariablesStep implements CalculationStep  {
        @Override
        public Object invoke(CalculationCoreBase base, CObject.ExprNode node, CObject.ParseResult parseResult, CalculationCoreBase.FlagState flags, Object scope) {
            return ((CalculationEvaluator) base).deleteVariables(node, parseResult, flags, scope);
        }
    }

    /**
     * BinaryOpStep forwards to evalBinaryOp; the node and parseResult it receives go to that
     * method unchanged.
     */
    public static class BinaryOpStep implements CalculationStep  {
        @Override
        public Object invoke(CalculationCoreBase base, CObject.ExprNode node, CObject.ParseResult parseResult, CalculationCoreBase.FlagState flags, Object scope) {
            return ((CalculationEvaluator) base).evalBinaryOp(node, parseResult, flags, scope);
        }
    }

    /**
     * StatsCommandStep forwards to runAnova, which is a different method from
     * callStatFunction and from the one- and two-variable statistics methods.
     */
    public static class StatsCommandStep implements CalculationStep  {
        @Override
        public Object invoke(CalculationCoreBase base, CObject.ExprNode node, CObject.ParseResult parseResult, CalculationCoreBase.FlagState flags, Object scope) {
            return ((CalculationEvaluator) base).runAnova(node, parseResult, flags, scope);
        }
    }

    /**
     * UnaryFunctionStep calls evalUnaryFunction, which is a separate method from finishResult used
     * by unaryOpStep.
     */
    public static class UnaryFunctionStep implements CalculationStep  {
        @Override
        public Object invoke(CalculationCoreBase base, CObject.ExprNode node, CObject.ParseResult parseResult, CalculationCoreBase.FlagState flags, Object scope) {
            return ((CalculationEvaluator) base).evalUnaryFunction(node, parseResult, flags, scope);
        }
    }

    /**
     * SolveOrDeriveStep forwards to evalSolveOrDerive.
     */
    public static class SolveOrDeriveStep implements CalculationStep  {
        @Override
        public Object invoke(CalculationCoreBase base, CObject.ExprNode node, CObject.ParseResult parseResult, CalculationCoreBase.FlagState flags, Object scope) {
            return ((CalculationEvaluator) base).evalSolveOrDerive(node, parseResult, flags, scope);
        }
    }

    /**
     * PolyRootsStep forwards to evalPolyRoots.
     */
    public static class PolyRootsStep implements CalculationStep  {
        @Override
        public Object invoke(CalculationCoreBase base, CObject.ExprNode node, CObject.ParseResult parseResult, CalculationCoreBase.FlagState flags, Object scope) {
            return ((CalculationEvaluator) base).evalPolyRoots(node, parseResult, flags, scope);
        }
    }

    /**
     * IntegralOrSumStep forwards to evalIntegralOrSum; IntegralXStep below uses evalIntegralX
     * instead.
     */
    public static class IntegralOrSumStep implements CalculationStep  {
        @Override
        public Object invoke(CalculationCoreBase base, CObject.ExprNode node, CObject.ParseResult parseResult, CalculationCoreBase.FlagState flags, Object scope) {
            return ((CalculationEvaluator) base).evalIntegralOrSum(node, parseResult, flags, scope);
        }
    }

    /**
     * PercentileStep forwards to evalPercentile.
     */
    public static class PercentileStep implements CalculationStep  {
        @Override
        public Object invoke(CalculationCoreBase base, CObject.ExprNode node, CObject.ParseResult parseResult, CalculationCoreBase.FlagState flags, Object scope) {
            return ((CalculationEvaluator) base).evalPercentile(node, parseResult, flags, scope);
        }
    }

    /**
     * RegressionStep forwards to evalRegression.
     */
    public static class RegressionStep implements CalculationStep  {
        @Override
        public Object invoke(CalculationCoreBase base, CObject.ExprNode node, CObject.ParseResult parseResult, CalculationCoreBase.FlagState flags, Object scope) {
            return ((CalculationEvaluator) base).evalRegression(node, parseResult, flags, scope);
        }
    }

    public static class IntegralXStep implements CalculationStep  {
        @Override
        public Object invoke(CalculationCoreBase base, CObject.ExprNode node, CObject.ParseResult parseResult, CalculationCoreBase.FlagState flags, Object scope) {
            return ((CalculationEvaluator) base).evalIntegralX(node, parseResult, flags, scope);
        }
    }

    /**
     * TwoVarStatsStep and OneVarStatsStep target evalTwoVarStats and evalOneVarStats respectively.
     */
    public static class TwoVarStatsStep implements CalculationStep  {
        @Override
        public Object invoke(CalculationCoreBase base, CObject.ExprNode node, CObject.ParseResult parseResult, CalculationCoreBase.FlagState flags, Object scope) {
            return ((CalculationEvaluator) base).evalTwoVarStats(node, parseResult, flags, scope);
        }
    }

    public static class OneVarStatsStep implements CalculationStep  {
        @Override
        public Object invoke(CalculationCoreBase base, CObject.ExprNode node, CObject.ParseResult parseResult, CalculationCoreBase.FlagState flags, Object scope) {
            return ((CalculationEvaluator) base).evalOneVarStats(node, parseResult, flags, scope);
        }
    }

    /**
     * ListValueStep forwards to toListValue.
     */
    public static class ListValueStep implements CalculationStep  {
        @Override
        public Object invoke(CalculationCoreBase base, CObject.ExprNode node, CObject.ParseResult parseResult, CalculationCoreBase.FlagState flags, Object scope) {
            return ((CalculationEvaluator) base).toListValue(node, parseResult, flags, scope);
        }
    }

    /**
     * StatFunctionStep forwards to callStatFunction.
     */
    public static class StatFunctionStep implements CalculationStep  {
        @Override
        public Object invoke(CalculationCoreBase base, CObject.ExprNode node, CObject.ParseResult parseResult, CalculationCoreBase.FlagState flags, Object scope) {
            return ((CalculationEvaluator) base).callStatFunction(node, parseResult, flags, scope);
        }
    }

    /**
     * ListSummaryStep calls runLinRegTTest, a separate target from toListValue used by
     * ListValueStep.
     */
    public static class ListSummaryStep implements CalculationStep  {
        @Override
        public Object invoke(CalculationCoreBase base, CObject.ExprNode node, CObject.ParseResult parseResult, CalculationCoreBase.FlagState flags, Object scope) {
            return ((CalculationEvaluator) base).runLinRegTTest(node, parseResult, flags, scope);
        }
    }

    /**
     * DmsConversionStep forwards to convertDms.
     */
    public static class DmsConversionStep implements CalculationStep  {
        @Override
        public Object invoke(CalculationCoreBase base, CObject.ExprNode node, CObject.ParseResult parseResult, CalculationCoreBase.FlagState flags, Object scope) {
            return ((CalculationEvaluator) base).convertDms(node, parseResult, flags, scope);
        }
    }

    /**
     * ValueEntryStep passes its arguments unchanged to evalValueToken.
     */
    public static class ValueEntryStep implements CalculationStep  {
        @Override
        public Object invoke(CalculationCoreBase base, CObject.ExprNode node, CObject.ParseResult parseResult, CalculationCoreBase.FlagState flags, Object scope) {
            return ((CalculationEvaluator) base).evalValueToken(node, parseResult, flags, scope);
        }
    }

    /**
     * AssignStep has no cast, so evalAssign is resolved on the declared type CalculationCoreBase,
     * and any override in the runtime core class is the one that runs.
     */
    public static class AssignStep implements CalculationStep  {
        @Override
        public Object invoke(CalculationCoreBase base, CObject.ExprNode node, CObject.ParseResult parseResult, CalculationCoreBase.FlagState flags, Object scope) {
            return base.evalAssign(node, parseResult, flags, scope);
        }
    }

    /**
     * UserFunctionStep forwards to evalUserFunction.
     */
    public static class UserFunctionStep implements CalculationStep  {
        @Override
        public Object invoke(CalculationCoreBase base, CObject.ExprNode node, CObject.ParseResult parseResult, CalculationCoreBase.FlagState flags, Object scope) {
            return ((CalculationEvaluator) base).evalUserFunction(node, parseResult, flags, scope);
        }
    }

    /**
     * This is the counterpart of VariableLookupStep and calls applyModeCommand. The two variable
     * steps are kept as separate classes because their targets differ.
     */
    public static class VariableRefStep implements CalculationStep  {
        @Override
        public Object invoke(CalculationCoreBase base, CObject.ExprNode node, CObject.ParseResult parseResult, CalculationCoreBase.FlagState flags, Object scope) {
            return ((CalculationEvaluator) base).applyModeCommand(node, parseResult, flags, scope);
        }
    }

    /**
     * StringFunctionStep forwards to evalStringFunction.
     */
    public static class StringFunctionStep implements CalculationStep  {
        @Override
        public Object invoke(CalculationCoreBase base, CObject.ExprNode node, CObject.ParseResult parseResult, CalculationCoreBase.FlagState flags, Object scope) {
            return ((CalculationEvaluator) base).evalStringFunction(node, parseResult, flags, scope);
        }
    }

    /**
     * Handlers take seven arguments: the four of a CalculationStep plus a MutableInt counter and
     * an int index. Both extras are passed to handleDefine between parseResult and flags, in that
     * order.
     */
    public static class DefineHandler implements IndexedCalculationStep  {
        @Override
        public Object invoke(CalculationCoreBase base, CObject.ExprNode node, CObject.ParseResult parseResult, MutableInt counter, int index, CalculationCoreBase.FlagState flags, Object scope) {
            // index is copied in, so handleDefine cannot change the caller's index. counter is the
            // same MutableInt object the caller holds, so changes to its value are shared. A core
            // that is not a CommandExecutor makes the cast throw ClassCastException.
            return ((CommandExecutor) base).handleDefine(node, parseResult, counter, index, flags, scope);
        }
    }

    /**
     * ListCommandStep is a CalculationStep declared among the handlers. It casts to
     * CalculationEvaluator, calls evalListCommand, and takes no counter or index.
     */
    public static class ListCommandStep implements CalculationStep  {
        @Override
        public Object invoke(CalculationCoreBase base, CObject.ExprNode node, CObject.ParseResult parseResult, CalculationCoreBase.FlagState flags, Object scope) {
            return ((CalculationEvaluator) base).evalListCommand(node, parseResult, flags, scope);
        }
    }

    /**
     * IfHandler forwards to handleIf with the caller's counter object and index.
     */
    public static class IfHandler implements IndexedCalculationStep  {
        @Override
        public Object invoke(CalculationCoreBase base, CObject.ExprNode node, CObject.ParseResult parseResult, MutableInt counter, int index, CalculationCoreBase.FlagState flags, Object scope) {
            return ((CommandExecutor) base).handleIf(node, parseResult, counter, index, flags, scope);
        }
    }

    /**
     * LoopEndHandler forwards to handleLoopEnd.
     */
    public static class LoopEndHandler implements IndexedCalculationStep  {
        @Override
        public Object invoke(CalculationCoreBase base, CObject.ExprNode node, CObject.ParseResult parseResult, MutableInt counter, int index, CalculationCoreBase.FlagState flags, Object scope) {
            return ((CommandExecutor) base).handleLoopEnd(node, parseResult, counter, index, flags, scope);
        }
    }

    /**
     * StoreHandler forwards to handleStore, a CommandExecutor method, which is separate from the
     * evalAssign used by AssignStep.
     */
    public static class StoreHandler implements IndexedCalculationStep  {
        @Override
        public Object invoke(CalculationCoreBase base, CObject.ExprNode node, CObject.ParseResult parseResult, MutableInt counter, int index, CalculationCoreBase.FlagState flags, Object scope) {
            return ((CommandExecutor) base).handleStore(node, parseResult, counter, index, flags, scope);
        }
    }

    /**
     * ForStartHandler forwards to handleForStart.
     */
    public static class ForStartHandler implements IndexedCalculationStep  {
        @Override
        public Object invoke(CalculationCoreBase base, CObject.ExprNode node, CObject.ParseResult parseResult, MutableInt counter, int index, CalculationCoreBase.FlagState flags, Object scope) {
            return ((CommandExecutor) base).handleForStart(node, parseResult, counter, index, flags, scope);
        }
    }

    /**
     * WhileCheckHandler forwards to handleWhileCheck.
     */
    public static class WhileCheckHandler implements IndexedCalculationStep  {
        @Override
        public Object invoke(CalculationCoreBase base, CObject.ExprNode node, CObject.ParseResult parseResult, MutableInt counter, int index, CalculationCoreBase.FlagState flags, Object scope) {
            return ((CommandExecutor) base).handleWhileCheck(node, parseResult, counter, index, flags, scope);
        }
    }

    /**
     * SkipBlockHandler forwards to handleSkipBlock.
     */
    public static class SkipBlockHandler implements IndexedCalculationStep  {
        @Override
        public Object invoke(CalculationCoreBase base, CObject.ExprNode node, CObject.ParseResult parseResult, MutableInt counter, int index, CalculationCoreBase.FlagState flags, Object scope) {
            return ((CommandExecutor) base).handleSkipBlock(node, parseResult, counter, index, flags, scope);
        }
    }

    /**
     * PauseHandler forwards to handlePause.
     */
    public static class PauseHandler implements IndexedCalculationStep  {
        @Override
        public Object invoke(CalculationCoreBase base, CObject.ExprNode node, CObject.ParseResult parseResult, MutableInt counter, int index, CalculationCoreBase.FlagState flags, Object scope) {
            return ((CommandExecutor) base).handlePause(node, parseResult, counter, index, flags, scope);
        }
    }

    public static class NoopHandler implements IndexedCalculationStep  {
        @Override
        public Object invoke(CalculationCoreBase base, CObject.ExprNode node, CObject.ParseResult parseResult, MutableInt counter, int index, CalculationCoreBase.FlagState flags, Object scope) {
            return ((CommandExecutor) base).handleNoop(node, parseResult, counter, index, flags, scope);
        }
    }

    public static class GotoHandler implements IndexedCalculationStep  {
        @Override
        public Object invoke(CalculationCoreBase base, CObject.ExprNode node, CObject.ParseResult parseResult, MutableInt counter, int index, CalculationCoreBase.FlagState flags, Object scope) {
            return ((CommandExecutor) base).handleGoto(node, parseResult, counter, index, flags, scope);
        }
    }

    /**
     * IncDecHandler forwards to handleIncDec.
     */
    public static class IncDecHandler implements IndexedCalculationStep  {
        @Override
        public Object invoke(CalculationCoreBase base, CObject.ExprNode node, CObject.ParseResult parseResult, MutableInt counter, int index, CalculationCoreBase.FlagState flags, Object scope) {
            return ((CommandExecutor) base).handleIncDec(node, parseResult, counter, index, flags, scope);
        }
    }

    /**
     * MenuHandler forwards to handleMenu.
     */
    public static class MenuHandler implements IndexedCalculationStep  {
        @Override
        public Object invoke(CalculationCoreBase base, CObject.ExprNode node, CObject.ParseResult parseResult, MutableInt counter, int index, CalculationCoreBase.FlagState flags, Object scope) {
            return ((CommandExecutor) base).handleMenu(node, parseResult, counter, index, flags, scope);
        }
    }

    /**
     * SetWindowHandler forwards to handleSetWindow.
     */
    public static class SetWindowHandler implements IndexedCalculationStep  {
        @Override
        public Object invoke(CalculationCoreBase base, CObject.ExprNode node, CObject.ParseResult parseResult, MutableInt counter, int index, CalculationCoreBase.FlagState flags, Object scope) {
            return ((CommandExecutor) base).handleSetWindow(node, parseResult, counter, index, flags, scope);
        }
    }

    /**
     * CallProgramHandler forwards to handleCallProgram with the same counter and index it
     * received.
     */
    public static class CallProgramHandler implements IndexedCalculationStep  {
        @Override
        public Object invoke(CalculationCoreBase base, CObject.ExprNode node, CObject.ParseResult parseResult, MutableInt counter, int index, CalculationCoreBase.FlagState flags, Object scope) {
            return ((CommandExecutor) base).handleCallProgram(node, parseResult, counter, index, flags, scope);
        }
    }

    public static class InputHandler implements IndexedCalculationStep  {
        @Override
        public Object invoke(CalculationCoreBase base, CObject.ExprNode node, CObject.ParseResult parseResult, MutableInt counter, int index, CalculationCoreBase.FlagState flags, Object scope) {
            return ((CommandExecutor) base).handleInput(node, parseResult, counter, index, flags, scope);
        }
    }

    public static class PromptHandler implements IndexedCalculationStep  {
        @Override
        public Object invoke(CalculationCoreBase base, CObject.ExprNode node, CObject.ParseResult parseResult, MutableInt counter, int index, CalculationCoreBase.FlagState flags, Object scope) {
            return ((CommandExecutor) base).handlePrompt(node, parseResult, counter, index, flags, scope);
        }
    }

    /**
     * DispHandler forwards to handleDisp.
     */
    public static class DispHandler implements IndexedCalculationStep  {
        @Override
        public Object invoke(CalculationCoreBase base, CObject.ExprNode node, CObject.ParseResult parseResult, MutableInt counter, int index, CalculationCoreBase.FlagState flags, Object scope) {
            return ((CommandExecutor) base).handleDisp(node, parseResult, counter, index, flags, scope);
        }
    }

    /**
     * GraphHandler and TableHandler forward to handleGraph and handleTable respectively.
     */
    public static class GraphHandler implements IndexedCalculationStep  {
        @Override
        public Object invoke(CalculationCoreBase base, CObject.ExprNode node, CObject.ParseResult parseResult, MutableInt counter, int index, CalculationCoreBase.FlagState flags, Object scope) {
            return ((CommandExecutor) base).handleGraph(node, parseResult, counter, index, flags, scope);
        }
    }

    public static class TableHandler implements IndexedCalculationStep  {
        @Override
        public Object invoke(CalculationCoreBase base, CObject.ExprNode node, CObject.ParseResult parseResult, MutableInt counter, int index, CalculationCoreBase.FlagState flags, Object scope) {
            return ((CommandExecutor) base).handleTable(node, parseResult, counter, index, flags, scope);
        }
    }

    public static class PlotPointHandler implements IndexedCalculationStep  {
        @Override
        public Object invoke(CalculationCoreBase base, CObject.ExprNode node, CObject.ParseResult parseResult, MutableInt counter, int index, CalculationCoreBase.FlagState flags, Object scope) {
            return ((CommandExecutor) base).handlePlotPoint(node, parseResult, counter, index, flags, scope);
        }
    }

    /**
     * CurrentTimeHandler forwards to handleCurrentTime.
     */
    public static class CurrentTimeHandler implements IndexedCalculationStep  {
        @Override
        public Object invoke(CalculationCoreBase base, CObject.ExprNode node, CObject.ParseResult parseResult, MutableInt counter, int index, CalculationCoreBase.FlagState flags, Object scope) {
            return ((CommandExecutor) base).handleCurrentTime(node, parseResult, counter, index, flags, scope);
        }
    }

    /**
     * NoneHandler forwards to handleNone.
     */
    public static class NoneHandler implements IndexedCalculationStep  {
        @Override
        public Object invoke(CalculationCoreBase base, CObject.ExprNode node, CObject.ParseResult parseResult, MutableInt counter, int index, CalculationCoreBase.FlagState flags, Object scope) {
            return ((CommandExecutor) base).handleNone(node, parseResult, counter, index, flags, scope);
        }
    }

    /**
     * OutputHandler and DispHandler call separate CommandExecutor methods, handleTblInput and
     * handleDisp.
     */
    public static class OutputHandler implements IndexedCalculationStep  {
        @Override
        public Object invoke(CalculationCoreBase base, CObject.ExprNode node, CObject.ParseResult parseResult, MutableInt counter, int index, CalculationCoreBase.FlagState flags, Object scope) {
            // Like every handler, this one passes counter and index through and returns
            // handleTblInput's result unchanged.
            return ((CommandExecutor) base).handleTblInput(node, parseResult, counter, index, flags, scope);
        }
    }
}
