/*
 * Holds the main text and subtitle of one constant-list row, built by
 * ConverterFragment.toggleConstList for ConstAdapter.
 */
package app.model;

public class ListItem {
    private String subtitle;
    private String text;

    public ListItem(String text, String subtitle) {
        this.text = text;
        this.subtitle = subtitle;
    }
    public String getSubtitle() {
        return subtitle;
    }
    public String getText() {
        return text;
    }
}
