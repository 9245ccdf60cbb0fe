package android.databinding;

/**
 * Stand-in for the data binding library's android.databinding.DataBindingComponent: the project
 * declares no binding adapters, so the component has no members. It extends d, the obfuscated name
 * of the same interface.
 */
public interface DataBindingComponent extends d {
}
