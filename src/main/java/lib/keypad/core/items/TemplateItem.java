package lib.keypad.core.items;

/** Marks a pad item whose text is inserted as a template rather than as plain key text. */
public interface TemplateItem {
}
