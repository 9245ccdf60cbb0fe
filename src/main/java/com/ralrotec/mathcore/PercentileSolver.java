package com.ralrotec.mathcore;

import com.ralrotec.cfoundation.CUtility.ErrorCondition;
import com.ralrotec.mcfoundation.MCObject;
import com.ralrotec.mcfoundation.MCObject.MCList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Percentile of a data list weighted by a frequency list.
 */
public abstract class PercentileSolver {

    /**
     * The p-th percentile (p from 0 to 100) by nearest rank: the smallest data value whose
     * cumulative frequency reaches p/100 of the total. Example: {1, 2, 3, 4} with frequencies
     * {1, 1, 1, 1} and p = 50 gives 2, p = 75 gives 3. Lists of different or zero length are
     * DIM_MISMATCH, a p outside 0..100 or a negative frequency is DOMAIN, a non-real item is
     * DATA_TYPE and a zero total frequency is STAT.
     */
    public static MCObject percentile(MCList data, MCList freq, MCObject p) {
        if (data == null || freq == null || p == null) {
            return MCObject.fromError(ErrorCondition.TI_ERROR_DATA_TYPE);
        }
        int size = data.getItems().size();
        if (size <= 0 || size != freq.getItems().size()) {
            return MCObject.fromError(ErrorCondition.TI_ERROR_DIM_MISMATCH);
        }
        if (!p.isRealValue()) {
            return MCObject.fromError(ErrorCondition.TI_ERROR_DATA_TYPE);
        }
        double percent = p.Number.getRealPart();
        if (percent < 0.0d || percent > 100.0d) {
            return MCObject.fromError(ErrorCondition.TI_ERROR_DOMAIN);
        }
        final double[] values = new double[size];
        double[] weights = new double[size];
        double total = 0.0d;
        ArrayList<Integer> order = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            MCObject value = data.getItems().get(i);
            MCObject weight = freq.getItems().get(i);
            if (!value.isRealValue() || !weight.isRealValue()) {
                return MCObject.fromError(ErrorCondition.TI_ERROR_DATA_TYPE);
            }
            values[i] = value.Number.getRealPart();
            weights[i] = weight.Number.getRealPart();
            if (weights[i] < 0.0d) {
                return MCObject.fromError(ErrorCondition.TI_ERROR_DOMAIN);
            }
            total += weights[i];
            order.add(i);
        }
        if (total <= 0.0d) {
            return MCObject.fromError(ErrorCondition.TI_ERROR_STAT);
        }
        Collections.sort(order, new Comparator<Integer>() {
            @Override
            public int compare(Integer a, Integer b) {
                return Double.compare(values[a], values[b]);
            }
        });
        double target = percent / 100.0d * total;
        double cumulative = 0.0d;
        double found = values[order.get(size - 1)];
        for (int index : order) {
            if (weights[index] <= 0.0d) {
                continue;
            }
            cumulative += weights[index];
            if (cumulative >= target) {
                found = values[index];
                break;
            }
        }
        return MCObject.ofReal(found);
    }
}
