/*
 * Matrix editor for equation coefficients, built on MathEditorView with row and column selection
 * disabled and math-print drawing. applyCalculationResult reports a data-type error for a missing
 * or non-real value and otherwise hands the result to the superclass. For deferred updates it then
 * calls callback.onResult once the edited cell is the matrix's bottom-right one.
 */
package com.ralrotec.uicomponent.eqnviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ralrotec.calculationcore.CObject;
import com.ralrotec.calculatorfree.R;
import com.ralrotec.cfoundation.CUtility;
import com.ralrotec.gmstrings.GMathStringFoundation;
import com.ralrotec.gridview.MathEditorView;
import com.ralrotec.gridview.MathGridView;
import com.ralrotec.mcfoundation.MCObject;

public class EQNView extends MathEditorView {

    public interface ResultListener {
        public void onResult(Object sender);
    }

    public ResultListener callback;

    public TextView typeLabel;

    public EQNView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    public void refreshHeaders() {
        super.refreshHeaders();
    }

    @Override
    public void initViews() {
        super.initViews();
    }

    @Override
    public void selectRow(Object sender) {
        //Don't handle row selection
    }

    @Override
    public void selectColumn(Object sender) {
        //Don't as well..
    }


    @Override
    public void applyCalculationResult(CObject.ErrorValue errorValue, boolean updateDeferred) {
        // A null or non-real value stops here: the error code goes to notifyListener and the
        // superclass never receives the result.
        if (errorValue != null) {
            if (errorValue.getValue()==null || !errorValue.getValue().isRealValue()) {
                notifyListener(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.getCode());
                return;
            }
        }

        // Read before the superclass call, so the check below uses the position held when the
        // result arrived.
        MathGridView.GridPosition selectedPosition = gridView.getSelectedPosition();

        super.applyCalculationResult(errorValue, updateDeferred);
        // The callback fires only for deferred updates, and only when a listener and a selected
        // position both exist.
        if (updateDeferred && callback != null && gridView != null && selectedPosition != null) {
            // Must be real valued matrix..
            if (errorValue != null) {
                if (!errorValue.getValue().isReal() || !(getDisplayObject2() instanceof MCObject.MCMatrix)) return;
            }
            MCObject.MCMatrix thisMatrix = (MCObject.MCMatrix) getDisplayObject2();

            // Notify once the last cell of the matrix has been entered
            if (selectedPosition.getRow()==thisMatrix.getRows()-1 && selectedPosition.getColumn()==thisMatrix.getColumns()-1)
                callback.onResult(this);
        }

    }

    @Override
    public void updateCellSizes() {
        super.updateCellSizes();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        typeLabel = findViewById(R.id.LbEQNType);
        mathView.setDisplayMode(GMathStringFoundation.GMathDrawingType.GMathDrawing_MathPrint);

    }
    public void resetState () {
        // Clears the superclass's layoutDone flag.
        layoutDone = false;

    }

    public void refreshDisplay () {
        this.useStandardLayout();
    }

}
