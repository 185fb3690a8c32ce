// Stand-in for androidx.databinding:databinding-runtime (not served by Maven Central): normally generated, holds no adapters here.
package androidx.databinding;

public interface DataBindingComponent {
}
