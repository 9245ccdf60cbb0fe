package lib.keypad.core.pads;

/** Callbacks of the key pads. */
public class PadActions {
    /** A pad reports a chosen key or text; item is the entry behind it, or null. */
    public interface SelectListener { int onSelect(Object sender, String hint, Object nodeItem); }
}
