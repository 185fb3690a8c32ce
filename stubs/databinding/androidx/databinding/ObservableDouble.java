// Stand-in for androidx.databinding:databinding-runtime (not served by Maven Central).
package androidx.databinding;

public class ObservableDouble extends BaseObservable {
    private double value;

    public ObservableDouble(double value) {
        this.value = value;
    }

    public double get() {
        return value;
    }

    public void set(double value) {
        if (value != this.value) {
            this.value = value;
            notifyChange();
        }
    }
}
