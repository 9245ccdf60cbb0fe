/*
 * A HistoryQueue subtype adding no behaviour; it only passes its constructor arguments through.
 */
package com.ralrotec.uicomponent;

import android.content.Context;
import android.util.AttributeSet;

import com.ralrotec.doclist.HistoryQueue;

public class FxHistoryBar extends HistoryQueue
{
    public FxHistoryBar(Context context,AttributeSet attrs)
    {
        super(context,attrs);
    }
}
