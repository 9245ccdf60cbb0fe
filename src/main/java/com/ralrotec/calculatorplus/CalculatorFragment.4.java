package com.ralrotec.calculatorplus;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import app.core.AdManager;
import app.core.ViewGeometry;
import com.ralrotec.calculationcore.CalculationCoreBase;
import com.ralrotec.calculationcore.DataSavingCore;
import com.ralrotec.cfoundation.VersionControl;
import com.ralrotec.gmstrings.GMathStringFoundation$GMathDrawingType;
import com.ralrotec.gmstrings.MathExpression;
import com.ralrotec.graphingview.GraphingView;
import com.ralrotec.graphingview.MainTableView;
import com.ralrotec.gridview.MathEditorView;
import com.ralrotec.listview.MathTableView;
import com.ralrotec.mathcore.MCGeoFunction;
import com.ralrotec.mathview.GMathView;
import com.ralrotec.mathview.MathEditor;
import com.ralrotec.uicomponent.ColorPalette;
import com.ralrotec.uicomponent.ConfigView;
import com.ralrotec.uicomponent.GeoSolverView;
import com.ralrotec.uicomponent.TableEditorView;
import com.ralrotec.uicomponent.YVarConfigView;
import com.ralrotec.uicomponent.documentview.DocumentPage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class CalculatorFragment extends InfinityCalculatorFragment
        implements
        MathEditor.Listener,
        MathEditorView.MathEditorDelegate,
        MathTableView.MathTableDelegate,
        ConfigView.ConfigViewListener,
        DocumentPage.PageClickListener,
        YVarConfigView.PropertiesListener,
        CalculationCoreBase.CalculationObserver
{
    boolean needsAdCheck = false;

    public void showUpgradeDialog(String strFunction, String messageOfFunction, boolean watchVideo)
    {
        String warning;
        String title;
        boolean useLight = true;
        AlertDialog alert = null;


        title = localize(strFunction);
        warning = localize(messageOfFunction);
        if (title.equals(strFunction)) {
            title = null;
            warning = localize("UPGRADE To PRO Version") + "\n" + warning;
        }

        if (R() == null) {
            return;
        }

        try {
            useLight = (skinIndex % 2) == 0;
            if (useLight) {
                alert = new AlertDialog.Builder(R(), android.R.style.Theme_Material_Light_Dialog_Alert).create();
            } else {
                alert = new AlertDialog.Builder(R(), android.R.style.Theme_Material_Dialog_Alert).create();
            }
        } catch (Exception e) {
        }
        if (alert == null) {
            alert = new AlertDialog.Builder(R()).create();
        }


        if (title != null) {
            alert.setTitle(title);
        }
        alert.setMessage(warning);
        alert.setButton(AlertDialog.BUTTON_POSITIVE, localize("Upgrade"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (menuCallbacks != null && calcCore.displayDigits == 1) {
                    menuCallbacks.onClosed(null);
                }
                try {
                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(VersionControl.playStoreUrl));
                    intent.setPackage("com.android.vending");
                    K().startActivity(intent);
                } catch (Exception e) {
                    try {
                        Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(VersionControl.playStoreUrl));
                        R().startActivity(myIntent);
                    } catch (Exception ex) {
                    }
                }
            }
        });
        alert.setButton(AlertDialog.BUTTON_NEGATIVE, localize("Cancel"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (menuCallbacks != null && calcCore.displayDigits == 1) {
                    menuCallbacks.onClosed(null);
                }
            }
        });

        if (watchVideo) {
            alert.setButton(AlertDialog.BUTTON_NEUTRAL, localize("Watch Video"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (menuCallbacks != null && calcCore.displayDigits == 1) {
                        menuCallbacks.onClosed(null);
                    }
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            AdManager.showInterstitial(K(), null);
                        }
                    }, 350);

                }
            });
        }


        alert.show();

    }


    @Override
    public void U0() {
        super.U0();

        if (this.needsAdCheck) {
            if (menuCallbacks != null && calcCore.displayDigits == 1) {
                menuCallbacks.onClosed(null);
            }
        }
        this.needsAdCheck = false;
        lastRunTime = System.currentTimeMillis();
    }

    public void saveGeoSolver(Object obj) {

        resetSolver(obj);

        Object state = geoSolverView.state;
        if (state == null) {
            return;
        }

        try {
            calcCore.graphing.addShape((MCGeoFunction.Shape) state, "GeoShape");
        } catch (Exception ee) {

        }

        showGraph(geoSolverView, obj, "GeoGraph");

    }

    public void showMessageSafely(String title, String message) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showMessageDialog(title, message);
        } else {
            new android.os.Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    showMessageDialog(title, message);
                }
            });
        }


    }

    public void clearSolverTable(Object obj) {

        int rows = 0;
        MathTableView table;
        MathTableView.MathCellRecord rec;

        table = geoSolverView.table;
        rows = table.getRecordCount();
        for (int i = 0; i < rows; i++) {
            rec = geoSolverView.table.getRecord(i);
            if (rec.AssociationView instanceof MathTableView.MathTableCellView) {
                MathTableView.MathTableCellView tv = (MathTableView.MathTableCellView) rec.AssociationView;
                GMathView gv = (GMathView) tv.findViewById(com.ralrotec.calculatorfree.R.id.MathView);
                if (gv != null) {
                    gv.setText("");
                } else {
                    rec.MathString.setText("");
                }

            } else {
                rec.MathString.setText("");
            }

            rec.Result = null;
        }

        GeoSolverView solver = this.geoSolverView;
        solver.state = null;
        solver.table.getSelectedRows().clear();
        geoSolverView.table.refreshAdapter();


    }

    public void showMessageDialog(String titleOfFunction, String messageOfFunction) {
        AlertDialog alert;
        String title;
        String warning;

        title = titleOfFunction;
        String underline = messageOfFunction;
        String derived = localize(underline);
        if (derived == null || underline.length() >= 22 || derived.equals(underline)) {
            if (derived != null) {
                underline = derived;
            }
        } else {
            underline = String.format("%s\n%s", underline, derived);
        }

        warning = underline;

        if (R() == null) {
            return;
        }

        boolean light;
        try {
            light = (skinIndex % 2) == 0;
            if (light) {
                alert = new AlertDialog.Builder(R(), android.R.style.Theme_Material_Light_Dialog_Alert).create();
            } else {
                alert = new AlertDialog.Builder(R(), android.R.style.Theme_Material_Dialog_Alert).create();
            }
        } catch (Exception e) {
            alert = new AlertDialog.Builder(R()).create();
        }

        alert.setTitle(localize(title));
        alert.setMessage(warning);

        alert.setButton(AlertDialog.BUTTON_NEGATIVE, "OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (menuCallbacks != null && calcCore.displayDigits == 1) {
                    menuCallbacks.onClosed(null);

                }
            }
        });

        alert.show();

    }

    public void resetSolver(Object obj) {

        if (geoSolverView == null) {
            return;
        }


        allowVerticalMove(geoSolverView, null);
        createGeometry(geoSolverView);

    }

    public void showGeoSolver(Object obj) {
        String function = "";

        if (obj != null && obj instanceof String) {
            function = (String) obj;
        }

        if (function.length() <= 0) {
            return;
        }
        if (defaultMap == null) {
            defaultMap = new HashMap();
        }

        try {
            geoSolverView = (GeoSolverView) defaultMap.get(function);
        } catch (Exception e) {
            return;
        }


        List<String> selectedItems = null;

        if (geoSolverView == null) {

            try {
                geoSolverView = (GeoSolverView) createTableEditor(com.ralrotec.calculatorfree.R.layout.geo_solver_view);


                if (geoSolverView == null) {
                    return;
                }

                defaultMap.put(function, geoSolverView);
                geoSolverView.title.setText(localize(function));
                applyTableEditorTheme(geoSolverView);

                geoSolverView.graphButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        saveGeoSolver(view);
                    }
                });
                geoSolverView.solveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        resetSolver(view);
                    }
                });
                geoSolverView.resetButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        clearSolverTable(view);
                    }
                });
                geoSolverView.table.clearAll();

                geoSolverView.table.resetState();


                if (function.contains("Triangle Solver")){
                    geoSolverView.geoType = MCGeoFunction.MCGeoType.MCGeoType_Triangle.getValue();
                    addGeoPropertyRecord("Angle A", "", geoSolverView.table, GMathStringFoundation$GMathDrawingType.GMathDrawing_Classic, true);
                    addGeoPropertyRecord("Angle B", "", geoSolverView.table, GMathStringFoundation$GMathDrawingType.GMathDrawing_Classic, true);
                    addGeoPropertyRecord("Angle C", "", geoSolverView.table, GMathStringFoundation$GMathDrawingType.GMathDrawing_Classic, true);
                    addGeoPropertyRecord("Side a", "", geoSolverView.table, GMathStringFoundation$GMathDrawingType.GMathDrawing_Classic, true);
                    addGeoPropertyRecord("Side b", "", geoSolverView.table, GMathStringFoundation$GMathDrawingType.GMathDrawing_Classic, true);
                    addGeoPropertyRecord("Side c", "", geoSolverView.table, GMathStringFoundation$GMathDrawingType.GMathDrawing_Classic, true);
                    addGeoPropertyRecord("Height ha", "", geoSolverView.table, GMathStringFoundation$GMathDrawingType.GMathDrawing_Classic, true);
                    addGeoPropertyRecord("Height hb", "", geoSolverView.table, GMathStringFoundation$GMathDrawingType.GMathDrawing_Classic, true);
                    addGeoPropertyRecord("Height hc", "", geoSolverView.table, GMathStringFoundation$GMathDrawingType.GMathDrawing_Classic, true);
                    addGeoPropertyRecord("Perimeter P", "", geoSolverView.table, GMathStringFoundation$GMathDrawingType.GMathDrawing_Classic, true);
                    addGeoPropertyRecord("Area S", "", geoSolverView.table, GMathStringFoundation$GMathDrawingType.GMathDrawing_Classic, true);
                    addGeoPropertyRecord("Median ma", "", geoSolverView.table, GMathStringFoundation$GMathDrawingType.GMathDrawing_Classic, true);
                    addGeoPropertyRecord("Median mb", "", geoSolverView.table, GMathStringFoundation$GMathDrawingType.GMathDrawing_Classic, true);
                    addGeoPropertyRecord("Median mc", "", geoSolverView.table, GMathStringFoundation$GMathDrawingType.GMathDrawing_Classic, true);
                    addGeoPropertyRecord("Bisector bA", "", geoSolverView.table, GMathStringFoundation$GMathDrawingType.GMathDrawing_Classic, true);
                    addGeoPropertyRecord("Bisector bB", "", geoSolverView.table, GMathStringFoundation$GMathDrawingType.GMathDrawing_Classic, true);
                    addGeoPropertyRecord("Bisector bC", "", geoSolverView.table, GMathStringFoundation$GMathDrawingType.GMathDrawing_Classic, true);
                    addGeoPropertyRecord("Incircle r", "", geoSolverView.table, GMathStringFoundation$GMathDrawingType.GMathDrawing_Classic, true);
                    addGeoPropertyRecord("Circumcircle R", "", geoSolverView.table, GMathStringFoundation$GMathDrawingType.GMathDrawing_Classic, true);
                    addGeoPropertyRecord("Obtuse A?", "", geoSolverView.table, GMathStringFoundation$GMathDrawingType.GMathDrawing_Classic, true);
                    addGeoPropertyRecord("Obtuse B?", "", geoSolverView.table, GMathStringFoundation$GMathDrawingType.GMathDrawing_Classic, true);
                    addGeoPropertyRecord("Obtuse C?", "", geoSolverView.table, GMathStringFoundation$GMathDrawingType.GMathDrawing_Classic, true);


                }
                if (function.contains("Rectangle Solver")){
                    geoSolverView.geoType = MCGeoFunction.MCGeoType.MCGeoType_Rectangle.getValue();
                    selectedItems = Arrays.asList("Side a", "Side b", "Diagonal D", "Perimeter P", "Area S", "Circumcircle R");


                }if (function.contains("Square Solver")){
                    geoSolverView.geoType = MCGeoFunction.MCGeoType.MCGeoType_Square.getValue();
                    selectedItems = Arrays.asList("Side a", "Diagonal D", "Perimeter P", "Area S", "Incircle r", "Circumcircle R");


                }
                if (function.contains("Parallelogram Solver")){
                    geoSolverView.geoType = MCGeoFunction.MCGeoType.MCGeoType_Parallelogram.getValue();
                    selectedItems = Arrays.asList("Side a", "Side b", "Angle A", "Angle B", "Diagonal D1", "Diagonal D2","Height ha", "Height hb", "Perimeter P", "Area S");

                }
                if (function.contains("Trapezoid Solver")){
                    geoSolverView.geoType = MCGeoFunction.MCGeoType.MCGeoType_Trapezoid.getValue();
                    selectedItems = Arrays.asList("Side a", "Side b", "Height h", "Area S");
                }
                if (function.contains("Circle Solver")){
                    geoSolverView.geoType = MCGeoFunction.MCGeoType.MCGeoType_Circle.getValue();
                    selectedItems = Arrays.asList("Radius R", "Perimeter P", "Area S");

                }
                if (function.contains("Ellipse Solver")){
                    geoSolverView.geoType = MCGeoFunction.MCGeoType.MCGeoType_Ellipse.getValue();
                    selectedItems = Arrays.asList("Radius a", "Radius b", "Foci c", "Perimeter P", "Area S");

                }
                if (function.contains("Sector Circle Solver")){
                    geoSolverView.geoType = MCGeoFunction.MCGeoType.MCGeoType_SectorCircle.getValue();
                    selectedItems = Arrays.asList("Radius R", "Angle θ", "Arc Length", "Chord Length", "Segment", "Perimeter P", "Area S");

                }
                if (function.contains("Sector Ellipse Solver")){
                    geoSolverView.geoType = MCGeoFunction.MCGeoType.MCGeoType_SectorEllipse.getValue();
                    selectedItems = Arrays.asList("Radius a", "Radius b", "Foci c", "Angle θ₀", "Angle θ₁", "Area S");

                }
                if (function.contains("Ring Solver")){
                    geoSolverView.geoType = MCGeoFunction.MCGeoType.MCGeoType_Ring.getValue();
                    selectedItems = Arrays.asList("Big Radius R", "Small Radius r", "Perimeter P", "Area S");

                }
                if (selectedItems != null) {
                    List<String> newSelected = new ArrayList<>(selectedItems);
                    for (String item : newSelected) {
                        addGeoPropertyRecord(item, "", geoSolverView.table, GMathStringFoundation$GMathDrawingType.GMathDrawing_Classic, true);
                    }

                }

                MathTableView.MathCellRecord irec = geoSolverView.table.getRecord(0);
                if (irec.ID instanceof HashMap){
                    HashMap hmap = new HashMap((HashMap) irec.ID);
                    hmap.put("GeoSolver", "GeoSolver");
                    irec.ID = hmap;
                }
            } catch (Exception ee) {
                return;
            }



        }

        if (geoSolverView != null) {

            ViewGeometry.removeFromParent(geoSolverView);
            this.calculatorView.contentLayout.addView(geoSolverView);
            this.calculatorView.activePanel = geoSolverView;
        }

        this.calculatorView.activePanel = this.geoSolverView;

        geoSolverView.table.refreshAdapter();
        Handler hand = new Handler() ;
        Runnable runny = new Runnable() {
            @Override
            public void run() {
                selectOriginCell(geoSolverView.table);
            }
        };
        hand.postDelayed(runny, 50);

        if (geoSolverView != null) {
            setCurrentEditor(geoSolverView);
            updatePanelState(geoSolverView);
        }

    }

    public HashMap loadGraphProperties() {

        HashMap hmap = this.hiddenMap;
        if (hmap != null) {
            return hmap;
        }

        Object stored = DataSavingCore.loadObject(R(), "GraphEQNProperties");
        if (stored != null && stored instanceof HashMap) {
            this.hiddenMap = (HashMap) stored;

        } else {
            hmap = new HashMap();
            this.hiddenMap = hmap;
        }

        return this.hiddenMap;


    }

    public void showGraphView() {

        refreshEditors();
        if (this.graphingViewB == null || mainTableView == null) {
            LayoutInflater inflater = LayoutInflater.from(R());
            this.graphingViewB = (GraphingView) inflater.inflate(com.ralrotec.calculatorfree.R.layout.main_graph_view, null);
            this.graphRendererB = this.graphingViewB.getRenderingView();
            this.graphRendererB.errorListener = new GraphingView.ErrorListener() {
                @Override
                public void onError(Object cell, Object obj) {
                    showErrorFor(cell, obj);
                }
            };
            this.graphRendererB.setCore(calcCore);
            this.graphRendererB.setCoreTable(true);


        }

        refreshGraphView(this.graphingViewB, true);

        this.calculatorView.mainTable = (MainTableView) this.graphRendererB.table;
        mainTableView = this.calculatorView.mainTable;
        ViewGeometry.removeFromParent(mainTableView);
        this.calculatorView.contentLayout.addView(mainTableView);
        this.graphRendererB.reloadData();
        if (mainTableView != null) {
            setCurrentEditor(mainTableView);
            updatePanelState(mainTableView);
        }

    }



    @Override
    public void Y0() {
        releaseEditors();
        super.Y0();
    }

    public void hideProgressBar(){
        if (delayHandler != null) {
            if (delayedRunnable != null) {
                delayHandler.removeCallbacks(delayedRunnable);
            }
        }

        if (this.mainDisplay.progressBar == null) {
            return;
        }

        this.mainDisplay.progressBar.setVisibility(View.INVISIBLE);


    }


    public void showEquationSolver(){
        if (tableEditorA == null) {
            tableEditorA = createTableEditor(com.ralrotec.calculatorfree.R.layout.table_editor_view);
            tableEditorA.title.setText(localize("Equation Solver"));
            tableEditorA.leftRightUpdate = true;
            applyTableEditorTheme(tableEditorA);
            HashMap hmap = new HashMap();
            hmap.put("EQN", "EQN");
            MathTableView.MathCellRecord irec = MathTableView.MathCellRecord.create(hmap, "EQN: 0=", new MathExpression(""),
                    null, GMathStringFoundation$GMathDrawingType.GMathDrawing_MathPrint, null, true);
            applyThemeColors(irec);
            irec.HeaderTapWidth = 0;
            if (skinIndex == 0) {
                irec.HeaderColor = ColorPalette.charcoal;
            } else {
                irec.HeaderColor = Color.WHITE;
            }
            tableEditorA.table.addRecord(irec, false);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    selectOriginCell(tableEditorA.table);


                }
            }, 50);


        }

        if (tableEditorA != null) {
            ViewGeometry.removeFromParent(tableEditorA);
            this.calculatorView.contentLayout.addView(tableEditorA);
            this.calculatorView.activePanel = tableEditorA;
            this.tableEditorA.table.setClearOnNextInput('\u0002');
            tableEditorA.table.refreshAdapter();
        }

        if (this.tableEditorA != null) {
            setCurrentEditor(this.tableEditorA);
            updatePanelState(this.tableEditorA);
        }

    }


    public void dismissTopPanel(Object obj) {
        alphaPad.collapse();
        Handler handler = new Handler();
        Runnable runny = new Runnable() {
            @Override
            public void run() {
                calculatorView.topPanel.setVisibility(View.GONE);


            }
        };

        handler.postDelayed(runny, 200);





    }

    public void showPeriodicTable(Object obj) {
        if (this.overlayView == null) {
            LayoutInflater inflater = LayoutInflater.from(R());
            this.overlayView = inflater.inflate(com.ralrotec.calculatorfree.R.layout.periodic_table, null);
            View ButClose = overlayView.findViewById(com.ralrotec.calculatorfree.R.id.ButClose);
            if(ButClose != null){
                ButClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ViewGeometry.removeFromParent(overlayView);

                    }
                });

            }

        }

        if (skinIndex == 1) {
            this.overlayView.setBackgroundColor(CalculatorBaseFragment.grayColor(0.165, 1.0));
        }

        if (overlayView.getParent() == this.calculatorView) {
            this.overlayView.setVisibility(View.VISIBLE);

            try {
                this.calculatorView.bringChildToFront(this.overlayView);
            }
            catch(Exception ex){

            }



        } else {
            ViewGeometry.removeFromParent(this.overlayView);
            addCalcView(this.overlayView);
        }



    }




}
