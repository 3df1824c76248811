package androidx.databinding;

/**
 * The program's binding component. Its bindings use static binding adapters only, so it asks for
 * no adapter instances.
 */
public interface DataBindingComponent {
}
