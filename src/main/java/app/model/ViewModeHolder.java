/*
 * Keeps one process-wide mode: the field is static, so setMode on any instance changes getMode
 * everywhere.
 */
package app.model;

public class ViewModeHolder {

    private static int mode;

    public static int getMode() {
        return mode;
    }
    public void setMode(int value){
        mode=value;
    }
}
