package android.databinding;

/**
 * Stand-in for the data binding library's android.databinding.DataBindingComponent: the project
 * declares no binding adapters, so the component has no members.
 */
public interface DataBindingComponent {
}
