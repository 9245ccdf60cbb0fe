/*
 * A TableEditorView whose editing entry points do nothing. Text and matrix insertion, delete, and
 * the header and text setters are empty, and undo and redo report false. Only the row refresh
 * keeps the parent class's behaviour.
 */
package com.ralrotec.uicomponent;

import android.content.Context;
import android.util.AttributeSet;

public class DictionaryDisplayView extends TableEditorView
{
    public DictionaryDisplayView(Context context,AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public void insertText(Object delegate,boolean enabled,boolean reset)
    {
    }

    @Override
    public boolean undo()
    {
        return false;
    }

    @Override
    public void insertMatrix(int location,int length,boolean reset)
    {
    }

    @Override
    public void delete()
    {
    }

    @Override
    public void setHeader(String headerText)
    {
    }

    @Override
    public void setText(String text)
    {
    }

    @Override
    public boolean redo()
    {
        return false;
    }

    @Override
    void refreshRows()
    {
        super.refreshRows();
    }
}
