/*
 * Static financial and calendar helpers return a value paired with an ErrorCondition; an error is
 * never thrown, and each caller checks the condition and passes a failed code straight back. The
 * time-value methods read all their inputs from one Bounds record, so several formulas share the
 * rate term yMin / 100 / xScale and the growth factor g = (1 + that term)^(xScale / yStep). The
 * results chain together: computePayment feeds futureValueAfter and futureValueRounded, those feed
 * interestPaid and interestPaidRounded, and those feed principalPaid and principalPaidRounded.
 * internalRate and internalRateWithFlows bisect on the two net-present-value methods.
 */
package com.ralrotec.mathcore;

import com.ralrotec.cfoundation.CUtility;
import com.ralrotec.cfoundation.CUtility.Bounds;
import com.ralrotec.cfoundation.CUtility.CDate;
import com.ralrotec.cfoundation.CUtility.ErrorCondition;
import com.ralrotec.cfoundation.CalcResult.ComplexResult;
import com.ralrotec.cfoundation.CalcResult.MutableRealResult;
import com.ralrotec.cfoundation.CalcResult.RealResult;
import com.ralrotec.cfoundation.Complex;
import com.ralrotec.mcfoundation.MCObject;
import com.ralrotec.mcfoundation.MCObject.MCList;

import java.util.ArrayList;

/**
 * Holds only static members and interfaces, so nothing is ever instantiated; the only shared state
 * is the public static operation fields.
 */
public abstract class CoreOwner
{
    /**
     * Wraps effectiveRate so it can be passed wherever a two-argument RealOperation is expected;
     * the second argument becomes periods.
     */
    public static RealOperation effectiveRateFn = new RealOperation()
    {
        @Override
        public RealResult apply(double arg, double periods)
        {
            return effectiveRate(arg, periods);
        }
    };

    public static RealResult effectiveRate(double rate, double periods)
    {
        // 0.0 / 0.0 is NaN, so an early domain error is reported with a NaN value.
        MutableRealResult result = new MutableRealResult(0.0 / 0.0, ErrorCondition.TI_SUCCESS);
        if (periods <= 0.0) {
            result.setCondition(ErrorCondition.TI_ERROR_DOMAIN);
            return result;
        }
        // Computes (1 + rate / 100 / periods)^periods; for example, rate 12 and periods 12 give
        // 1.01^12 ≈ 1.126825, which the next steps turn into about 12.6825.
        final MutableRealResult tmp = new MutableRealResult(MathFunctions.realPower(rate / 100.0 / periods + 1.0, periods));
        // A failed power result goes back to the caller unchanged, with its own condition.
        if (tmp.getCondition() != ErrorCondition.TI_SUCCESS) {
            return tmp;
        }
        tmp.setValue((tmp.getValue() - 1.0) * 100.0);
        return tmp;
    }

    public static RealOperation compoundGrowthFn = new RealOperation()
    {
        @Override
        public RealResult apply(double arg, double periods)
        {
            return compoundGrowth(arg, periods);
        }
    };

    /**
     * Passes periods and rate / 100 + 1 to NumericSolver.realPower, then scales the result r to
     * periods * 100 * (r - 1); non-positive periods give a domain error.
     */
    public static RealResult compoundGrowth(double rate, double periods)
    {
        MutableRealResult result = new MutableRealResult(0.0 / 0.0, ErrorCondition.TI_SUCCESS);
        if (periods <= 0.0) {
            result.setCondition(ErrorCondition.TI_ERROR_DOMAIN);
            return result;
        }
        final MutableRealResult tmp = new MutableRealResult(NumericSolver.realPower(periods, rate / 100.0 + 1.0));
        if (tmp.getCondition() != ErrorCondition.TI_SUCCESS) {
            return tmp;
        }
        tmp.setValue(periods * 100.0 * (tmp.getValue() - 1.0));
        return tmp;
    }

    /**
     * Rolls a balance forward one period at a time. It starts at bounds.xMax, and each period
     * multiplies the balance by (1 + yMin / 100) and adds the payment from computePayment. Zero
     * periods return xMax unchanged.
     */
    public static RealResult futureValueAfter(final Bounds bounds, final double periods)
    {
        final MutableRealResult result = new MutableRealResult(0.0 / 0.0, ErrorCondition.TI_SUCCESS);
        // periods must be a whole, non-negative number; a negative count such as the per1 - 1 = -1
        // passed from interestPaid when per1 is 0 ends here with a domain error.
        if (!CUtility.isInteger(periods) || periods < 0.0) {
            result.setCondition(ErrorCondition.TI_ERROR_DOMAIN);
            return result;
        }
        final RealResult sol1 = computePayment(bounds);
        if (sol1.getCondition() != ErrorCondition.TI_SUCCESS) {
            result.setErrorCode(sol1.getErrorCode());
            return result;
        }
        final double sol2 = sol1.getValue();
        result.setValue(bounds.xMax);
        for (int i = 0; i < periods; ++i) {
            // The growth factor here uses yMin / 100 without dividing by xScale, unlike the
            // formulas that use Bounds directly.
            result.setValue(result.getValue() * (bounds.yMin / 100.0 + 1.0) + sol2);
        }
        return result;
    }

    /**
     * Same recurrence as futureValueAfter, except that the payment is rounded once and the balance
     * is rounded to digits at the start of every period and once more at the end.
     */
    public static RealResult futureValueRounded(final Bounds bounds, final double periods, final double digits)
    {
        MutableRealResult result = new MutableRealResult(Double.NaN, ErrorCondition.TI_SUCCESS);
        if (!CUtility.isInteger(periods) || periods < 0.0) {
            result.setCondition(ErrorCondition.TI_ERROR_DOMAIN);
            return result;
        }
        final RealResult sol1 = computePayment(bounds);
        if (sol1.getCondition() != ErrorCondition.TI_SUCCESS) {
            result.setErrorCode(sol1.getErrorCode());
            return result;
        }
        final double sol2 = sol1.getValue();
        // The cast truncates toward zero, so digits 2.7 rounds to 2 places in the loop.
        long digitsl = (long)digits;
        final RealResult sol3 = RealFunctions.roundTo(sol2, digitsl);
        if (sol3.getCondition() != ErrorCondition.TI_SUCCESS) {
            result.setErrorCode(sol3.getErrorCode());
            return result;
        }
        final double sol4 = sol3.getValue();
        result.setValue(bounds.xMax);
        for (int i = 0; i < periods; ++i) {
            // Rounding the running balance before each growth step makes the result match a
            // balance kept at fixed precision; a failed rounding stops the loop and returns that
            // error.
            result = new MutableRealResult(RealFunctions.roundTo(result.getValue(), digitsl));
            if (result.getCondition() != ErrorCondition.TI_SUCCESS) {
                return result;
            }
            result.setValue(result.getValue() * (bounds.yMin / 100.0 + 1.0) + sol4);
        }
        // The final rounding uses the uncast double digits.
        return RealFunctions.roundTo(result.getValue(), digits);
    }

    /**
     * Adapts daysBetween to RealOperation.
     */
    public static RealOperation daysBetweenFn = new RealOperation()
    {
        @Override
        public RealResult apply(double arg, double periods)
        {
            return daysBetween(arg, periods);
        }
    };

    /**
     * Takes two dates packed into decimals and returns the signed day count from the first to the
     * second. Both values must share the same layout, and two-digit years are mapped to four-digit
     * years before the calendar check.
     */
    public static RealResult daysBetween(double value1, double value2)
    {
        // February is fixed at 28 here; leap days are added separately from the year count below.
        int[] month_days = new int[]
                {31,28,31,30,31,30,31,31,30,31,30,31};

        MutableRealResult result = new MutableRealResult(Double.NaN,  ErrorCondition.TI_SUCCESS);

        CDate d1 = new CDate();
        CDate d2 = new CDate();

        final int digits1, digits2;

        // The first layout applies only when both values fall in 1.0101..12.3199; a mix of the two
        // layouts falls through to the domain error.
        if (value1 >= 1.0101 && value1 <= 12.3199 && value2 >= 1.0101 && value2 <= 12.3199) {
            // For example, digits 31524 split into year 24, day 15 and month 3.
            digits1 = (int)(value1*10000);                  // MM.DDYY as the six digits MMDDYY:
            d1.year = digits1 % 100;            //  Year
            d1.day = (digits1 / 100) % 100;     //  Day
            d1.month = digits1 / 10000;         //  Month

            digits2 = (int)(value2*10000);                  // Ditto for the second value:
            d2.year = digits2 % 100;
            d2.day = (digits2 / 100) % 100;
            d2.month = digits2 / 10000;
        } else if (value1 >= 101.01 && value1 <= 3112.99 && value2 >= 101.01 && value2 <= 3112.99) {
            // For example, digits 150324 split into year 24, month 3 and day 15.
            digits1 = (int)(value1*100);                    // DD.MMYY as the six digits DDMMYY:
            d1.year = digits1 % 100;            // Year
            d1.month = (digits1 / 100) % 100;   // Month
            d1.day = digits1 / 10000;           // Day

            digits2 = (int)(value2*100);
            d2.year = digits2 % 100;
            d2.month = (digits2 / 100) % 100;
            d2.day = digits2 / 10000;
        } else { //.. Incorrect format
            result.setCondition(ErrorCondition.TI_ERROR_DOMAIN); return result;
        }

        if (d1.year < 50) { //.. We're in the 21st century (2000+)
            d1.year += 2000;
        } else { //.. We're in the twentieth century (1900+)
            d1.year += 1900;
        }

        if (d2.year < 50) { //.. We're in the 21st century (2000+)
            d2.year += 2000;
        } else { //.. We're in the twentieth century (1900+)
            d2.year += 1900;
        }

        //.. Let's check if the dates are both valid:
        if (!CUtility.isValidDate(d1) || !CUtility.isValidDate(d2)) {
            // Invalid calendar dates, such as a day 31 in a 30-day month, give a domain error once
            // the four-digit years are known.
            result.setCondition(ErrorCondition.TI_ERROR_DOMAIN); return result;
        }

        //.. Everything's fine, so let's do the math.
        int m;
        // Each date becomes a day count from a fixed origin, so the difference of the two counts
        // is the span.
        long n1, n2, y1, y2;

        //.. Calculate the number of days to date 1:
        n1 = d1.year * 365 + d1.day;
        // Adds the days of every full month before the date's month; for month 1 the loop does not
        // run.
        for(m=0; m < (d1.month) -1; ++m) {
            n1 += month_days[m];
        }
        //.. Leap days; the current year only counts from March on:
        y1 = d1.year - ((d1.month <= 2) ? 1 : 0);
        // For 2024-03-01, y1 is 2024 and adds 506 - 20 + 5 = 491 leap days; for 2024-02-28, y is
        // 2023 and adds 490. Together with the month sums 59 and 31, the counts differ by 2, which
        // includes 29 February.
        n1 += y1 / 4 - y1 / 100 + y1 / 400;

        //.. Calculate the number of days to date 2:
        n2 = d2.year * 365 + d2.day;
        for(m=0; m < (d2.month) - 1; ++m)
            n2 += month_days[m];
        y2 = d2.year - ((d2.month <= 2) ? 1 : 0);
        n2 += y2 / 4 - y2 / 100 + y2 / 400;

        // Positive when the second date is later, negative when it is earlier.
        result.setValue(n2 - n1);

        return result;

    }

    /**
     * Searches for a percent rate in (1e-9, 99.999999999) at which netPresentValue is just above
     * zero. guess and every flow item must be real; otherwise the method returns a domain error
     * before any evaluation.
     */
    public static MCObject internalRate(MCObject guess, MCList flow)
    {
        if (!guess.isReal()) {
            return MCObject.fromError(ErrorCondition.TI_ERROR_DOMAIN);
        }
        for (MCObject obj : flow.getItems()) {
            if (!obj.isReal()) {
                return MCObject.fromError(ErrorCondition.TI_ERROR_DOMAIN);
            }
        }
        // low and high bound the search interval; interest is the current midpoint.
        double interest = 1e-9;
        double high = 99.999999999, low = 1e-9;
        double maxY = 0.0;
        double lastY = 0.0;
        double precision = 1e-9;
        int count = 0;
        // Bisection on the rate until the net present value is just above zero
        while (count < 1000) {
            MCObject result = netPresentValue(MCObject.fromReal(interest), guess, flow);
            if (result.Status != ErrorCondition.TI_SUCCESS.getCode()) {
                return result;
            }
            double tempY = result.Number.toDouble();
            // Stops at once when the value lands in (0, 1e-9); otherwise the loop runs at most
            // 1000 evaluations and returns the last midpoint.
            if (tempY > 0 && tempY < precision) {
                break;
            }
            // maxY takes the current value on the first pass (or whenever it is still 0.0), and
            // afterwards the previous value.
            maxY = (maxY == 0.0) ? tempY : lastY;
            if (count > 0) {
                // When the value rose since the last step, the rate moves up unless both values
                // are negative; when it did not rise, the rate moves up only if both values are
                // positive. Every other case lowers high.
                if (maxY < tempY ?
                    (!(maxY < 0) || !(tempY < 0)) : (maxY > 0 && tempY > 0))
                {
                    low = interest;
                } else {
                    high = interest;
                }
            }
            // On the first pass no bound changes, so interest goes from 1e-9 to about 50.
            interest = (low + high) / 2.0;
            lastY = tempY;
            ++count;
        }
        // An exact zero rate is reported as a divide-by-zero error instead of a value.
        if (interest == 0.0) {
            return MCObject.fromError(ErrorCondition.TI_ERROR_DIVIDE_BY_0);
        } else {
            return MCObject.fromReal(interest);
        }
    }

    /**
     * Identical bisection to internalRate, but each step evaluates netPresentValueWithTimes with
     * the timeline list.
     */
    public static MCObject internalRateWithFlows(MCObject guess, MCList flow, MCList timeline)
    {
        if (!guess.isReal()) {
            return MCObject.fromError(ErrorCondition.TI_ERROR_DOMAIN);
        }
        for (MCObject obj : flow.getItems()) {
            if (!obj.isReal()) {
                return MCObject.fromError(ErrorCondition.TI_ERROR_DOMAIN);
            }
        }
        double interest = 1e-9;
        double high = 99.999999999, low = 1e-9;
        double maxY = 0.0;
        double lastY = 0.0;
        double precision = 1e-9;
        int count = 0;
        // Bisection on the rate until the net present value is just above zero
        while (count < 1000) {
            MCObject result = netPresentValueWithTimes(MCObject.fromReal(interest), guess, flow, timeline);
            if (result.Status != ErrorCondition.TI_SUCCESS.getCode()) {
                return result;
            }
            double tempY = result.Number.toDouble();
            if (tempY > 0 && tempY < precision) {
                break;
            }
            maxY = (maxY == 0.0) ? tempY : lastY;
            if (count > 0) {
                if (maxY < tempY ?
                    (!(maxY < 0) || !(tempY < 0)) : (maxY > 0 && tempY > 0))
                {
                    low = interest;
                } else {
                    high = interest;
                }
            }
            interest = (low + high) / 2.0;
            lastY = tempY;
            ++count;
        }
        if (interest == 0.0) {
            return MCObject.fromError(ErrorCondition.TI_ERROR_DIVIDE_BY_0);
        } else {
            return MCObject.fromReal(interest);
        }
    }

    /**
     * Adds guess undiscounted, then discounts the k-th flow item by (1 + interest / 100)^-k
     * starting from k = 1. For example, interest 10, guess -100 and flow [110] give -100 + 110 /
     * 1.1 = 0.
     */
    public static MCObject netPresentValue(MCObject interest, MCObject guess, MCList flow)
    {
        if (!(interest.isReal() && guess.isReal())) {
            return MCObject.fromError(ErrorCondition.TI_ERROR_DOMAIN);
        }
        // The flow list must hold between 1 and 1000 items.
        if (flow.getItems().size() < 1 || flow.getItems().size() > 1000) {
            return MCObject.fromError(ErrorCondition.TI_ERROR_INVALID_DIM);
        }
        double result = guess.Number.toDouble();
        double rate = interest.Number.toDouble() / 100.0;
        long period = 1;
        for (MCObject obj : flow.getItems()) {
            if (!obj.isReal()) {
                // A number that is not real is a domain error; any non-number item is a data-type
                // error.
                return obj.isNumber() ? MCObject.fromError(ErrorCondition.TI_ERROR_DOMAIN) :
                        MCObject.fromError(ErrorCondition.TI_ERROR_DATA_TYPE);
            }
            final RealResult res = MathFunctions.realPower(1 + rate, -period);
            if (res.getCondition() != ErrorCondition.TI_SUCCESS) {
                return MCObject.fromStatus(res.getErrorCode());
            }
            result += obj.Number.toDouble() * res.getValue();
            ++period;
        }
        return MCObject.fromReal(result);
    }

    /**
     * Treats each flow value as repeated for the matching timeline count. Block i begins after the
     * sum of the counts before it and is valued with the annuity factor (1 - (1 + r)^-t) / r.
     */
    public static MCObject netPresentValueWithTimes(MCObject interest,
            MCObject guess, MCList flow, MCList timeline)
    {
        if (!(interest.isReal() && guess.isReal())) {
            return MCObject.fromError(ErrorCondition.TI_ERROR_DOMAIN);
        }
        if (flow.getItems().size() < 1 || flow.getItems().size() > 1000) {
            return MCObject.fromError(ErrorCondition.TI_ERROR_INVALID_DIM);
        }
        if (timeline.getItems().size() < 1 || timeline.getItems().size() > 1000) {
            return MCObject.fromError(ErrorCondition.TI_ERROR_INVALID_DIM);
        }
        // Flow and timeline must be the same length so each value has its count.
        if (flow.getItems().size() != timeline.getItems().size()) {
            return MCObject.fromError(ErrorCondition.TI_ERROR_DIM_MISMATCH);
        }
        // A leading 0 makes the cumulative sum give each block's start offset; timeline [2, 3]
        // becomes [0, 2, 3], which sums to [0, 2, 5], and indexes 0 and 1 read offsets 0 and 2.
        MCList cTimeline = new MCList();
        cTimeline.getItems().add(MCObject.fromReal(0.0));
        for (MCObject obj : timeline.getItems()) {
            try {
                // Timeline items are cloned into the new list rather than shared with the caller's
                // list.
                cTimeline.getItems().add(obj.clone());
            } catch (CloneNotSupportedException e) {
                return MCObject.fromError(ErrorCondition.TI_ERROR_DATA_TYPE);
            }
        }
        MCObject cumulated = ListFunctions.cumulativeSum(cTimeline);
        if (cumulated.Status != ErrorCondition.TI_SUCCESS.getCode()) {
            return cumulated;
        }
        MCList cList = (MCList)cumulated;
        double result = guess.Number.toDouble();
        double rate = interest.Number.toDouble() / 100.0;
        for (int i = 0; i < flow.getItems().size(); ++i) {
            MCObject value = (MCObject)flow.getItems().get(i);
            MCObject ct = (MCObject)cList.getItems().get(i);
            MCObject tl = (MCObject)timeline.getItems().get(i);
            final RealResult fct = MathFunctions.realPower(1.0 + rate, -ct.Number.toDouble());
            if (fct.getCondition() != ErrorCondition.TI_SUCCESS) {
                return MCObject.fromStatus(fct.getErrorCode());
            }
            final RealResult ftl = MathFunctions.realPower(1.0 + rate, -tl.Number.toDouble());
            if (ftl.getCondition() != ErrorCondition.TI_SUCCESS) {
                return MCObject.fromStatus(ftl.getErrorCode());
            }
            // Discounts the block's annuity value back by its start offset ct and adds it to the
            // running total.
            result += value.Number.toDouble() * fct.getValue() * (1.0 - ftl.getValue()) / rate;
        }
        return MCObject.fromReal(result);
    }

    /**
     * Total payments over periods per1..per2 minus the balance change from interestPaid. For
     * example, per1 1 and per2 12 count 12 payments.
     */
    public static RealResult principalPaid(final Bounds bounds, final double per1, final double per2)
    {
        final MutableRealResult result = new MutableRealResult(Double.NaN, ErrorCondition.TI_SUCCESS);
        if (!CUtility.isInteger(per1) || per1 < 0.0 || !CUtility.isInteger(per2) || per2 < 0.0) {
            result.setCondition(ErrorCondition.TI_ERROR_DOMAIN);
            return result;
        }
        final RealResult sol1 = computePayment(bounds);
        if (sol1.getCondition() != ErrorCondition.TI_SUCCESS) {
            result.setErrorCode(sol1.getErrorCode());
            return result;
        }
        final RealResult sol2 = interestPaid(bounds, per1, per2);
        if (sol2.getCondition() != ErrorCondition.TI_SUCCESS) {
            result.setErrorCode(sol2.getErrorCode());
            return result;
        }
        // Both ends of the range are counted, hence the + 1.
        final double payments = per2 - per1 + 1.0;
        result.setValue(payments * sol1.getValue() - sol2.getValue());
        return result;
    }

    /**
     * Same as principalPaid, but uses the payment rounded to digits and the rounded balance
     * difference, so both terms carry the same precision.
     */
    public static RealResult principalPaidRounded(final Bounds bounds, final double per1, final double per2,
            final double digits)
    {
        final MutableRealResult result = new MutableRealResult(Double.NaN, ErrorCondition.TI_SUCCESS);
        if (!CUtility.isInteger(per1) || per1 < 0.0 || !CUtility.isInteger(per2) || per2 < 0.0) {
            result.setCondition(ErrorCondition.TI_ERROR_DOMAIN);
            return result;
        }
        final RealResult paymentResult = computePayment(bounds);
        if (paymentResult.getCondition() != ErrorCondition.TI_SUCCESS) {
            result.setErrorCode(paymentResult.getErrorCode());
            return result;
        }
        final RealResult roundedPayment = RealFunctions.roundTo(paymentResult.getValue(), digits);
        if (roundedPayment.getCondition() != ErrorCondition.TI_SUCCESS) {
            result.setErrorCode(roundedPayment.getErrorCode());
            return result;
        }
        final RealResult sol2 = interestPaidRounded(bounds, per1, per2, digits);
        if (sol2.getCondition() != ErrorCondition.TI_SUCCESS) {
            result.setErrorCode(sol2.getErrorCode());
            return result;
        }
        final double payments = per2 - per1 + 1.0;
        result.setValue(payments * roundedPayment.getValue() - sol2.getValue());
        return result;
    }

    /**
     * Returns the balance after per2 periods minus the balance after per1 - 1 periods. per1 of 0
     * therefore fails with a domain error inside futureValueAfter.
     */
    public static RealResult interestPaid(final Bounds bounds, final double per1, final double per2)
    {
        final MutableRealResult result = new MutableRealResult(Double.NaN, ErrorCondition.TI_SUCCESS);
        if (!CUtility.isInteger(per1) || per1 < 0.0 || !CUtility.isInteger(per2) || per2 < 0.0) {
            result.setCondition(ErrorCondition.TI_ERROR_DOMAIN);
            return result;
        }
        final RealResult sol1 = futureValueAfter(bounds, per1 - 1.0);
        if (sol1.getCondition() != ErrorCondition.TI_SUCCESS) {
            result.setErrorCode(sol1.getErrorCode());
            return result;
        }
        final RealResult sol2 = futureValueAfter(bounds, per2);
        if (sol2.getCondition() != ErrorCondition.TI_SUCCESS) {
            result.setErrorCode(sol2.getErrorCode());
            return result;
        }
        result.setValue(sol2.getValue() - sol1.getValue());
        return result;
    }

    /**
     * Rounded counterpart of interestPaid; it uses futureValueRounded for both balances.
     */
    public static RealResult interestPaidRounded(final Bounds bounds, final double per1, final double per2,
            final double digits)
    {
        final MutableRealResult result = new MutableRealResult(Double.NaN, ErrorCondition.TI_SUCCESS);
        if (!CUtility.isInteger(per1) || per1 < 0.0 || !CUtility.isInteger(per2) || per2 < 0.0) {
            result.setCondition(ErrorCondition.TI_ERROR_DOMAIN);
            return result;
        }
        final RealResult sol1 = futureValueRounded(bounds, per1 - 1.0, digits);
        if (sol1.getCondition() != ErrorCondition.TI_SUCCESS) {
            result.setErrorCode(sol1.getErrorCode());
            return result;
        }
        final RealResult sol2 = futureValueRounded(bounds, per2, digits);
        if (sol2.getCondition() != ErrorCondition.TI_SUCCESS) {
            result.setErrorCode(sol2.getErrorCode());
            return result;
        }
        result.setValue(sol2.getValue() - sol1.getValue());
        return result;
    }

    /**
     * Sums the grown xMax, -xMax * g^xMin, and the accumulated yMax series, -yMax * (g^xMin - 1) /
     * (g - 1). When yScale is 0, the series is multiplied by one more factor g. A zero xScale or
     * yStep gives a divide-by-zero error.
     */
    public static RealResult computeFutureValue(final Bounds bounds)
    {
        final MutableRealResult result = new MutableRealResult(0.0 / 0.0, ErrorCondition.TI_SUCCESS);
        if (bounds.xScale == 0.0 || bounds.yStep == 0.0) {
            result.setCondition(ErrorCondition.TI_ERROR_DIVIDE_BY_0);
            return result;
        }
        final double a = bounds.yMin / 100.0 / bounds.xScale;
        final double b = -bounds.xMax * Math.pow(a + 1.0, bounds.xMin * bounds.xScale / bounds.yStep);
        final double c = -bounds.yMax * (Math.pow(Math.pow(a + 1.0, bounds.xScale / bounds.yStep), bounds.xMin) - 1.0)
                / (Math.pow(a + 1.0, bounds.xScale / bounds.yStep) - 1.0);
        result.setValue(b + ((bounds.yScale == 0.0) ? (c * Math.pow(a + 1.0, bounds.xScale / bounds.yStep)) : c));
        return result;
    }

    /**
     * The result object only carries the divide-by-zero error; every other path returns the
     * solver's result.
     */
    public static RealResult solveRate(final Bounds bounds)
    {
        final MutableRealResult result = new MutableRealResult(0.0 / 0.0, ErrorCondition.TI_SUCCESS);
        final String solvingVariable = "i";
        final double guess = 0.0;
        final double minX = -1.0E0 * 1.0e307, maxX = 1.0E0 * 1.0e307;
        if (bounds.xScale == 0.0 || bounds.yStep == 0.0) {
            result.setCondition(ErrorCondition.TI_ERROR_DIVIDE_BY_0);
            return result;
        }
        // Picks the operation by which terms are zero, in this order: a zero yMax wins first, then
        // a nonzero xMax with zero xStep, then a nonzero xStep with zero xMax, and otherwise the
        // combined operation. Each is solved for "i" starting from 0 within ±1e307.
        if (bounds.yMax == 0.0) {
            return NumericSolver.findExtremum(FinancialFunctions.lumpSumFutureValueOp,
                    bounds, solvingVariable, guess, minX, maxX);
        } else if (bounds.xMax != 0.0 && bounds.xStep == 0.0) {
            return NumericSolver.findExtremum(FinancialFunctions.annuityPresentValueOp,
                    bounds, solvingVariable, guess, minX, maxX);
        } else if (bounds.xStep != 0.0 && bounds.xMax == 0.0) {
            return NumericSolver.findExtremum(FinancialFunctions.annuityFutureValueOp,
                    bounds, solvingVariable, guess, minX, maxX);
        } else {
            return NumericSolver.findExtremum(FinancialFunctions.annuityWithLumpSumOp,
                    bounds, solvingVariable, guess, minX, maxX);
        }
    }

    /**
     * Closed-form period count. With yMax 0 it is ln(-xStep / xMax) / ln(1 + a) scaled by yStep /
     * xScale; otherwise it adds an xStep term c and an xMax term d, each a logarithm of the
     * yMax-relative value over ln g.
     */
    public static RealResult solvePeriods(final Bounds bounds)
    {
        final MutableRealResult result = new MutableRealResult(0.0 / 0.0, ErrorCondition.TI_SUCCESS);
        if (bounds.xScale == 0.0 || bounds.yStep == 0.0) {
            result.setCondition(ErrorCondition.TI_ERROR_DIVIDE_BY_0);
            return result;
        }
        final double a = bounds.yMin / 100.0 / bounds.xScale;
        double b;
        if (bounds.yMax == 0.0) {
            b = Math.log(-bounds.xStep / bounds.xMax) / Math.log(a + 1.0) * bounds.yStep / bounds.xScale;
        } else {
            double c = 0.0;
            // A zero xStep or zero xMax leaves its term at 0, so only the nonzero one contributes.
            if (bounds.xStep != 0.0) {
                c = -bounds.xStep / bounds.yMax * (Math.pow(a + 1.0, bounds.xScale / bounds.yStep) - 1.0);
                c = Math.log(1.0 + ((bounds.yScale == 0.0) ? (c / Math.pow(a + 1.0, bounds.xScale / bounds.yStep)) : c))
                        / Math.log(Math.pow(a + 1.0, bounds.xScale / bounds.yStep));
            }
            double d = 0.0;
            if (bounds.xMax != 0.0) {
                d = -bounds.xMax / bounds.yMax * (Math.pow(a + 1.0, bounds.xScale / bounds.yStep) - 1.0);
                d = -Math.log(1.0 - ((bounds.yScale == 0.0) ? (d / Math.pow(a + 1.0, bounds.xScale / bounds.yStep)) : d))
                        / Math.log(Math.pow(a + 1.0, bounds.xScale / bounds.yStep));
            }
            b = c + d;
        }
        result.setValue(b);
        return result;
    }

    /**
     * Discounts xStep by g^xMin and adds -yMax * (1 - g^-xMin) / (g - 1), with the extra factor g
     * when yScale is 0.
     */
    public static RealResult computePresentValue(final Bounds bounds)
    {
        final MutableRealResult result = new MutableRealResult(0.0 / 0.0, ErrorCondition.TI_SUCCESS);
        if (bounds.xScale == 0.0 || bounds.yStep == 0.0) {
            result.setValue(Double.NaN);
            result.setCondition(ErrorCondition.TI_ERROR_DIVIDE_BY_0);
        }
        final double a = bounds.yMin / 100.0 / bounds.xScale;
        final double b = -bounds.xStep / Math.pow(a + 1.0, bounds.xMin * bounds.xScale / bounds.yStep);
        final double c = (1.0 - Math.pow(1.0 / Math.pow(a + 1.0, bounds.xScale / bounds.yStep),
                bounds.xMin)) / (Math.pow(a + 1.0, bounds.xScale / bounds.yStep) - 1.0) * -bounds.yMax;
        result.setValue(b + ((bounds.yScale == 0.0) ? (c * Math.pow(a + 1.0, bounds.xScale / bounds.yStep)) : c));
        return result;
    }

    /**
     * Solves for the per-period amount that offsets xStep plus the grown xMax over xMin periods.
     * For example, xMin 12, yMin 12, xScale 12, yStep 12, xMax 1000, xStep 0 and yScale 1 give a =
     * 0.01, b ≈ 1126.825, c ≈ 12.6825 and a result of about -88.85.
     */
    public static RealResult computePayment(final Bounds bounds)
    {
        final MutableRealResult result = new MutableRealResult(0.0 / 0.0, ErrorCondition.TI_SUCCESS);
        if (bounds.xScale == 0.0 || bounds.yStep == 0.0) {
            result.setCondition(ErrorCondition.TI_ERROR_DIVIDE_BY_0);
            return result;
        }
        final double a = bounds.yMin / 100.0 / bounds.xScale;
        final double b = bounds.xStep - (-bounds.xMax * Math.pow(a + 1.0, bounds.xMin * bounds.xScale / bounds.yStep));
        final double c = (Math.pow(Math.pow(a + 1.0, bounds.xScale / bounds.yStep), bounds.xMin) - 1.0) /
                (Math.pow(a + 1.0, bounds.xScale / bounds.yStep) - 1.0);
        // With yScale 0, the divisor gains one factor g, which lowers the amount's magnitude.
        result.setValue(-b / ((bounds.yScale == 0.0) ? (c * Math.pow(a + 1.0, bounds.xScale / bounds.yStep)) : c));
        return result;
    }

    /**
     * The nonzero yStep and xScale let the divide-by-zero checks pass; every other term starts at
     * zero.
     */
    public static Bounds defaultBounds()
    {
        return createBounds(0.0, 0.0, 0.0, 0.0, 0.0, 1.0, 1.0, 1.0);
    }

    /**
     * Arguments arrive as interleaved x/y pairs in exactly this order, so a swapped pair silently
     * changes every formula that reads the record.
     */
    public static Bounds createBounds(final double xMin, final double yMin,
            final double xMax, final double yMax,
            final double xStep, final double yStep,
            final double xScale, final double yScale)
    {
        final Bounds bounds = new Bounds();
        bounds.xMin = xMin;
        bounds.yMin = yMin;
        bounds.xMax = xMax;
        bounds.yMax = yMax;
        bounds.xStep = xStep;
        bounds.yStep = yStep;
        bounds.xScale = xScale;
        bounds.yScale = yScale;
        return bounds;
    }

    /**
     * A library function over evaluated arguments: core is the calling engine, state an optional
     * object that may receive extra output.
     */
    public interface UnaryFunctionHandler
    {
        MCObject apply(Object core, ArrayList<MCObject> args, MCObject.ModeSettings settings, Object state);
    }

    public interface ComplexOperation
    {
        /**
         * Maps a complex number to a result that carries its own error condition.
         */
        ComplexResult apply(Complex number);
    }

    public interface RealOperation
    {
        /**
         * Two-argument real operation; the wrapped methods in this class read y as their second
         * parameter.
         */
        RealResult apply(double x, double y);
    }
}
