/*
 * Drives a two-field unit converter screen and a list of constants. Each edit of either field
 * strips its leading number, searches UnitDatabase for the rest, pairs the two match lists through
 * ConversionEngine.buildConversions and renders the row at selectedIndex with the left field's
 * number. The arrow views step through those rows, insertText sends the shown row as an expression
 * to insertListener, and the constant button swaps in a list loaded from the database. Text
 * arrives only through handleKey. The database and engine are static, built by the first view and
 * then shared.
 */
package app.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.calculator.converter.ConstAdapter;
import app.calculator.converter.ResDrawable;
import app.calculator.converter.ResId;
import app.calculator.converter.ResLayout;
import app.cache.ConversionEngine;
import app.cache.UnitDatabase;
import app.cache.UnitLoader;
import app.model.ConstantItem;
import app.model.ConversionRow;
import app.model.ListItem;
import app.model.UnitItem;
import app.model.ViewModeHolder;

import lib.keypad.core.pads.PadActions;

import java.util.ArrayList;
import java.util.Locale;

public class ConverterFragment extends Fragment implements View.OnClickListener {
    /**
     * toggleConstList calls this with the fragment and the list's new visibility; the returned int
     * is ignored.
     */
    public interface ToggleListener { int onToggle(Object sender, boolean isVisible); }

    /**
     * Position in conversions of the row on screen. It is set back to 0 whenever either field
     * changes and moves by one per arrow click.
     */
    private int selectedIndex=0;

    private ImageView converterImage;

    /**
     * Static, so every instance of the fragment shares the one database helper and engine created
     * by the first onCreateView.
     */
    public static UnitDatabase unitDB;
    public static ConversionEngine conversionEngine;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View v = inflater.inflate(ResLayout.fragment_converter,container,false);

        if (unitDB==null) { unitDB=new UnitDatabase(this.getActivity()); }
        if (conversionEngine==null) { conversionEngine=new ConversionEngine(this.getActivity()); }

        constListView=v.findViewById(ResId.lvShowConst);

        inputLeft=v.findViewById(ResId.etInput1);
        inputRight=v.findViewById(ResId.etInput2);

        inputLeft.setTextColor(Color.WHITE);
        inputRight.setTextColor(Color.WHITE);

        inputLeft.setHintTextColor(Color.GRAY);
        inputRight.setHintTextColor(Color.GRAY);

        // With no key listener the fields ignore keyboard input, so their text changes only
        // through setText and append in handleKey.
        inputLeft.setKeyListener(null);
        inputRight.setKeyListener(null);

        activeInput=inputLeft;
        inputLeft.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                activeInput=inputLeft;
                updateSelectionIndicator();
                // Returning false lets the EditText still process the touch after the active field
                // has been switched.
                return false;
            }
        });
        inputRight.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                activeInput=inputRight;
                updateSelectionIndicator();
                return false;
            }
        });

        converterImage=v.findViewById(ResId.imCoverter);

        nextLeft=v.findViewById(ResId.imNextLeft);
        nextRight=v.findViewById(ResId.imNextRight);

        insertText=v.findViewById(ResId.tvInsertText);

        insertText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                insertResult();
            }
        });

        nextLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The arrows and the constant button all go to the fragment's onClick, which tells
                // them apart by view id.
                ConverterFragment.this.onClick(view);
            }
        });

        nextRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ConverterFragment.this.onClick(view);
            }
        });

        containerView=v.findViewById(ResId.contrain);

        unitLeft=v.findViewById(ResId.tvUnitLeft);
        unitRight=v.findViewById(ResId.tvUnitRight);

        unitFullNameLeft=v.findViewById(ResId.tvUnitFullNameLeft);
        unitFullNameRight=v.findViewById(ResId.tvUnitFullNameRight);

        byText=v.findViewById(ResId.tvBy);

        constButton=v.findViewById(ResId.tvConst);

        screenConverterImage=v.findViewById(ResId.imToScreenConverter);

        selLeftView=v.findViewById(ResId.ViewSelLeft);
        selRightView=v.findViewById(ResId.ViewSelRight);

        // Runs after the indicator views are found, so the left indicator shows from the start.
        updateSelectionIndicator();

        // The lists exist before the text watchers are added, since the watchers clear and rebuild
        // conversions.
        conversions=new ArrayList<ConversionRow>();
        rightMatches=new ArrayList<UnitItem>();
        leftMatches=new ArrayList<UnitItem>();
        constants=new ArrayList<ConstantItem>();
        constList=new ArrayList<ListItem>();

        constListView.setDivider(null);
        constListView.setDividerHeight(0);

        UnitLoader unitLoader=new UnitLoader(getActivity());
        unitLoader.database=unitDB;
        unitLoader.load(getActivity());
        inputLeft.addTextChangedListener(new TextWatcher() {

                                             @Override
                                             public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                                                 // For each edit the three callbacks run in order:
                                                 // the index is reset, the old conversions are
                                                 // dropped, and then updateConversions searches both
                                                 // fields again.
                                                 selectedIndex=0;
                                             }

                                             @Override
                                             public void onTextChanged(CharSequence s, int start, int before, int count) {
                                                 conversions.clear();
                                             }

                                             @Override
                                             public void afterTextChanged(Editable s) {
                                                 updateConversions();
                                             }
                                         });

        inputRight.addTextChangedListener(new TextWatcher() {

                                              @Override
                                              public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                                                  selectedIndex=0;
                                              }

                                              @Override
                                              public void onTextChanged(CharSequence s, int start, int before, int count) {
                                                  conversions.clear();
                                              }

                                              @Override
                                              public void afterTextChanged(Editable s) {
                                                  updateConversions();
                                              }
                                          });
        constButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConverterFragment.this.onClick(v);
            }
        });

        // mode is a public field that defaults to 0, so the light theme is applied unless the host
        // sets another value before the view is created.
        if(this.mode==0){
            applyTheme();
        }
        return v;
    }

    /** Listeners notified when a result is inserted and when the constant list is toggled */
    public PadActions.SelectListener insertListener;
    public ToggleListener toggleListener;

    // ===== Views =====
    private EditText inputLeft, inputRight;
    TextView nextLeft;
    TextView nextRight;
    private TextView unitLeft, unitRight;
    private TextView unitFullNameLeft, unitFullNameRight;
    private TextView byText;
    private TextView constButton;
    public TextView insertText;
    private ImageView screenConverterImage;

    // selection indicators under the inputs
    private View selLeftView, selRightView;

    // which EditText currently active (default: inputLeft)
    public EditText activeInput;

    // ===== Data =====
    private ArrayList<UnitItem> leftMatches, rightMatches;
    private ArrayList<ConversionRow> conversions;
    private ArrayList<ConstantItem> constants;
    private ArrayList<ListItem> constList;



    public int mode;
    public ListView constListView;


    View containerView;
    private ViewModeHolder viewMode=new ViewModeHolder();



    /** Applies a key press to the active input */
    public int handleKey(String key) {
        // Return, Tab, Next→ and Enter move to the other field, ⌫ removes the last character, and
        // any other key text is appended. Each change fires the field's text watcher, so every key
        // press rebuilds the conversions.
        if (key.equals("\n") || key.equals("Tab") || key.equals("Next→") || key.equals("Enter")) {
            switchInput();
        } else if (key.equals("⌫")) {
            String txt = activeInput.getText().toString();
            // An empty field is left alone, which keeps substring from getting a negative end.
            if (txt.length() > 0)
                activeInput.setText(txt.substring(0, txt.length() - 1));
        } else {
            activeInput.append(key);
        }
        return 0;
    }

    /**
     * Applies the light palette. Where a view is set twice, the later call wins: the fields end
     * with black text and the container with the 249,249,249 grey background.
     */
    void applyTheme(){
        screenConverterImage.setImageResource(ResDrawable.arrow_black);
        // Writes the static mode in ViewModeHolder, which every holder instance sees.
        viewMode.setMode(0);
        inputLeft.setTextColor(Color.WHITE);
        inputRight.setTextColor(Color.WHITE);
        containerView.setBackgroundColor(Color.WHITE);
        unitFullNameRight.setTextColor(Color.argb(255,80,80,80));
        unitFullNameLeft.setTextColor(Color.argb(255,80,80,80));
        inputLeft.setTextColor(Color.BLACK);
        inputRight.setTextColor(Color.BLACK);
        constButton.setTextColor(Color.argb(255,80,80,80));
        insertText.setTextColor(Color.argb(255,80,80,80));
        selLeftView.setBackgroundColor(Color.argb(128,20,20,20));
        selRightView.setBackgroundColor(Color.argb(128,20,20,20));
        containerView.setBackgroundColor(Color.argb(255,249,249,249));
        unitLeft.setTextColor(Color.argb(255,0,184,247));
        unitRight.setTextColor(Color.argb(255,0,184,247));
        constListView.setBackgroundColor(Color.argb(255,249,249,249));
    }

    /**
     * With no rows, every label reads None. Otherwise the left label shows the left field's number
     * and the row's unit, and the right label shows the engine's result and the target unit, with
     * underscores shown as spaces. Example: left text "5 km" gives num1 = 5 and the label "5 km".
     * An index outside the list makes get throw, and onClick catches that to pull selectedIndex
     * back.
     */
    void showConversion(int index){
        if (conversions.isEmpty()){
            unitLeft.setText("None");
            unitFullNameLeft.setText("None");
            unitRight.setText("None");
            unitFullNameRight.setText("None");
        } else{
            // parseNumber yields 1 when the field has no leading number, so a bare unit shows the
            // conversion of one unit.
            double num1 = parseNumber(inputLeft.getText().toString());
            unitLeft.setText(formatValue(num1) + " " + conversions.get(index).getUnitName().replace("_"," "));
            unitFullNameLeft.setText(conversions.get(index).getUnitFullName().replace("_"," "));
            double num2 = conversionEngine.convert(conversions.get(index), num1);
            unitRight.setText(formatValue(num2) + " " + conversions.get(index).getTargetUnitName().replace("_"," "));
            unitFullNameRight.setText(conversions.get(index).getTargetUnitFullName().replace("_"," "));
        }
    }

    /**
     * Uses eight significant digits. formatNumber strips trailing zeros, so 2.5 shows as 2.5
     * rather than 2.5000000.
     */
    String formatValue(double num){
        return ConverterFragment.formatNumber(num,8);
    }

    /**
     * Both fields are searched on every call. A field that is empty after trimming skips its
     * search and keeps its previous match list, so clearing it does not drop its old matches.
     * Example: left "12kg" becomes "kg" after normalizeInput and is searched as that substring.
     */
    public void updateConversions() {
        selectedIndex=0;
        try {
            String leftInput = inputLeft.getText().toString().trim();
            if (!leftInput.isEmpty()&&leftInput.length()>0) {
                leftInput = normalizeInput(leftInput,true);
                leftMatches = unitDB.searchUnits(leftInput);
            }

            String rightInput = inputRight.getText().toString().trim();
            if (!rightInput.isEmpty()&&rightInput.length()>0) {
                rightInput = normalizeInput(rightInput,true);
                rightMatches = unitDB.searchUnits(rightInput);
            }

            conversions = conversionEngine.buildConversions(leftMatches, rightMatches);
            showConversion(selectedIndex);
        } catch (Exception ex) {
            // An exception from the search, the pairing or the display is only logged, and the
            // labels keep whatever they last showed.
            android.util.Log.e("Exception : ",ex.getMessage());
        }
    }

    /**
     * Separate digits from following letters and, if segment is true,
     * strip a leading number so only the unit part remains.
     *
     * @param input Input string, ex: "  123Kb  450Mb  "
     * @param segment true to strip the leading number
     * @return "Kb  450 Mb"
     */
    public static String normalizeInput(String input,boolean segment) {

        // A space goes between each digit and a letter right after it, so "12kg" becomes "12 kg"
        // and findNumberEnd can find where the number ends.
        input = spaceNumbersFromUnits(input);
        if(input.length()<=0) return input;

        input = input.trim();

        int index=findNumberEnd(input);

        // An index of 0 means there is no leading number followed by a space, so the string is
        // returned whole. "kg" stays "kg", and "12" alone also stays "12" because no space follows
        // it.
        if (index==0||!segment) return input;

        return input.substring(index).trim();
    }

    /**
     * Parse number from string.
     *
     * @param input Input string, ex: "  123Kb  450Mb  "
     * @return 123
     */
    public static double parseNumber(String input) {
        // 1 is the fallback for empty text, for text without a leading number, and for text that
        // parseDouble rejects, such as the lone minus in "- kg".
        if(input.length()<=0) return 1;

        input = input.trim();

        input=spaceNumbersFromUnits(input);

        int index=findNumberEnd(input);

        if (index==0) return 1;

        try{
            // The Unicode minus is swapped for an ASCII hyphen so parseDouble accepts it. Example:
            // "−3kg" becomes "−3 kg", findNumberEnd gives 2, and "−3" parses as -3.
            return Double.parseDouble(input.substring(0, index).replace('\u2212', '-'));
        } catch(Exception ex){
            return 1;
        }
    }

    /** Formats with the given significant digits and drops trailing zeros of the mantissa. */
    public static String formatNumber(double num, int digits) {
        // Builds a %G pattern such as %.8G. Locale.US keeps the decimal point a dot whatever the
        // device language.
        String format = "%."+String.format(Locale.US, "%d",digits)+"G";
        String result = String.format(Locale.US,format,num);

        // NaN and infinite values have no mantissa to trim, so they come back as formatted.
        if(Double.isNaN(num)||Double.isInfinite(num)) return result;

        String number = result;
        int len = number.length();
        if(number.length()<=0)
            return number;

        int indexDot=-1;
        int indexE=-1;

        for (int i=0;i<len;i++) {
            char symbol=number.charAt(i);
            if(symbol=='.') indexDot=i;
            else if(symbol=='E') indexE=i;
        }

        if(indexDot<0)
            return number;

        if(indexE<0) indexE=number.length();

        // Walks back over zeros from just before the exponent, or from the end. 1234.5 formats as
        // 1234.5000 and returns 1234.5. 3.0 gives 3.0000000 and returns 3, since the dot is
        // dropped too. 0.00001 gives 1.0000000E-05 and returns 1E-05.
        for (int i=indexE-1;i>=0;i--) {
            char symbol=number.charAt(i);
            switch(symbol){
                case '0':
                    continue;
                case '.':
                    return number.substring(0, i)+number.substring(indexE, len);
                default:
                    return number.substring(0, i+1)+number.substring(indexE, len);
            }
        }

        return number;
    }

    /**
     * Only ASCII letters count, so a symbol such as ° after a digit gets no space. "5°C" stays
     * whole, findNumberEnd returns 0 at °, and parseNumber falls back to 1.
     */
    public static boolean isLetter(char c){
        return 'a'<=c&&c<='z'||'A'<=c&&c<='Z';
    }
    public static boolean isDigit(char c){
        return '0'<=c&&c<='9';
    }

    public static String spaceNumbersFromUnits(String input){
        if(input.length()<2) return input;

        // After a space is inserted at i, the next pass reads that space as symbolA, so one
        // digit-letter boundary never gets two spaces. Example: "10kg5m" becomes "10 kg5 m".
        int i=0;
        while(i<input.length()-1){
            char symbolA=input.charAt(i++);
            char symbolB=input.charAt(i);
            if(isDigit(symbolA)&&isLetter(symbolB)){
                input=String.format("%s %s",input.substring(0,i),input.substring(i));
            }
        }

        return input;
    }

    /**
     * Find the end of a leading number.
     *
     * @param input Input string, ex: "123 Kb"
     * @return index of the space after the leading number (3), or 0 if the
     *         input does not start with a number followed by a space
     */
    public static int findNumberEnd(String input) {

        // Accepts digits, one dot, one e or E that is not first, and a minus only at index 0; the
        // number ends at the first space. Examples: "12 kg" gives 2, "1.2.3 kg" gives 0 at the
        // second dot, and "12" gives 0 because no space follows.
        boolean dotVisited=false;
        boolean EVisited=false;

        // The index refers to the trimmed string. Both callers trim before calling, so it also
        // fits their own strings.
        input = input.trim();

        for (int i=0; i<input.length(); i++) {

            char c=input.charAt(i);

            if(('0'<=c&&c<='9')) continue;

            switch(c){
                case '.':
                    if(dotVisited) return 0;
                    dotVisited=true;
                    continue;
                case 'E':
                case 'e':
                    if(EVisited) return 0;
                    EVisited=true;
                    if(i==0) return 0;
                    continue;
                case '-':
                case '\u2212':
                    if(i!=0) return 0;
                    continue;
                case ' ':
                    return i;
                default:
                    return 0;
            }

        }

        return 0;
    }

    /**
     * Show or hide the list of constants.
     */
    public void toggleConstList() {
        // Constants are reloaded on every toggle, but list rows are built only on the first
        // opening. Clicks index the fresh list by row position, so both loads must return the rows
        // in the same order.
        constants=unitDB.loadConstants();
        if(constListView.getVisibility()==View.VISIBLE) {
            constButton.setText("π");
            constListView.setVisibility(View.GONE);
            if(toggleListener!=null) toggleListener.onToggle(this,false);
            }
        else{
            constButton.setText("⇋");
            constListView.setVisibility(View.VISIBLE);

            // Copies the fragment's mode into the shared holder: 0 stays 0 and any other value
            // becomes 1.
            if(this.mode==0)
                this.viewMode.setMode(0);
            else this.viewMode.setMode(1);

            if (constList.size() <= 0) {
                for (int i = 0; i < constants.size(); i++) {
                    String nodeText = constants.get(i).getConstName().replace("_", " ");
                    String node3 = constants.get(i).getConstFullName().replace("_", " ");


                    String nodeText3 = constants.get(i).getValueName();

                    String value = String.valueOf(constants.get(i).getStandardUnit());

                    // Each row reads "name = value valueName", with the full name as subtitle. For
                    // example, name "g_n" with value 9.8 and value name "m/s2" gives "g n = 9.8
                    // m/s2".
                    constList.add(new ListItem(nodeText + " = " + value + " " + nodeText3, node3));
                }
                ConstAdapter adapter = new ConstAdapter(getActivity(), ResLayout.item_row_const, constList);
                constListView.setAdapter(adapter);
            }
            constListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The listener gets the standard unit as text, for example "9.8", together
                    // with the whole ConstantItem.
                    String key = String.valueOf(constants.get(position).getStandardUnit());
                    if (insertListener != null) insertListener.onSelect(this,key,constants.get(position));
                }
            });

            if(toggleListener!=null) toggleListener.onToggle(this,true);
        }
    }

    /**
     * Sends the selected conversion as an expression like 5"mile"⇨"kilometre"
     * to insertListener.
     */
    public void insertResult() {
        // Nothing is sent while the constant list is showing, when there are no rows, or when
        // selectedIndex has left the list.
        if(constListView.getVisibility()==View.VISIBLE) return;
        if (conversions.isEmpty()) return;
        if(selectedIndex<0||selectedIndex>=conversions.size()) return;

        double value = parseNumber(inputLeft.getText().toString());

        // A number equal to 1, whether typed or defaulted, is left out. "5 km" against target mi
        // gives 5"km"⇨"mi", while "km" gives "km"⇨"mi".
        String sourceunit = value!=1.0?formatValue(value):"";
        sourceunit+="\""+conversions.get(selectedIndex).getUnitName().replace("_"," ")+"\"";

        String destinationUnit="\""+conversions.get(selectedIndex).getTargetUnitName().replace("_"," ")+"\"";

        String expression = sourceunit+"⇨"+destinationUnit;
        if (insertListener != null) insertListener.onSelect(this,expression,conversions.get(selectedIndex));
    }

    /**
     * Switch input selection (left &lt;-&gt; right).
     */
    public void switchInput() {
        // If activeInput is neither field, it stays as it is and only the indicators are redrawn.
        if (activeInput == inputLeft) activeInput = inputRight;
        else if (activeInput == inputRight) activeInput = inputLeft;
        updateSelectionIndicator();
    }

    public void updateSelectionIndicator() {
        if (activeInput == inputLeft) {
            // The null checks cover calls made before onCreateView has found the indicator views.
            if (selLeftView != null) selLeftView.setVisibility(View.VISIBLE);
            if (selRightView != null) selRightView.setVisibility(View.INVISIBLE);
        } else {
            if (selLeftView != null) selLeftView.setVisibility(View.INVISIBLE);
            if (selRightView != null) selRightView.setVisibility(View.VISIBLE);
        }
    }



    @Override
    public void onClick(View v) {
        // Left arrow: stepping below 0 makes showConversion throw, and the catch logs it and sets
        // the index back to 0.
        if (v.getId()==ResId.imNextLeft) {
            --selectedIndex;
            try {
                showConversion(selectedIndex);
            } catch(Exception e) {
                android.util.Log.e("Exeption : ",e.getMessage());
                selectedIndex = 0;
            }
        }
        else if (v.getId()==ResId.imNextRight) {
            // Right arrow: stepping past the last row makes showConversion throw, and the catch
            // sets the index to the last row.
            ++selectedIndex;
            try {
                showConversion(selectedIndex);
            } catch (Exception e) {
                android.util.Log.e("Exeption : ",String.valueOf(true));
                selectedIndex = conversions.size()-1;
            }
        }
        else if(v.getId()==ResId.tvConst){
            toggleConstList();
        }
    }
}
