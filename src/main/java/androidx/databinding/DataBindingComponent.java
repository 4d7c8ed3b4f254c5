package androidx.databinding;

/**
 * The component handed to every binding. The data-binding compiler normally writes this interface
 * with one getter per class that holds instance binding adapters; this program's adapters need no
 * instance, so it has no members.
 */
public interface DataBindingComponent {
}
