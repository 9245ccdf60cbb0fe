/*
 * Shows one document page in one of three modes, chosen by setPageContent from its parameter map:
 * a web page, a PDF from a raw resource, or a list of tagged text lines. In list mode, PageAdapter
 * reads each line's leading tag, such as "#Header " or "#Expression ", and builds a header, HTML
 * paragraph, rendered math expression or asset image row for it. Colors and fonts for those rows
 * come from the theme fields that setSkinID fills in. Text passes through the static Translator
 * hook when translateEnabled is set. Clicking an expression row reports its source text to
 * pageClickListener, together with the parameters of the current page.
 */
package com.ralrotec.uicomponent.documentview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.text.Html;
import android.text.Layout;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.core.ViewGeometry;
import com.felipecsl.gifimageview.library.GifImageView;
import com.github.barteksc.pdfviewer.PDFView;
import com.ralrotec.calculatorfree.R;
import com.ralrotec.doclist.NodeListView;
import com.ralrotec.gmstrings.GMathStringFoundation;
import com.ralrotec.mathview.GMathView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Child views are looked up once in initViews and again in onFinishInflate. The list adapter is
 * created only in onFinishInflate, so setPageContent's list mode needs inflation to have finished.
 */
public class DocumentPage extends ConstraintLayout {
    /**
     * Used in list mode; it gets no row dividers and is scrolled back to the top whenever new
     * content is set.
     */
    public ListView listView;
    /**
     * Either a PageAdapter or a JustifiedPageAdapter, chosen by API level in onFinishInflate; it
     * is null if the layout has no tableView.
     */
    PageAdapter adapter;
    /**
     * Used in URL mode.
     */
    public WebView webView;

    /**
     * Used in PDF mode.
     */
    public PDFView  pdfView;

    public NodeListView docAdapter;


    /**
     * Raw content lines. Each is a String that should begin with a tag ending in a space, for
     * example "#Header Title". setPageContent replaces the list with the "Content" entry of its
     * parameters.
     */
    public ArrayList items;
    /**
     * Parameters of the last list-mode page; they are passed back as the info map of each
     * expression click.
     */
    public HashMap pageParams;

    /**
     * Pluggable text translation, shared by every page through the static translator field.
     */
    public interface Translator {
        String  translate(String text);
    }
    public interface PageClickListener {
        /**
         * In the shown caller, p is this page, sender is null, key is the expression's source text
         * and info is pageParams. The caller ignores the returned value.
         */
        public boolean onPageClick(Object p, Object sender, String key, HashMap info);
    }

    /**
     * When false, header, notice and paragraph text are shown exactly as stored.
     */
    public boolean translateEnabled = true;
    public static Translator translator;

    /**
     * Returns the text unchanged when no translator is installed. The field is read into a local
     * once, so the null check and the call use the same object.
     */
    static String translate(String text) {
        Translator tr = translator;
        if( tr != null) return tr.translate(text);
        return text;
    }

    public PageClickListener pageClickListener;

    public DocumentPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Sets skinId to 1 before applying the light theme, so a later setSkinID(1) returns at once
     * and does not apply it twice.
     */
    void initViews() {
        skinId = 1;
        applyLightTheme();

        RectF f1 = new RectF(8f, 8f, 8f, 8f);
        RectF f2 = new RectF(5f, 5f, 5f, 5f);

        // Views found here can still be missing at construction time; onFinishInflate looks them
        // up again after the children are inflated.
        listView  = findViewById(R.id.tableView);
        pdfView   = findViewById(R.id.PDFView);
        webView   = findViewById(R.id.WebView);

        items = new ArrayList();
    }

    /**
     * Each component is a fraction from 0 to 1 that is scaled by 255 and truncated. For example,
     * an alpha of 0.5 gives 127, not 128.
     */
    public static int colorFromRgba(double r, double g, double b, double a) {
        return Color.argb((int)(a*255.0), (int)(r*255.0), (int)(g*255.0), (int)(b*255.0));
    }
    /**
     * Builds an opaque-or-translucent gray. For example, grayWithAlpha(0.4, 0.5) gives argb(127,
     * 102, 102, 102).
     */
    public static int grayWithAlpha(double g, double a) {
        return Color.argb((int)(a*255.0), (int)(g*255.0), (int)(g*255.0), (int)(g*255.0));
    }
    public int headerTextColor;
    public int headerBackgroundColor;

    public int paragraphTextColor;
    public int paragraphBackgroundColor;

    public String     fontFamily;
    public int        fontSize;

    /**
     * Components from 0 to 255 for paragraph text; they are written into the CSS rgb() and also
     * used for the TextView color.
     */
    public int        textRed;
    public int        textGreen;
    public int        textBlue;

    /**
     * CSS color string that replaces every "#HightLight" token in paragraph HTML.
     */
    public String     highlightColor;

    public int        expressionBackgroundColor;
    public int        resultTextColor;

    /**
     * Governs paragraph rows, both in the built CSS and in JustifiedPageAdapter; justifyParagraphs
     * governs notice rows.
     */
    public boolean   justifyText;
    public boolean   justifyParagraphs;

    /**
     * Light palette: pale headers and text on a translucent dark header band, with the notice rows
     * in a brown tone.
     */
    public void applyLightTheme() {
        headerTextColor = grayWithAlpha(0.87, 1.0);
        headerBackgroundColor = grayWithAlpha(0.4, 0.5);

        grayWithAlpha(0.82, 1.0);
        grayWithAlpha(0.6, 0.5);
        grayWithAlpha(0.10980392156862745, 1.0);
        grayWithAlpha(0.1411764705882353, 1.0);
        grayWithAlpha(0.93, 1.0);

        paragraphTextColor = colorFromRgba(167.0/255.0, 85.0/255.0, 37.0/255.0, 1.0);
        paragraphBackgroundColor = colorFromRgba(167.0/255.0, 85.0/255.0, 37.0/255.0, 0.145);

        fontFamily = "Helvetica Neue";
        fontSize = 16;

        textRed = 225;
        textGreen = 225;
        textBlue = 225;

        highlightColor = "rgb(255,0,0)";

        // An alpha of 0.0 makes expression rows fully transparent in this theme.
        expressionBackgroundColor = grayWithAlpha(0.6, 0.0);
        resultTextColor = colorFromRgba(23.0/255.0, 192.0/255.0, 1.0, 1.0);

        justifyText = true;
        justifyParagraphs = true;

        grayWithAlpha(0.84, 1.0);
        colorFromRgba(1.0, 0.0, 80.0/255.0, 1.0);
    }

    /**
     * Dark-text palette. Headers get gray text on a near-white band, and paragraph text becomes
     * dark gray (83, 83, 83).
     */
    public void applyDarkTheme() {
        headerTextColor = colorFromRgba(77.0/255.0, 77.0/255.0, 77.0/255.0, 1.0);
        headerBackgroundColor = colorFromRgba(238.0/255.0, 238.0/255.0, 238.0/255.0, 1.0);

        colorFromRgba(102.0/255.0, 101.0/255.0, 100.0/255.0, 1.0);
        grayWithAlpha(0.6, 0.5);
        colorFromRgba(242.0/255.0, 242.0/255.0, 242.0/255.0, 1.0);
        colorFromRgba(83.0/255.0, 83.0/255.0, 83.0/255.0, 1.0);

        paragraphTextColor = colorFromRgba(254.0/255.0,113.0/255.0,30.0/255.0, 0.885);
        paragraphBackgroundColor = colorFromRgba(254.0/255.0,113.0/255.0,30.0/255.0, 0.175);

        textRed = 83;
        textGreen = 83;
        textBlue = 83;

        highlightColor = "rgb(255,0,0)";

        expressionBackgroundColor = grayWithAlpha(0.9568627450980393, 0.4);
        resultTextColor = colorFromRgba(133.0/255.0, 133.0/255.0, 133.0/255.0, 1.0);

        justifyText = true;
        justifyParagraphs = true;

        colorFromRgba(102.0/255.0, 101.0/255.0, 100.0/255.0, 1.0);
        colorFromRgba(1.0, 0.0, 80.0/255.0, 1.0);
    }
    /**
     * Left empty, so choosing skin 2 keeps whatever theme fields were set last.
     */
    public void applyCustomTheme() {

    }
    int skinId;

    /**
     * Skin ids map as 0 to applyDarkTheme, 1 to applyLightTheme and 2 to applyCustomTheme; any
     * other id only changes skinId. Rows already on screen are not refreshed here.
     */
    public void setSkinID(int skin) {
        if( skin == skinId ) return;
        skinId = skin;
        if( skinId == 0 ) applyDarkTheme();
        if( skinId == 1 ) applyLightTheme();
        if( skinId == 2 ) applyCustomTheme();
    }

    /**
     * Turns the items list into rows. The view type of a row is the index of its tag in viewTypes,
     * so convertView recycling only hands a row a view built for the same tag.
     */
    class PageAdapter extends BaseAdapter {
        LayoutInflater inflater = null;
        /**
         * Built lazily, mapping each tag string to its insertion index, from 0 to 9.
         */
        HashMap viewTypes = null;

        public PageAdapter(Context context) {
            inflater = (LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        }


        /**
         * Returns the text up to and including the first space when the line starts with "#". For
         * example, "#Header Intro" gives "#Header ". A tag with no space gives "" because indexOf
         * returns -1, and a null line gives "" through the caught exception.
         */
        String getLineTag(String line) {
            try {
                if( line.startsWith("#") ) {
                    return line.substring(0, line.indexOf(" ") + 1);
                }
            }
            catch(Exception e){
            }
            return "";
        }
        /**
         * Ten keys, so getViewTypeCount reports 10. The "" key (index 0) covers untagged lines.
         */
        void buildTypeMap() {
            if( viewTypes == null ) {
                viewTypes = new HashMap();
                viewTypes.put("", viewTypes.size());
                viewTypes.put("#Header ", viewTypes.size());
                viewTypes.put("#HeaderNotice ", viewTypes.size());
                viewTypes.put("#Paragraph ", viewTypes.size());
                viewTypes.put("#Expression ", viewTypes.size());
                viewTypes.put("#Result ", viewTypes.size());
                viewTypes.put("#Image ", viewTypes.size());
                viewTypes.put("#Scale ", viewTypes.size());
                // This key has no trailing space, unlike the tags getLineTag returns.
                viewTypes.put("#HightLight", viewTypes.size());
                viewTypes.put("#URLLink ", viewTypes.size());
            }
        }

        @Override
        public int getViewTypeCount() {
            buildTypeMap();
            return viewTypes.size();
        }

        @Override
        public int getCount() {
            return items != null?items.size():0;
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Any tag that is not in viewTypes makes the map return null. The cast then throws, the
         * exception is caught, and the row falls back to type 0.
         */
        @Override
        public int getItemViewType(int position) {
            buildTypeMap();
            String line = getLineTag((String)(items.get(position)));
            int index = 0;
            try {
                index = ((Number)(viewTypes.get(line))).intValue();
            }
            catch(Exception e){
            }
            return index;
        }

        /**
         * Each branch strips its tag by a fixed length and styles the row from the theme fields.
         * Any exception in building a row is swallowed, and the view built so far, or an empty
         * View, is returned. Lines with other tags return the recycled view, or an empty View,
         * untouched.
         */
        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            View v = view;
            try {
                String line = (String) items.get(position);
                String tag = getLineTag(line);

                if (tag.equals("#Header ")) {
                    if (v == null) v = inflater.inflate(R.layout.docpage_header, null);

                    TextView textView = v.findViewById(R.id.TextView);
                    // Eight is the length of "#Header ".
                    line = line.substring(8);
                    if( translateEnabled ) line = translateLine(line);
                    textView.setText(line);
                    v.setBackgroundColor(headerBackgroundColor);
                    textView.setTextColor(headerTextColor);
                    // Every text row gets a 40 dp minimum height; expression rows get 50 dp.
                    v.setMinimumHeight((int)ViewGeometry.dpToPx(40.0f));
                } else if (tag.equals("#Paragraph ")) {
                    if (v == null) v = inflater.inflate(R.layout.docpage_paragraph, null);

                    TextView textView = v.findViewById(R.id.TextView);
                    // Eleven is the length of "#Paragraph ".
                    line = line.substring(11);
                    String t1 = translateEnabled?translateLine(line):line;
                    boolean trEnabled = translateEnabled;

                    // t1 == line is a reference test: it holds when translateLine handed back the
                    // very same String. For example, with "<p a>Hi</p>" the body runs from index 5
                    // to the "</p>" at index 7, so only "Hi" is translated.
                    if( trEnabled ) {
                        // No translation for the whole paragraph: translate only the body inside <p ...>...</p>
                        if(t1 == line && t1.startsWith("<p") ) {
                            int tagEnd = -1;
                            for (int k = 1; k < t1.length(); k++) {
                                if (t1.charAt(k) == '>') {
                                    tagEnd = k;
                                    break;
                                }
                            }

                            if ( tagEnd != -1 && t1.length() > 5 ) {
                                String tag_2 = "</p>";
                                // The closing tag is searched for only within the last six
                                // characters, so only a "</p>" at the end of the line counts.
                                int nd = t1.indexOf(tag_2, t1.length() - 6);
                                if (nd >= 0) {
                                    // This is the same as substring(tagEnd + 1, nd): the text
                                    // between the opening tag and the final "</p>".
                                    String body1 = t1.substring(tagEnd + 1, tagEnd + 1 + nd - (tagEnd + 1));
                                    String body2 = translateLine(body1);
                                    t1 = String.format("%s%s%s",
                                            t1.substring(0, tagEnd + 1),
                                            body2,
                                            t1.substring(nd));
                                }
                            }
                        }
                    }
                    line = t1;

                    // Bare text is wrapped in a <p> that carries the theme's font, size, color and
                    // optional justification. Markup that already starts with "<p " keeps its own
                    // style and gets only the token replacements.
                    if( !line.startsWith("<p ")) {
                        String add = "";
                        if( justifyText ) add = ";text-align:justify";

                        line = String.format(Locale.US, "<p style=\"font-family:'%s';font-size:%dpx;color:rgb(%d,%d,%d)%s\">",
                                        fontFamily, fontSize, textRed, textGreen, textBlue, add)
                            .concat(
                                    line.replace("#HightLight", highlightColor)
                            ).concat("</p>");
                        // Normalizes the break form and rewrites that exact inline hex color
                        // declaration into rgb form.
                        line = line.replace("</br>", "<br />");
                        line = line.replace(" color: #535353;", "color:rgb(83,83,83)\"");
                    }
                    else {
                        line = line.replace("#HightLight", highlightColor);
                        line = line.replace("</br>", "<br />");
                        line = line.replace(" color: #535353;", "color:rgb(83,83,83)\"");
                    }
                    SpannableString sp = new SpannableString(Html.fromHtml(line));

                    String s = sp.toString();
                    // Html.fromHtml ends paragraph markup with a blank line; removing the last two
                    // characters keeps the row from growing by that gap.
                    if( s.endsWith("\n\n")) {
                        sp = new SpannableString(sp.subSequence(0, sp.length() - 2));
                    }

                    if( justifyText && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        setJustification(textView);
                    }

                    textView.setText(sp);
                    // Also applied as the view's color, so text spans without their own color use
                    // the theme RGB.
                    textView.setTextColor(Color.argb(255, textRed, textGreen, textBlue));
                    textView.setBackgroundColor(Color.TRANSPARENT);
                    v.setBackgroundColor(Color.TRANSPARENT);
                    v.setMinimumHeight((int)ViewGeometry.dpToPx(40.0f));
                } else if (tag.equals("#Expression ")) {
                    if (v == null) v = inflater.inflate(R.layout.docpage_expression, null);

                    TextView textView = v.findViewById(R.id.TextView);
                    GMathView gmtalgView = v.findViewById(R.id.GMathView);
                    // Twelve is the length of "#Expression ". For example, "#Expression 2+3
                    // #Result 5" leaves "2+3 #Result 5"; idx is 4, tag becomes "5", and the space
                    // before it is dropped, giving "2+3".
                    line = line.substring(12);
                    tag = "";
                    // tag is reused here to hold the result text. idx > 0 means a "#Result "
                    // marker at position 0 is treated as part of the expression.
                    int idx = line.indexOf("#Result ");
                    if( idx > 0 ) {
                        tag = line.substring(idx+8);
                        if( idx > 0 && line.charAt(idx-1) == ' ' ) idx--;      // Skip space
                        line = line.substring(0, idx);
                    }
                    // Displays the expression read-only: no caret and the theme result color.
                    gmtalgView.setDisplayMode(GMathStringFoundation.GMathDrawingType.GMathDrawing_MathPrint);
                    gmtalgView.setCaretVisible(false);
                    gmtalgView.setTextColor(resultTextColor);
                    gmtalgView.getDrawingInfo().color = resultTextColor;

                    // The text must be set before the height is read, because measureContentHeight
                    // reflects the current expression.
                    gmtalgView.setText(line);

                    ViewGroup.LayoutParams p = gmtalgView.getLayoutParams();
                    // The height is set from the measured content because the same recycled row
                    // can show expressions of different heights.
                    p.height = (int)gmtalgView.measureContentHeight();
                    gmtalgView.setLayoutParams(p);

                    // The result label is shown only when a "#Result " part was present; otherwise
                    // it is removed from layout.
                    if (tag.length() > 0) {
                        textView.setVisibility(VISIBLE);
                        line = tag;
                        textView.setText(line);
                        textView.setTextColor(resultTextColor);
                    }
                    else {
                        textView.setVisibility(GONE);
                    }
                    v.setBackgroundColor(expressionBackgroundColor);
                    v.setMinimumHeight((int)ViewGeometry.dpToPx(50.0f));

                    // The children are made non-clickable and non-focusable so taps reach the
                    // row's own listener.
                    gmtalgView.setClickable(false);
                    gmtalgView.setFocusable(false);
                    gmtalgView.touchEnabled = false;

                    textView.setClickable(false);
                    textView.setFocusable(false);

                    // The listener is replaced every time the row is rebound. It reads the source
                    // text back from the view at click time, so a recycled row reports its current
                    // expression.
                    v.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if( pageClickListener != null ) {
                                GMathView gmtalgView = v.findViewById(R.id.GMathView);
                                if( gmtalgView == null ) return;
                                pageClickListener.onPageClick(DocumentPage.this, null, gmtalgView.getDocument().getSourceText(), pageParams);
                            }
                        }
                    });
                } else if (tag.equals("#HeaderNotice ")) {
                    // Notices reuse the header layout. The 15 sp size is set only when the view is
                    // first inflated, and recycling keeps it because notices have their own view
                    // type.
                    if (v == null) {
                        v = inflater.inflate(R.layout.docpage_header, null);
                        ((TextView) v.findViewById(R.id.TextView)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0f);
                    }

                    TextView textView = v.findViewById(R.id.TextView);
                    // Fourteen is the length of "#HeaderNotice ".
                    line = line.substring(14);
                    if( translateEnabled ) line = translateLine(line);
                    textView.setText(line);
                    v.setBackgroundColor(paragraphBackgroundColor);
                    textView.setTextColor(paragraphTextColor);

                    if( justifyParagraphs && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        setJustification(textView);
                    }

                    v.setMinimumHeight((int)ViewGeometry.dpToPx(40.0f));
                } else if (tag.equals("#Image ")) {
                    if( v == null ) v = inflater.inflate(R.layout.docpage_image, null);

                    ImageView imageView = (ImageView) v.findViewById(R.id.ImageView);
                    GifImageView gifImageView = v.findViewById(R.id.GIFImageView);
                    // Seven is the length of "#Image ". An optional suffix sets the size factor;
                    // for example, "#Image pic.gif #Scale 0.5" gives the name "pic.gif" and scale
                    // 0.5.
                    String imageName = line.substring(7, line.length());
                    double scale = 1.0;
                    int k = imageName.indexOf("#Scale ");
                    if( k >= 0 ) {
                        String scaleStr = imageName.substring(k+7);
                        imageName = imageName.substring(0, k);
                        if( imageName.endsWith(" ")) imageName = imageName.substring(0, imageName.length()-1);
                        // A malformed number throws here, outside the inner try, so the outer
                        // catch returns the row as it is.
                        scale = Double.parseDouble(scaleStr);
                    }

                    try {
                        // GIF assets are opened twice: once as a Drawable to learn their size, and
                        // once as raw bytes for the animated view.
                        if( imageName.toUpperCase().endsWith(".GIF")) {
                            imageView.setVisibility(GONE);
                            gifImageView.setVisibility(VISIBLE);

                            InputStream is = getContext().getAssets().open(imageName);
                            Drawable dr = Drawable.createFromStream(is, null);
                            is.close();

                            is = getContext().getAssets().open(imageName);
                            byte[] byteArray = new byte[is.available()];
                            is.read(byteArray);
                            is.close();

                            gifImageView.setBytes(byteArray);
                            gifImageView.startAnimation();


                            double imageWidth = ViewGeometry.dpToPx(dr.getMinimumWidth());
                            double imageHeight = ViewGeometry.dpToPx(dr.getMinimumHeight());

                            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) gifImageView.getLayoutParams();

                            // The image is fitted inside this page's current size, then multiplied
                            // by scale. For example, a 200×100 px image on a 400×400 page gives
                            // min(2, 4) = 2, so at scale 0.5 it is drawn at 200×100.
                            double s = Math.min( (double)(getWidth())/imageWidth, (double)(getHeight())/imageHeight)*scale;

                            layoutParams.width = (int)(imageWidth*s);
                            layoutParams.height = (int)(imageHeight*s);
                            gifImageView.setLayoutParams(layoutParams);
                        }
                        else {
                            imageView.setVisibility(VISIBLE);
                            gifImageView.setVisibility(GONE);


                            String internalImageName = imageName;
                            // Names without a ".png" ending get one appended, so "chart" loads
                            // "chart.png".
                            if( !internalImageName.toUpperCase().endsWith(".PNG")) internalImageName += ".png";
                            InputStream is = getContext().getAssets().open(internalImageName);

                            Drawable dr = Drawable.createFromStream(is, null);
                            is.close();
                            imageView.setImageDrawable(dr);

                            double imageWidth = ViewGeometry.dpToPx(dr.getMinimumWidth());
                            double imageHeight = ViewGeometry.dpToPx(dr.getMinimumHeight());
                            double eps_dp = ViewGeometry.dpToPx(2.0f);

                            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) imageView.getLayoutParams();

                            // A 2 dp allowance is added to the width, so an image almost as wide
                            // as the page can still fill the width rather than being shrunk by
                            // height rounding.
                            double s = Math.min( ((double)(getWidth()) + eps_dp)/imageWidth, (double)(getHeight())/imageHeight)*scale;

                            layoutParams.width = (int)(imageWidth*s);
                            layoutParams.height = (int)(imageHeight*s);
                            imageView.setLayoutParams(layoutParams);
                        }
                    }
                    catch(Exception e){
                        // A missing or unreadable asset leaves an empty row: no bitmap and zero
                        // width and height.
                        try {
                            imageView.setImageBitmap(null);

                            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) imageView.getLayoutParams();

                            layoutParams.width = 0;
                            layoutParams.height = 0;
                            imageView.setLayoutParams(layoutParams);
                        }
                        catch(Exception e2){
                        }
                    }
                }
            }
            catch(Exception e){
            }
            // Never returns null, as ListView requires a view for each position.
            return v != null?v:(new View(getContext()));
        }

        // ВЫРАВНИВАНИЕ ПО ШИРИНЕ Можно включить для API 26 И БОЛЬШЕ
        public void setJustification(TextView tv) {

        }
    }

    /**
     * Used on API 26 and up, where the base no-op setJustification is replaced by inter-word
     * justification.
     */
    class JustifiedPageAdapter extends PageAdapter {
        public JustifiedPageAdapter(Context context) {
            super(context);
        }

        @Override
        public void setJustification(TextView tv) {
            // Checks the API level again, so the call is skipped even if this adapter is built on
            // an older level.
            if( justifyText && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                try {
                    tv.setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);
                }
                catch(Exception e) {
                }
            }
        }
    }


    /**
     * Copies until the end of the stream and writes only the len bytes actually read. Neither
     * stream is closed here; the caller closes both.
     */
    private void copyStream(InputStream is, OutputStream os) throws IOException
    {
        // A 4 MB buffer is allocated for every call.
        byte[] buffer = new byte[4*1024*1024];
        int len = 0;

        while ((len = is.read(buffer)) != -1)
        {
            os.write(buffer, 0, len);
        }
    }

    /**
     * An instance hook over the static translate, used for every piece of text the adapter shows.
     */
    public String translateLine(String line) {
        return translate(line);
    }
    /**
     * The mode is chosen by key: "URL" wins over "PDF", and anything else is list mode using
     * "Content". A "PDF" key is ignored when there is no pdfView.
     */
    public void setPageContent(HashMap params) {
        Object urlValue = params.get("URL");
        if( urlValue != null ) {
            if( pdfView != null ) pdfView.setVisibility(View.GONE);
            if( listView != null ) listView.setVisibility(View.GONE);
            if( webView != null ) webView.setVisibility(View.VISIBLE);

            webView.getSettings().setJavaScriptEnabled(true);
            // A blank page is loaded first, and the real URL is loaded 60 ms later from a Handler
            // on the calling thread's looper.
            webView.loadUrl("about:blank");

            final HashMap pageParams = params;
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    String url = (String)pageParams.get("URL");
                    // URLs ending in ".pdf" are not loaded directly; they are passed to a hosted
                    // document viewer as its url parameter.
                    if( url.endsWith(".pdf") ) {
                        webView.loadUrl("https://docs.google.com/viewer?url=" + url);
                    }
                    else {
                        webView.loadUrl(url);
                    }
                }
            }, 60);

        }
        else {
            Object pdfValue = params.get("PDF");
            if( pdfValue != null && pdfView != null ) {
                if( pdfView != null ) pdfView.setVisibility(View.VISIBLE);
                if( listView != null ) listView.setVisibility(View.GONE);
                if( webView != null ) webView.setVisibility(View.GONE);

                try {
                    // "type.name" of a resource
                    String[] pdfNameParts = ((String) params.get("PDF")).split(Pattern.quote("."));

                    // The value is "type.name", so for example "raw.manual" looks up the resource
                    // named manual of type raw in this package. A name with no dot throws, and the
                    // catch below reports it.
                    int pdfId = getResources().getIdentifier(pdfNameParts[1], pdfNameParts[0], getContext().getPackageName());
                    InputStream inputStream = getResources().openRawResource(pdfId);

                    // PDFView is given a file here, so the raw resource is copied to a new
                    // temporary file on each call.
                    File pdfFile = File.createTempFile("pre", "suf");

                    FileOutputStream outputStream = new FileOutputStream(pdfFile);
                    try {
                        // The streams are closed in the finally block even when the copy fails.
                        copyStream(inputStream, outputStream);
                        outputStream.flush();
                    }
                    finally {
                        outputStream.close();
                        inputStream.close();
                    }

                    int[] pdfPages = null;

                    if( params.get("PDFPage") != null ) {
                        // "PDFPage" is a comma list of page numbers counted from 1. For example,
                        // "1,3,5" becomes {0, 2, 4}; empty entries such as the middle of "1,,3"
                        // are skipped.
                        String[] pageItems = ((String) params.get("PDFPage")).split(",");
                        ArrayList docPageIds = new ArrayList();
                        for (String item : pageItems) {
                            if( item.length() > 0 ) {
                                int pageId = Integer.parseInt(item);
                                docPageIds.add(pageId);
                            }
                        }
                        pdfPages = new int[docPageIds.size()];
                        for(int k = 0; k < pdfPages.length; k++ ) {
                            pdfPages[k] = ((Number)docPageIds.get(k)).intValue() - 1;       // PDFView pages start at 0
                        }
                    }

                    // "PDFIndex" sets the page to open, counted from 0; without it, the first page
                    // opens.
                    int defPage = 0;
                    if( params.get("PDFIndex") != null ) {
                        defPage = (int)((Number)(params.get("PDFIndex"))).intValue();
                    }

                    // pages() is applied only when a page list was given; otherwise the whole
                    // document is shown.
                    if( pdfPages == null ) {
                        PDFView.Configurator b = pdfView.fromFile(pdfFile);
                        b.defaultPage(defPage);
                        b.spacing(3);
                        b.load();
                    }
                    else {
                        PDFView.Configurator b = pdfView.fromFile(pdfFile);
                        b.pages(pdfPages);
                        b.defaultPage(defPage);
                        b.spacing(3);
                        b.load();
                    }
                }
                catch(Exception e){
                    // Any failure in the PDF setup hides the viewer and is raised again as an
                    // unchecked exception.
                    pdfView.setVisibility(View.INVISIBLE);
                    throw new RuntimeException("Can't create temp file ", e);
                }
            }
            else {
                if( pdfView != null ) pdfView.setVisibility(View.GONE);
                if( listView != null ) listView.setVisibility(View.VISIBLE);
                if( webView != null ) webView.setVisibility(View.GONE);

                // pageParams is stored for the click callback before the list is refreshed.
                pageParams = params;
                items = (ArrayList)(params.get("Content"));


                // Skin 1, the id set by initViews, gets a near-black backdrop; every other skin
                // gets white.
                if( skinId == 1 ) {     // Dark theme
                    setBackgroundColor(Color.argb(255, 28, 28, 28));
                }
                else {
                    setBackgroundColor(Color.WHITE);
                }
                // The list scrolls to the top and the adapter is notified, so the new items
                // replace the old rows.
                listView.smoothScrollToPosition(0);
                adapter.notifyDataSetChanged();
            }

        }
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();

        // The child views now exist, so the lookups done in initViews are repeated here, and the
        // adapter is attached.
        listView  = (ListView)findViewById(R.id.tableView);
        pdfView   = findViewById(R.id.PDFView);
        webView   = findViewById(R.id.WebView);
        if( listView != null ) {
            listView.setDivider(null);

            try {
                if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) {
                    // JustifiedPageAdapter is used only where setJustificationMode exists.
                    adapter = new JustifiedPageAdapter(getContext());
                }
                else {
                    adapter = new PageAdapter(getContext());
                }
                listView.setAdapter(adapter);
            }
            catch(Exception e) {
                // If building the adapter throws, a JustifiedPageAdapter is attached anyway; its
                // setJustification still checks the API level.
                adapter = new JustifiedPageAdapter(getContext());
                listView.setAdapter(adapter);
            }
        }
    }
}
