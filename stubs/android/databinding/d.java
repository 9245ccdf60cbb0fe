package android.databinding;

/**
 * Stand-in for the data binding library's obfuscated name android.databinding.d, which is
 * DataBindingComponent (DataBindingComponent extends it, so either name is accepted).
 */
public interface d {
}
