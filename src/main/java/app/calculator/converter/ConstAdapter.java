package app.calculator.converter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.model.ListItem;
import app.model.ViewModeHolder;

import java.util.ArrayList;

/**
 * Shows each ListItem in a row of the given layout: the text above its subtitle. Colours follow
 * ViewModeHolder's mode, which ConverterFragment sets before building the adapter: 0 is light (dark
 * text), otherwise dark (light text).
 */
public class ConstAdapter extends ArrayAdapter<ListItem> {
    private int resource;

    public ConstAdapter(Context context, int resource, ArrayList<ListItem> items) {
        super(context, resource, items);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null)
            row = LayoutInflater.from(getContext()).inflate(resource, parent, false);

        ListItem item = getItem(position);
        TextView text = row.findViewById(ResId.tvConstText);
        TextView subtitle = row.findViewById(ResId.tvConstSubtitle);
        text.setText(item.getText());
        subtitle.setText(item.getSubtitle());

        if (ViewModeHolder.getMode() == 0) {
            text.setTextColor(Color.argb(255,80,80,80));
            subtitle.setTextColor(Color.GRAY);
        } else {
            text.setTextColor(Color.WHITE);
            subtitle.setTextColor(Color.LTGRAY);
        }
        return row;
    }
}
